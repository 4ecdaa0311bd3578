package ai.mnemo.whoo

import ai.whoo.lib.MobileManager
import backend.BackendServer

/**
 * The local backend stand-in (stubs/backend), started once per test run on a free port; the
 * whoo.server setting points the app at it before any app code reads it.
 */
object LocalBackend {
    val url: String by lazy {
        val server = BackendServer.start(0)
        System.setProperty("whoo.server", server.baseUrl())
        server.baseUrl()
    }
}

/**
 * A new process starts without the app's singletons; Robolectric keeps one class loader for all
 * tests, so each test clears them.
 */
fun freshStart() {
    LocalBackend.url
    BackendServer.reset()
    for (holder in listOf(AppUtils::class.java, MobileManager::class.java)) {
        holder.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}

/** The class names of the activities that the given one has started, oldest first. */
fun startedActivities(activity: android.app.Activity): List<String> =
    generateSequence { org.robolectric.Shadows.shadowOf(activity).nextStartedActivity }
        .mapNotNull { it.component?.className }.toList()

/** Idles the main looper until value() gives non-null (or true), for up to a few seconds. */
fun <T : Any> waitFor(seconds: Int = 5, value: () -> T?): T {
    repeat(seconds * 20) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        value()?.takeIf { it != false }?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("condition not met within $seconds s")
}

/**
 * Runs block while the backend stand-in serves these /api/Config entries on top of
 * stubs/backend/settings.json (a temporary file named by backend.settings), then restores the setting.
 */
fun <T> withServerConfig(vararg entries: Pair<String, String>, block: () -> T): T {
    val previous = System.getProperty("backend.settings")
    val settings = org.json.JSONObject(java.io.File(previous ?: "stubs/backend/settings.json").readText())
    entries.forEach { (key, value) -> settings.put(key, value) }
    val file = java.io.File.createTempFile("settings", ".json").apply { deleteOnExit(); writeText(settings.toString()) }
    System.setProperty("backend.settings", file.path)
    try {
        return block()
    } finally {
        if (previous == null) System.clearProperty("backend.settings") else System.setProperty("backend.settings", previous)
    }
}

/**
 * Builds the activity after the app's config has read the server once, as the 2 s wait after
 * pairing lets it do; the screen then shows the server's values on first show.
 */
fun <T : android.app.Activity> buildWithServerConfig(activityClass: Class<T>): org.robolectric.android.controller.ActivityController<T> {
    val controller = org.robolectric.Robolectric.buildActivity(activityClass)
    val appConfig = AppUtils.getInstance(controller.get()).config
    waitFor { appConfig.latestData }
    return controller
}
