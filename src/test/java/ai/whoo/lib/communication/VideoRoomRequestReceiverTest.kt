/*
 * Tests `VideoRoomRequestReceiver`, which polls the server for requests that phones queue and acts
 * on them. The first test queues a relabel, an unlock, a room and a ring, then checks the events,
 * the label kept on the server across a refresh of the shared data, the open room, and the voice
 * call made by the ring. The second test points the receiver at a queue that does not exist and
 * expects the process to be killed once the allowed failures run out.
 */
package ai.whoo.lib.communication

import ai.mnemo.whoo.DoorPhone
import ai.mnemo.whoo.freshStart
import ai.mnemo.whoo.overrideSettings
import ai.mnemo.whoo.waitFor
import ai.whoo.lib.DoorPhoneConfig
import ai.whoo.lib.DoorPhoneHardware
import ai.whoo.lib.model.User
import ai.whoo.lib.model.UsersProvider
import android.os.Process
import backend.BackendServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class VideoRoomRequestReceiverTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    @Test
    fun requestsQueuedByPhonesReachTheirUsers() {
        val door = DoorPhone(91)
        val requester = VideoRoomRequester(door.config)
        // Four requests are queued in order; the test checks the relabel, unlock and room results,
        // and leaves "ring_99" unchecked.
        for (request in listOf("relabel_42 = Apt 4B (Doe)", "UNLOCK_DOOR_42", "room_44", "ring_99")) {
            requester.queueVideoRoomRequest(ClientLocationId(91), request)
        }

        waitFor(10) { door.events.containsAll(listOf("relabeled room_42", "opened A: Telephone user: 42")) }
        // The resident is found by its new label, so the relabel reached the manager's residents.
        assertEquals("Apt 4B (Doe)", door.resident("Apt 4B (Doe)").label)
        // The door shares the new label with the server, so a refresh of the shared data keeps it.
        val server = JSONObject(BackendServer.sharedData(DoorPhone.sharedData.clientLocationId.id))
        // The relabelled resident is entry "0" of the server's residents tree.
        assertEquals("Apt 4B (Doe)", server.getJSONObject("residents").getJSONObject("0").getString("label"))
        DoorPhone.sharedData.refresh()
        Thread.sleep(4000) // the refresh fetches after 3 s
        assertEquals("Apt 4B (Doe)", door.resident("Apt 4B (Doe)").label)
        // "room_44" must be among the door's open rooms before the ring is sent.
        waitFor(10) { door.manager.videoAdapter.rooms.any { it.getName() == "room_44" } }
        // A ring closes the open rooms and calls the resident.
        requester.queueVideoRoomRequest(ClientLocationId(91), "ring_43")
        // The ring for 43 must produce a voice call to that resident's landline number.
        waitFor(10) { door.manager.voiceAdapter.calls.keys.any { it.to == "5559876543" } }
        // Once handled, the requests are removed from the server's queue.
        assertTrue(BackendServer.pendingVideoRoomRequests(91).isEmpty())
        door.manager.cancelCall()
    }

    @Test
    fun pollingThatKeepsFailingRestartsTheApp() {
        // One allowed failure and polling every half second make the restart come within the
        // 5-second wait.
        overrideSettings(92, "allowedNumberOfRequestedFailures" to "1", "pollVideoRoomRateSecs" to "0.5")
        val app = RuntimeEnvironment.getApplication()
        val files = LocalFileReadWriter(app).apply { saveClientLocationId(ClientLocationId(92)) }
        // An empty users provider, so no request could match a user.
        val noUsers = object : UsersProvider { override fun getUsers() = emptyList<User>() }

        // The listener is set on the receiver, which starts polling; its methods do nothing, since
        // this test only watches for the restart.
        VideoRoomRequestReceiver(DoorPhoneConfig(files), DoorPhoneHardware(app), "/api/NoSuchQueue", noUsers).listener =
            object : VideoRoomRequestListener {
                override fun placeCall(user: User, toAnswerLandline: Boolean) {}
                override fun videoRoomRequestedFor(user: User) {}
                override fun unlockRequested(user: User) {}
                override fun relabel(user: User, label: String) {}
            }

        // Robolectric's `ShadowProcess` records the kill; it is the only result this test checks.
        waitFor(5) { ShadowProcess.wasKilled(Process.myPid()) }
    }
}
