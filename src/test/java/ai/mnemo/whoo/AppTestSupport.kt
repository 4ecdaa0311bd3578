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

/** Runs the main looper until the condition holds; fails after five seconds. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * A door-phone in a Twilio stand-in room, publishing a camera and a data track; it keeps the
 * messages it hears from the others' data tracks. Disconnect its room after the test.
 */
class DoorInRoom(roomName: String) {
    val heard = mutableListOf<String>()
    val dataTrack: com.twilio.video.LocalDataTrack
    val room: com.twilio.video.Room

    init {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val payload = java.util.Base64.getUrlEncoder()
            .encodeToString("""{"identity":"door_${System.nanoTime()}"}""".toByteArray())
        val camera = object : com.twilio.video.VideoCapturer {
            override fun startCapture(width: Int, height: Int, framerate: Int) {}
            override fun stopCapture() {}
        }
        val participantListener = object : ai.whoo.lib.helpers.TVIRemoteParticipantDelegate() {
            override fun onDataTrackSubscribed(remoteParticipant: com.twilio.video.RemoteParticipant,
                    remoteDataTrackPublication: com.twilio.video.RemoteDataTrackPublication, remoteDataTrack: com.twilio.video.RemoteDataTrack) {
                remoteDataTrack.setListener(object : com.twilio.video.RemoteDataTrack.Listener {
                    override fun onMessage(remoteDataTrack: com.twilio.video.RemoteDataTrack, messageBuffer: java.nio.ByteBuffer) {}
                    override fun onMessage(remoteDataTrack: com.twilio.video.RemoteDataTrack, message: String) { heard.add(message) }
                })
            }
        }
        var connected = false
        dataTrack = com.twilio.video.LocalDataTrack.create(app)
        val options = com.twilio.video.ConnectOptions.Builder("h.$payload.s").roomName(roomName)
            .videoTracks(listOf(com.twilio.video.LocalVideoTrack.create(app, true, camera, "camera")))
            .dataTracks(listOf(dataTrack)).build()
        room = com.twilio.video.Video.connect(app, options, object : ai.whoo.lib.helpers.TVIRoomDelegate() {
            override fun onConnected(room: com.twilio.video.Room) {
                room.remoteParticipants.forEach { it.setListener(participantListener) }
                connected = true
            }
            override fun onParticipantConnected(room: com.twilio.video.Room, remoteParticipant: com.twilio.video.RemoteParticipant) {
                remoteParticipant.setListener(participantListener)
            }
        })
        waitFor("door connected to $roomName") { connected }
    }
}

/**
 * A phone paired before: the ids are saved and the app's config for them has been fetched, so
 * screens opened next show the server's values rather than the defaults.
 */
fun pairedWithConfig(clientLocationId: Int, customerId: Long) {
    val files = ai.whoo.lib.communication.LocalFileReadWriter(org.robolectric.RuntimeEnvironment.getApplication())
    files.saveClientLocationId(ai.whoo.lib.communication.ClientLocationId(clientLocationId))
    files.saveCustomerId(ai.whoo.lib.communication.CustomerId(customerId))
    val config = AppUtils.getInstance(org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).get()).config
    waitFor("config of $clientLocationId") { config.latestData != null }
}
