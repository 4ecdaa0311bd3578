/*
 * Compares the running version code with a required minimum and, when it falls short, shows an
 * upgrade dialog whose only button opens the given store URL. check() returns at once, and openURL
 * runs later when the button is pressed.
 */
package ai.mnemo.lib.communication

import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

class MinimumVersionChecker (
    private val context: Context,
    val actualVersionCode: Int,
    private val minimumVersionCode: Int,
    private val urlStr: String
) {

    fun check(): Boolean {
        // Equal codes pass: with minimum 12 and actual 12, this returns true and shows no dialog.
        if (minimumVersionCode <= actualVersionCode) {
            return true
        }

        val builder = AlertDialog.Builder(context)
        builder.setTitle("Newer Version Available")
        builder.setMessage("Sorry for the interruption but we need you to upgrade your app. \nThis will only take a minute.")
        builder.setNegativeButton("Go to Google Play") { _, _ -> openURL(urlStr) }
        // Back presses and outside taps cannot dismiss the dialog.
        builder.setCancelable(false)
        builder.show()
        return false
    }


    fun openURL(urlString: String) {
        val url: Uri = Uri.parse(urlString)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = url

        context.startActivity(intent)
        logger.info(EventType.LINK) { "Followed link to upgrade to versionCode $minimumVersionCode" }
    }


}
