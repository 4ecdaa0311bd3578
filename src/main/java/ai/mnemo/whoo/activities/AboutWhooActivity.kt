/*
 * Shows an about screen whose underlined text links open web pages in an outside app. onCreate
 * reads the config from the AppUtils singleton, inflates the layout and hides the action bar. It
 * then underlines the link texts with spans and wires click listeners. The back text returns to
 * the previous screen, and the referral, site and where-to-buy texts pass their config URLs to
 * gotoBrowser.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class AboutWhooActivity : AppCompatActivity() {
    private val ADD_TASK_REQUEST = 1

    lateinit var appUtils: AppUtils

    lateinit var backButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appUtils = AppUtils.getInstance(this)

        val config = appUtils.config

        setContentView(R.layout.activity_about_whoo)
        supportActionBar?.hide()

        val whooTextView = findViewById<TextView>(R.id.whoo_ai)
        val spanContentWhooContent = SpannableString("www.vendor.example")
        // The span covers index 0 to the full length, so the whole text is underlined.
        spanContentWhooContent.setSpan(UnderlineSpan(), 0, spanContentWhooContent.length, 0)
        whooTextView.text = spanContentWhooContent

        val backToIntercoms = findViewById<TextView>(R.id.back_to_intercoms)
        // Despite its variable name, this view opens the referral URL.
        val clearHistory = findViewById<TextView>(R.id.referral)

        val whereToBuy = findViewById<TextView>(R.id.where_to_buy)
        val spanContent = SpannableString("Where to buy")
        spanContent.setSpan(UnderlineSpan(), 0, spanContent.length, 0)
        whereToBuy.text = spanContent

        backToIntercoms.setOnClickListener {
            // The qualified super reaches the superclass back handling from inside the lambda.
            super@AboutWhooActivity.onBackPressed()
        }
        clearHistory.setOnClickListener {
            gotoBrowser(config.urlReferral)
        }

        whooTextView.setOnClickListener {
            gotoBrowser(config.urlWhoo)
        }

        whereToBuy.setOnClickListener {
            gotoBrowser(config.urlWhereToBuy)
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the URL. If no installed app can handle it, startActivity
     * throws ActivityNotFoundException, which is caught and logged so the screen stays open.
     */
    private fun gotoBrowser(url: String) {
        try {
            val webLink = Uri.parse(url)
            val webIntent = Intent(Intent.ACTION_VIEW, webLink)
            startActivity(webIntent)
        } catch (e: ActivityNotFoundException) {
            logger.error(EventType.ANDROID_CLIENT){"Tried to go to Browser but threw exception."}
        }
    }

}
