/*
 * Base for activities that use the shared MobileManager. onCreate fetches the singleton and,
 * unless a subclass returns false from shouldInitializeMobileManager, initializes it. It passes
 * the stored customer id, the app config, and this activity as both the video and the voice
 * listener. Subclasses must call super.onCreate before touching mobileManager.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.whoo.lib.MobileManager
import ai.whoo.lib.adapters.WhooVideoListener
import ai.whoo.lib.adapters.WhooVoiceListener

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity(), WhooVideoListener, WhooVoiceListener {

    protected lateinit var mobileManager: MobileManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mobileManager = MobileManager.getInstance()
        if (shouldInitializeMobileManager()) {
            initializeMobileManagerIfNeeded()
        }
    }

    private fun initializeMobileManagerIfNeeded() {
        val activity = this
        val appUtils = AppUtils.getInstance(activity)
        val id = appUtils.localFileReadWriter.loadCustomerId()
        mobileManager.initialize(activity, id, this, this, appUtils.config)
    }

    /**
     * Subclasses override this to skip initialization, for example when the manager is already set
     * up.
     */
    protected open fun shouldInitializeMobileManager()= true

}
