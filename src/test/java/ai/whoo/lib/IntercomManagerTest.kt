/*
 * Tests the intercom manager's calling behaviour against the local backend, each on a `DoorPhone`
 * fixture built for its own client location id. The tests cover how a video call opens a room and
 * also places a voice call, how the camera and microphone are released, how two voice calls share
 * the audio mode, how a second press hangs up, how users are listed, pairing, and webhook
 * notifications. Each test polls with `waitFor`, since the SDK callbacks run on other threads.
 */
package ai.whoo.lib

import ai.mnemo.whoo.DoorPhone
import ai.mnemo.whoo.configAt
import ai.mnemo.whoo.freshStart
import ai.mnemo.whoo.overrideSettings
import ai.mnemo.whoo.plainServer
import ai.mnemo.whoo.waitFor
import ai.mnemo.whoo.withVideoTokenReply
import ai.whoo.lib.communication.ResidenceNotificationProxy
import ai.whoo.lib.model.CallStatus
import android.media.AudioManager
import android.os.Looper
import backend.BackendServer
import com.twilio.video.LocalDataTrack
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentLinkedQueue

@RunWith(RobolectricTestRunner::class)
class IntercomManagerTest {
    /**
     * `freshStart()` runs before every test, and `stopKoin()` after it closes the global Koin
     * context, so the next test can start its own.
     */
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    @Test
    fun callToVideoContactOpensItsRoomForThePhoneAndCallsTheContact() {
        val door = DoorPhone(81)
        val statuses = mutableListOf<CallStatus>()
        door.manager.placeCall(door.resident("Apt 6D"), false) { statuses += it }
        // The phone joins "room_44", the room of the contact that "Apt 6D" calls.
        val phone = door.joinAsPhone("room_44")

        waitFor(10) { "connected room_44" in door.events }
        // Besides the room, a voice call to "whoo_44" is placed for the same contact.
        waitFor(10) { door.manager.voiceAdapter.calls.keys.any { it.to == "whoo_44" } }
        // Only CONNECTING is reported, even after the phone has joined.
        assertEquals(listOf(CallStatus.CONNECTING), statuses)
        // The audio track is kept before cancelling, so its state can be checked after the adapter
        // has released it.
        val microphone = door.manager.videoAdapter.localAudioTrack!!
        door.manager.cancelCall()
        // Cancelling empties the door's room list, and the phone then sees no remote participants.
        waitFor(10) { phone.remoteParticipants.isEmpty() && door.manager.videoAdapter.rooms.isEmpty() }
        assertFalse("microphone kept after the call", microphone.isEnabled)
        phone.disconnect()
    }

    @Test
    fun connectingAgainToAnOpenRoomCompletesAgain() {
        val door = DoorPhone(93)
        val contact = door.resident("Apt 6D").contacts.first()
        val completed = ConcurrentLinkedQueue<String>()
        // Connecting to a room that is already open must still run the completion; the second
        // `connect` checks that it does.
        door.manager.videoAdapter.connect(contact, door.config.clientLocationId) { completed.add("first") }
        waitFor(10) { "first" in completed }

        door.manager.videoAdapter.connect(contact, door.config.clientLocationId) { completed.add("again") }
        waitFor(10) { "again" in completed }
        door.manager.disconnectAll()
    }

    @Test
    fun videoRoomThatCannotBeHadGivesTheDoorItsCameraBack() {
        val door = DoorPhone(94)
        // `start()` is called first, so the door takes its camera; `inUse` then shows whether a
        // failed call gave it back.
        door.manager.start()
        // A null token means no room can be had; the door must not be connected and must hold its
        // camera again.
        withVideoTokenReply(null) { door.manager.placeCall(door.resident("Apt 6D"), false) {} }
        waitFor(10) { door.camera.inUse && door.manager.videoAdapter.isConnected() == false }

        withVideoTokenReply("unreadable") { door.manager.placeCall(door.resident("Apt 6D"), false) {} }
        // Checked right after placing the call: the call has taken the camera before the
        // unreadable token fails.
        assertFalse(door.camera.inUse)
        waitFor(10) { door.camera.inUse && door.manager.videoAdapter.isConnected() == false }
    }

