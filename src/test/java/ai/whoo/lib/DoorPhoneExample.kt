/*
 * Runs the intercom side of the system end to end under Robolectric and supplies the config,
 * hardware, camera and event-listener classes that the other tests reuse. The run first saves a
 * client location id, builds the config and shared data from it and waits for residents, then
 * hands the config, hardware, camera and event list to the intercom manager. Every call, request
 * and pass check is then confirmed by polling `DoorPhoneEvents` or the manager's adapters with
 * `waitFor`, because the results arrive on other threads. The steps depend on one another: the
 * config must exist before any proxy, and a call is cancelled before the next step starts one.
 */
package ai.whoo.lib

import ai.mnemo.whoo.runHost
import ai.mnemo.whoo.waitFor
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.LocalFileReadWriter
import ai.whoo.lib.communication.Repeats
import ai.whoo.lib.communication.TokenProxy
import ai.whoo.lib.communication.TypeOfPass
import ai.whoo.lib.communication.VideoRoomRequester
import ai.whoo.lib.communication.VisitorPassProxy
import ai.whoo.lib.constants.CallPreference
import ai.whoo.lib.hardware.IHardWare
import ai.whoo.lib.hardware.IVideTrackCreator
import ai.whoo.lib.hardware.SimpleTrackCreator
import ai.whoo.lib.helpers.ILocalCameraManager
import ai.whoo.lib.helpers.TVIRoomDelegate
import ai.whoo.lib.logging.AZURE_SERVER
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import ai.whoo.lib.model.Door
import ai.whoo.lib.model.SharedData
import ai.whoo.lib.model.User
import ai.whoo.lib.providers.twilio.CameraCapturerCompat
import android.Manifest
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.twilio.video.ConnectOptions
import com.twilio.video.Room
import com.twilio.video.Video
import java.io.File
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import org.joda.time.LocalDateTime
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The caller's part: the program on the intercom. It builds IntercomManager with a config and
 * hardware of its own, loads the residents from the shared data, calls a resident whose contact
 * prefers video (a phone joins the room), takes the requests that phones queue, and validates a
 * visitor pass. Runs under Robolectric against the local backend stand-in (stubs/backend):
 * `mvn -B test-compile exec:exec@doorphone`.
 */
@RunWith(RobolectricTestRunner::class)
class DoorPhoneExample {
    @Test
    fun run() {
        // Robolectric supplies the application; its shadow grants camera and microphone
        // permissions so that the video and voice code can open its tracks.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The id is saved before `DoorPhoneConfig` is built, because its constructor reads
        // `loadClientLocationId()` from the same files.
        val files = LocalFileReadWriter(app).apply { saveClientLocationId(ClientLocationId(61)) }
        val config = DoorPhoneConfig(files)
        val sharedData = SharedData(files)
        // Shared data loads asynchronously; waiting up to 10 seconds for residents makes sure
        // `getResidents()` below is not empty.
        waitFor(10) { sharedData.residents.isNotEmpty() }
        val events = DoorPhoneEvents()
        // `setup()` drives the activity through its creation lifecycle so that the manager gets a
        // live activity.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The camera manager and the listener are set right after construction, before any call,
        // so that the first call can take the camera and report its events.
        val manager = intercomManager(activity, config, DoorPhoneHardware(activity))
        manager.setLocalCameraManager(DoorPhoneCamera())
        manager.setDoorbellVideoDelegate(events)
        for (resident in manager.getResidents()) {
            println("resident ${resident.label}: ${resident.contacts.joinToString { "${it.name} (${it.callPreference})" }}")
        }

        // A visitor presses the button of a resident whose contact prefers video: the door-phone
        // opens room_<customerId> and calls the contact, whose phone joins the room.
        val resident = manager.getResidents().first { r -> r.contacts.any { it.callPreference == CallPreference.Video } }
        // This is the same contact that `placeCall` rings, so its `roomName` is the room the door
        // opens.
        val contact = resident.contacts.first { it.callPreference == CallPreference.Video }
        // The second argument is false here and in all the other calls in these tests, and the
        // lambda receives each call status as it changes.
        manager.placeCall(resident, false) { println("call status: $it") }
        var phone: Room? = null
        // A token is fetched for the contact's room with the identity "phone", and the phone
        // connects with it, so it meets the door in the same room.
        TokenProxy(config, "/api/Twilio").executeWithToken(contact.roomName, config.clientLocationId, "phone") { _, token ->
            phone = Video.connect(app, ConnectOptions.Builder(token!!).roomName(contact.roomName).build(), object : TVIRoomDelegate() {
                override fun onConnected(room: Room) = println("phone joined ${room.name} with ${room.remoteParticipants.map { it.identity }}")
            })
        }
        // The door reports "connected <room>" through `DoorPhoneEvents.whooDidConnect`; membership
        // is checked on the list itself.
        waitFor(10) { "connected ${contact.roomName}" in events }
        // The call is ended and the phone leaves before the next step, so the ring request below
        // starts from an idle manager.
        manager.cancelCall()
        phone?.disconnect()

        // Requests that phones queue for this door: a new label, an unlock, a test ring.
        val requester = VideoRoomRequester(config)
        // The three queued strings produce a relabel, a door opening and a ring; the wait below
        // checks the opening and the ring's voice call.
        for (request in listOf("relabel_42 = Apt 4B (Doe)", "UNLOCK_DOOR_42", "ring_43")) {
            requester.queueVideoRoomRequest(config.clientLocationId, request)
        }
        // Both conditions must hold: an "opened …" event from the unlock request and an active
        // voice call from the ring.
        waitFor(10) { events.any { it.startsWith("opened") } && manager.voiceAdapter.isCallActive() }
        manager.cancelCall()

        // A visitor pass made on a phone, shown at the door.
        VisitorPassProxy(config).executeWithEncoded(config.clientLocationId, "42", "Plumber", TypeOfPass.OneTimeUse,
            LocalDateTime.now().minusHours(1), LocalDateTime.now().plusHours(2), arrayOf(Repeats.never), TimeZone.getDefault()) { _, code ->
            VisitorPassProxy(config).executeWithValidation(code, config.clientLocationId) { _, granted, info ->
                events.add("visitor pass $info ${if (granted) "granted" else "denied"}")
            }
        }
        // The pass is validated inside the encode callback, so the wait ends only when validation
        // has added its "visitor pass …" event.
        waitFor(10) { events.any { it.startsWith("visitor pass") } }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // `runHost` runs this test class, which lets the Maven exec goal start the example as
            // a program.
            runHost(DoorPhoneExample::class.java)
        }
    }
}

