/*
 * Walks from one screen to the next. Each activity is built and resumed, the main looper is
 * drained, and its visible text is printed. The next screen is the first started intent that
 * belongs to this package, and the walk ends when there is none.
 */
package ai.mnemo.whoo

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app the way its host does, here under Robolectric: installs the content providers
 * that the manifest declares, launches the activity of the launcher intent, follows the activities
 * the app opens itself, and prints what each screen shows. The local backend stand-in
 * (stubs/backend) serves the app unless the whoo.server setting names another server.
 * Run with `mvn -B test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS fills packageInfo.providers, which stays null when the manifest declares
        // no providers; hence orEmpty.
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (provider in packageInfo.providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() takes the activity through create, start and resume and makes it visible.
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            // Idling runs work the activity posted, so the printed screen reflects it.
            shadowOf(Looper.getMainLooper()).idle()
            println("== ${activityClass.simpleName}")
            printShown(activity.window.decorView)
            // Each read removes one intent from the recorded queue. Intents aimed at other
            // packages are skipped, and a null ends the sequence, which stops the walk.
            intent = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.packageName == app.packageName }
        }
    }

    private fun printShown(view: View) {
        // Skips a view that is hidden or has no on-screen area, together with all its children, so
        // only what a user could see is printed.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotEmpty()) {
            println("  ${view.javaClass.simpleName}: ${view.text}")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printShown(view.getChildAt(i))
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Lets the walk run from a plain main method rather than a test runner.
            runHost(AppHost::class.java)
        }
    }
}