    @Test
    fun callThatEndsLeavesTheOtherCallItsAudio() {
        val door = DoorPhone(95)
        val audio = door.activity.getSystemService(AudioManager::class.java)
        val voice = door.manager.voiceAdapter
        voice.placeCall(door.resident("Apt 5C").contacts.first(), false) {}
        voice.placeCall(door.resident("Apt 4B").contacts.first(), false) {}
        waitFor(10) { voice.calls.size == 2 }
        // Runs the tasks queued on the main looper, so any audio-mode change posted there has been
        // applied before `audio.mode` is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)

        // Ending one of the two calls must leave the mode at MODE_IN_COMMUNICATION for the call
        // still running.
        voice.calls.keys.first().disconnect()
        waitFor(10) { voice.calls.size == 1 }
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        voice.disconnect()
    }

    @Test
    fun usersAreTheResidentsThenTheAdminsOfTheSharedData() {
        val door = DoorPhone(82)

        // Users are the residents 42, 43 and 44 in order, followed by the admin 7.
        assertEquals(listOf(42L, 43L, 44L, 7L), door.manager.getUsers().map { it.customerId })
        assertEquals(listOf("Management"), door.manager.getAdmins().map { it.label })
    }

    @Test
    fun landlineContactIsCalledByVoiceAndASecondPressHangsUp() {
        val door = DoorPhone(83)
        val statuses = mutableListOf<CallStatus>()
        val resident = door.resident("Apt 5C")
        door.manager.placeCall(resident, false) { statuses += it }
        waitFor(10) { CallStatus.CONNECTED in statuses }
        // The landline contact is called by voice at its number, and only that one call exists.
        assertEquals("5559876543", door.manager.voiceAdapter.calls.keys.single().to)

        // Pressing the same resident's button again while the call is up hangs it up.
        door.manager.placeCall(resident, false) { statuses += it }

        waitFor(10) { CallStatus.DISCONNECTED in statuses }
        // The full sequence is CONNECTING, CONNECTED, DISCONNECTED, and no call remains.
        assertEquals(listOf(CallStatus.CONNECTING, CallStatus.CONNECTED, CallStatus.DISCONNECTED), statuses)
        assertTrue(door.manager.voiceAdapter.calls.isEmpty())
    }

    @Test
    fun withWebHookCallsTheContactIsNotifiedThroughTheServer() {
        // The setting is changed on the backend before the `DoorPhone` is built, so the manager
        // reads it from the start.
        overrideSettings(84, "placeAppCallsWithWebHook" to "true")
        val door = DoorPhone(84)
        door.manager.placeCall(door.resident("Apt 6D"), false) {}

        waitFor(10) { BackendServer.notifications().isNotEmpty() }
        // The single notification names the contact's customer id (44) and this door's location
        // (84).
        val note = JSONObject(BackendServer.notifications().single())
        assertEquals(44L, note.getLong("customerId"))
        assertEquals(84, note.getInt("clientLocationId"))
        door.manager.cancelCall()
    }

    @Test
    fun unpairedApartmentIsPairedWhenItsPhoneJoinsAndSaysSo() {
        val door = DoorPhone(85)
        // Unpaired apartments get rooms opened for them, so the phone below can join "room_43".
        door.manager.connectAllUnPaired()
        // The phone joins with a data track so that it can send the "pair" message once the door
        // is pairing.
        val track = LocalDataTrack.create(door.app)
        val phone = door.joinAsPhone("room_43", track)

        waitFor(10) { door.manager.isPairing }
        track.send("pair")
        waitFor(10) { "paired room_43" in door.events }
        door.manager.disconnectAll()
        phone.disconnect()
    }

    @Test
    fun aWebHookNotificationTheServerRefusesIsLoggedAsAnError() {
        val door = DoorPhone(87)
        // The notification goes to a server that always answers 500; the proxy must log "error
        // notifying resident" under the INTERCOM tag.
        val server = plainServer(500, "Internal Server Error")
        try {
            ResidenceNotificationProxy(configAt(server, door.config.localFileReadWriter)).notifyContact(door.resident("Apt 6D").contacts.first())
            // The server is stopped in `finally`, so it is closed even when the wait fails.
            waitFor(10) { ShadowLog.getLogsForTag("INTERCOM").any { it.msg.startsWith("error notifying resident") } }
        } finally { server.stop(0) }
    }
}
