/*
 * Shows a no-connection notice with one button that takes the user back to the previous screen
 * through the default back handling.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class NoInternetConnectionActivity : AppCompatActivity() {
    lateinit var appUtils: AppUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appUtils = AppUtils.getInstance(this)
        appUtils.config
        setContentView(R.layout.activity_no_internet_connection)
        supportActionBar?.hide()
        val goToSettings = findViewById<TextView>(R.id.back_to_intercoms2)
        goToSettings.setOnClickListener {
            super.onBackPressed()
        }
    }
    /**
     * Opens the given URL in whichever app handles ACTION_VIEW for it, such as a browser.
     */
    private fun gotoBrowser(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }
}
