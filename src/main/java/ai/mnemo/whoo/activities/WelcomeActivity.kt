/*
 * Runs a four-page onboarding pager and, when a saved client location id is not the default, opens
 * IntercomsActivity on top of it. onCreate starts App Center analytics and crash reporting and
 * asks for notification permission on newer Android releases. It then inflates the layout and
 * calls setupViewPager, which binds the views that the skip listener and page callbacks use. Each
 * selected page swaps the header image and shows or hides the skip controls. Back presses step
 * backwards through the pages before leaving, and the stored ids are written to an audit log.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.mnemo.whoo.fragments.EasyAcessFragment
import ai.mnemo.whoo.fragments.MainFragment
import ai.mnemo.whoo.fragments.SetupFragment
import ai.mnemo.whoo.fragments.WelcomeFragment
import ai.mnemo.whoo.helpers.DataViewModel
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

import org.koin.androidx.viewmodel.ext.android.viewModel

class WelcomeActivity : AppCompatActivity() {

    private lateinit var mPager: ViewPager
    private lateinit var skip: TextView
    private lateinit var arrowIcon: AppCompatImageView
    /**
     * Request code passed with the IntercomsActivity launch in navigateToIntercoms.
     */
    private val ADD_TASK_REQUEST = 1
    /**
     * Request code for the notification permission request, matched again in
     * onRequestPermissionsResult.
     */
    private val PERMISSION_REQUEST_CODE = 112
    /**
     * Koin resolves this lazily on first access and scopes it to this activity.
     */
    private val dataViewModel: DataViewModel by viewModel()
    private lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCenter.start(
            this.application, "<APP_CENTER_APP_SECRET>",
            Analytics::class.java, Crashes::class.java
        )
        // SDK_INT above 32 means API 33 or later, where POST_NOTIFICATIONS is a runtime
        // permission.
        if (Build.VERSION.SDK_INT > 32) {
            if (!shouldShowRequestPermissionRationale("" + PERMISSION_REQUEST_CODE))
                getNotificationPermission()
        }
        // setupViewPager finds views, so it must follow setContentView. It also assigns the
        // lateinit skip, so it must come before the listener below, or that access throws
        // UninitializedPropertyAccessException.
        setContentView(R.layout.activity_welcome)
        setupViewPager()

        skip.setOnClickListener {
            mPager.currentItem = mPager.scrollBarSize
            skip.visibility = View.INVISIBLE
            arrowIcon.visibility = View.INVISIBLE
        }

        val localFileReadWriter = AppUtils.getInstance(this).localFileReadWriter
        val id = localFileReadWriter.loadClientLocationId()
        val customerId : CustomerId = localFileReadWriter.loadCustomerId()

        logVersion(id, customerId)

        // The pager is already built at this point, so IntercomsActivity opens on top of it rather
        // than replacing it.
        if (!localFileReadWriter.isDefault(id)) {
            navigateToIntercoms()
        }
    }


    private fun getNotificationPermission() {
        try {
            // The same API 33 guard is repeated here so that the permission constant is only used
            // on releases that define it.
            if (Build.VERSION.SDK_INT > 32) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    PERMISSION_REQUEST_CODE
                )
            }
        } catch (e: Exception) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Android delivers an empty grantResults when the request is interrupted, so index 0
            // is read only when the array is non-empty.
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty()) {
                val cameraAccepted = grantResults[0]

            }
        }
    }

    private fun setupViewPager() {
        mPager = findViewById(R.id.pager)
        imageView = findViewById(R.id.img1)
        skip = findViewById(R.id.skip)
        arrowIcon = findViewById(R.id.arow)
        val fragments = getFragments()
        val pageAdapter =
            MyPageAdapter(supportFragmentManager, fragments)
        mPager.adapter = pageAdapter
        var btns = ArrayList<Int>()
        // Default values are seeded into the view model before any page is shown.
        dataViewModel.setRepeat("Never")
        dataViewModel.setLongList("longLis", "Never")
        dataViewModel.setBtns(btns)
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // Positions follow the order in getFragments. Position 0, the welcome page, falls to
            // the else branch. Position 3, the setup page, is the only one that hides skip and the
            // arrow; for example, swiping to it uses ic_imageend with both controls invisible.
            override fun onPageSelected(position: Int) {
                when (position) {
                    1 -> {
                        skip.visibility = View.VISIBLE
                        arrowIcon.visibility = View.VISIBLE
                        imageView.setImageDrawable(getDrawable(R.drawable.ic_img2))
                    }
                    2 -> {
                        skip.visibility = View.VISIBLE
                        arrowIcon.visibility = View.VISIBLE
                        imageView.setImageDrawable(getDrawable(R.drawable.ic_imga3))
                    }
                    3 -> {
                        skip.visibility = View.INVISIBLE
                        arrowIcon.visibility = View.INVISIBLE
                        imageView.setImageDrawable(getDrawable(R.drawable.ic_imageend))
                    }
                    else -> {
                        skip.visibility = View.VISIBLE
                        arrowIcon.visibility = View.VISIBLE
                        imageView.setImageDrawable(getDrawable(R.drawable.ic_component_23))
                    }
                }
            }
        })
    }

    /**
     * Back moves one page left. For example, from page 2 it goes to page 1, and only on page 0
     * does the default back behaviour close the activity.
     */
    override fun onBackPressed() {
        if (mPager.currentItem == 0) {
            super.onBackPressed()
        } else {
            mPager.currentItem = mPager.currentItem - 1
        }
    }

    /**
     * The list order fixes the page positions 0 to 3 that onPageSelected switches on.
     */
    private fun getFragments(): List<Fragment> {
        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(WelcomeFragment())
        fragments.add(EasyAcessFragment())
        fragments.add(MainFragment())
        fragments.add(SetupFragment())
        return fragments
    }

    private fun navigateToIntercoms() {
        val intent = Intent(this, IntercomsActivity::class.java)
        startActivityForResult(intent, ADD_TASK_REQUEST)
    }

    private fun logVersion(clientLocationId: ClientLocationId?, customerId: CustomerId?) {
        // String concatenation prints a null id as the text "null" rather than failing.
        val temp : String = "android whoo v2.24 build 166 using clientLocationId = " + clientLocationId + " and customerId = " + customerId + "  -- Android:" + Build.VERSION.SDK_INT + " Device:)"

        logger.audit(EventType.CLIENT_ID) {
            temp
        }
    }

    /**
     * Returns the prebuilt instances from the list by position, and the page count is the list
     * size, four here.
     */
    class MyPageAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }
}
