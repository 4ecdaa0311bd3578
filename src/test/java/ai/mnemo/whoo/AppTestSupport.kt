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
        System.setProperty("chime.server", server.baseUrl())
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

/** Runs the main looper until the condition holds, for up to [seconds]; false when it never did. */
fun waitUntil(seconds: Int = 10, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        if (System.currentTimeMillis() > end) return false
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return true
}

/** Serves these /api/Config entries for one location, besides the settings the backend has now. */
fun overrideSettings(clientLocationId: Int, vararg entries: Pair<String, String>) {
    val current = java.io.File(System.getProperty("backend.settings", "stubs/backend/settings.json"))
    val settings = org.json.JSONObject(current.readText()).put(clientLocationId.toString(), org.json.JSONObject(entries.toMap()))
    val file = java.io.File.createTempFile("settings", ".json").apply { deleteOnExit(); writeText(settings.toString()) }
    System.setProperty("backend.settings", file.path)
}

/**
 * The door-phone example's intercom at a location of its own (each IntercomManager keeps polling
 * its location's requests), camera and microphone allowed, with the shared data's residents.
 */
class DoorPhone(clientLocationId: Int) {
    val app: android.app.Application = org.robolectric.RuntimeEnvironment.getApplication()
    val config: ai.whoo.lib.DoorPhoneConfig
    val events = ai.whoo.lib.DoorPhoneEvents()
    val manager: ai.whoo.lib.IntercomManager

    init {
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val files = ai.whoo.lib.communication.LocalFileReadWriter(app)
        files.saveClientLocationId(ai.whoo.lib.communication.ClientLocationId(clientLocationId))
        config = ai.whoo.lib.DoorPhoneConfig(files)
        check(waitUntil { sharedData.residents.isNotEmpty() }) { "no shared data" }
        val activity = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        manager = ai.whoo.lib.IntercomManager(activity, config, ai.whoo.lib.DoorPhoneHardware(activity))
        manager.setLocalCameraManager(ai.whoo.lib.DoorPhoneCamera())
        manager.setDoorbellVideoDelegate(events)
    }

    fun resident(label: String) = manager.getResidents().first { it.label == label }

    /** A phone joining the door-phone's room, as VideoViewActivity does; disconnect it at the end. */
    fun joinAsPhone(roomName: String, dataTrack: com.twilio.video.LocalDataTrack? = null): com.twilio.video.Room {
        var room: com.twilio.video.Room? = null
        ai.whoo.lib.communication.TokenProxy(config, "/api/Twilio").executeWithToken(roomName, config.clientLocationId, "phone") { _, token ->
            val options = com.twilio.video.ConnectOptions.Builder(token!!).roomName(roomName).dataTracks(listOfNotNull(dataTrack)).build()
            room = com.twilio.video.Video.connect(app, options, object : ai.whoo.lib.helpers.TVIRoomDelegate() {})
        }
        return room!!
    }

    companion object {
        /** Loaded once per run: SharedData registers itself as the one global tree. */
        val sharedData by lazy {
            ai.whoo.lib.model.SharedData(ai.whoo.lib.communication.LocalFileReadWriter(org.robolectric.RuntimeEnvironment.getApplication()))
        }
    }
}