/** The intercom's settings: /api/Config of the local server, read at once and then polled. */
class DoorPhoneConfig(files: LocalFileReadWriter) :
    LibConfig(AZURE_SERVER, "/api/Config", files, files.loadClientLocationId(), files.loadCustomerId()) {
    /**
     * Builds the config from the saved location and customer ids, then `hack_readConfig()` loads
     * the settings once before `start()` begins polling, so that values are there as soon as
     * construction returns.
     */
    init {
        hack_readConfig()
        start()
    }

    /**
     * Registers this config with the shared `logger` and returns it, so the call can be chained.
     */
    override fun registerLogger(): LibConfig {
        logger.register(this)
        return this
    }
}

/** This intercom's hardware: files in the app's storage, the front camera, fixed microphones. */
class DoorPhoneHardware(private val context: Context) : IHardWare {
    /**
     * Nothing to refresh on this device.
     */
    override fun updateNow() {}
    /**
     * Recording and screenshot paths sit in the app's private files directory, so they need no
     * storage permission.
     */
    override fun recordingFileLocation(): String = File(context.filesDir, "recording.aac").path
    override fun screenshotFileLocation(): String = File(context.filesDir, "screenshot.png").path
    /**
     * Returns shell command strings built from the flag and the file paths; for example,
     * `commandToEnableADB(false)` gives "setprop persist.service.adb.enable 0".
     */
    override fun commandToEnableADB(enable: Boolean) = "setprop persist.service.adb.enable ${if (enable) 1 else 0}"
    override fun commandToScreenshot() = "screencap -p ${screenshotFileLocation()}"
    override fun commandToChangeScreenshotMod() = "chmod 644 ${screenshotFileLocation()}"
    override fun commandToUpgradeNow() = "pm install -r ${File(context.filesDir, "update.apk").path}"
    override fun cameraCapturerCompatSource() = CameraCapturerCompat.Source.FRONT_CAMERA
    /**
     * Both defaults are the same fixed value, and the setters below ignore any new value.
     */
    override fun getDefaultMonoMicrophoneSensitivity() = 4
    override fun getDefaultStereoMicrophoneSensitivity() = 4
    override fun setStereoMicrophoneSensitivity(sensitivity: Int) {} // fixed on this device
    /**
     * No-op, like the stereo setter.
     */
    override fun setMonoMicrophoneSensitivity(sensitivity: Int) {}
    /**
     * A fresh `SimpleTrackCreator` is returned on each call.
     */
    override fun getVideoTrackCreator(): IVideTrackCreator = SimpleTrackCreator()
}

/** The intercom's own use of its camera, which it gives up while a video call needs it. */
class DoorPhoneCamera : ILocalCameraManager {
    /**
     * True while the door itself holds the camera; the tests read it to see whether a failed call
     * handed the camera back.
     */
    var inUse = false
        private set

    /**
     * The unlock callback is not kept, so this camera never requests an unlock.
     */
    override fun initialize(unlockRequested: (User) -> Unit) {}
    /**
     * Starting the camera means taking it for the door's own use.
     */
    override fun start() = startLocalCameraUse()
    override fun startLocalCameraUse() { inUse = true }
    override fun stopLocalCameraUse() { inUse = false }
}

/** What the door-phone reports, printed and kept in order ("opened A: Telephone user: 42"). */
class DoorPhoneEvents : IDoorbellVideoListener, CopyOnWriteArrayList<String>() {
    /**
     * Every listener callback goes through this `add`, so each event is both printed and stored;
     * `CopyOnWriteArrayList` lets `waitFor` read the list while SDK threads append to it.
     */
    override fun add(element: String): Boolean = super.add(element).also { println(element) }
    /**
     * The strings are what tests match on: "connected room_44", "opened A: …", "paired room_43",
     * "relabeled room_42".
     */
    override fun whooDidConnect(roomName: String) { add("connected $roomName") }
    /**
     * "disconnected" carries no room name, so a test can only tell that some room closed.
     */
    override fun whooDidDisconnect() { add("disconnected") }
    override fun whooDidOpenDoor(door: Door, details: String) { add("opened $door: $details") }
    override fun whooDidPair(roomName: String) { add("paired $roomName") }
    override fun whooDidRelabel(roomName: String) { add("relabeled $roomName") }
}
