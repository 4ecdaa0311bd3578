/*
 * Drives the demo pairing screen against a door simulated by DoorInRoom in "room_7654321", whose
 * name carries the seven-digit code. On Pair the phone joins that room and the door sends a client
 * location id over its data track. The phone answers "paired.", saves the location and customer
 * ids, leaves the room and starts MainActivity. The other tests cover a door that joins after the
 * phone and a video token reply that is null or unreadable.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.MainActivity
import ai.mnemo.whoo.activities.SetupDemoActivity
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter
import android.widget.Button
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DemoPairingTest {
    private val files = LocalFileReadWriter(RuntimeEnvironment.getApplication())
    /**
     * Kept in a field so tearDown can disconnect a room the test opened, even when an assertion
     * fails partway through.
     */
    private var door: DoorInRoom? = null

    @Before fun setUp() = freshStart()
    @After fun tearDown() { door?.room?.disconnect(); stopKoin() }

    @Test
    fun sevenCharacterCodeMeetsTheDoorInItsRoomSavesTheIdsAndRoutesToTheIntercoms() {
        val door = DoorInRoom("room_7654321").also { door = it }
        val setup = Robolectric.buildActivity(SetupDemoActivity::class.java).setup().get()
        val code = setup.findViewById<EditText>(R.id.codeField)
        val pair = setup.findViewById<Button>(R.id.pairButton)
        code.setText("765432")
        // Six digits leave Pair disabled, and the seventh enables it.
        assertFalse(pair.isEnabled)
        code.setText("7654321")
        assertTrue(pair.isEnabled)

        pair.performClick()
        waitFor { door.room.remoteParticipants.isNotEmpty() }
        // The message puts location 61 in brackets, and the check below expects exactly
        // ClientLocationId(61) saved. The customer id saved is 7654321, the number typed into the
        // field.
        door.dataTrack.send("paired with clientLocationId=[61]")

        waitFor { door.heard == listOf("paired.") }
        assertEquals(ClientLocationId(61), files.loadClientLocationId())
        assertEquals(CustomerId(7654321), files.loadCustomerId())
        waitFor { door.room.remoteParticipants.isEmpty() }
        var started: List<String> = emptyList()
        // started is reassigned inside the condition, so the list checked below is the last one
        // the wait saw. The phone has already left the room by then.
        waitFor { started = startedActivities(setup); started.isNotEmpty() }
        assertEquals(listOf(MainActivity::class.java.name), started)
    }

    @Test
    fun doorThatJoinsTheRoomAfterThePhoneStillPairs() {
        val setup = Robolectric.buildActivity(SetupDemoActivity::class.java).setup().get()
        setup.findViewById<EditText>(R.id.codeField).setText("7654321")
        setup.findViewById<Button>(R.id.pairButton).performClick()
        // The door is created after the click, so the phone is already waiting in the room when
        // the door arrives.
        val door = DoorInRoom("room_7654321").also { door = it }
        waitFor { door.room.remoteParticipants.isNotEmpty() }
        door.dataTrack.send("paired with clientLocationId=[61]")

        waitFor { door.heard == listOf("paired.") }
        assertEquals(ClientLocationId(61), files.loadClientLocationId())
    }

    @Test
    fun roomThatCannotBeHadAsksForTheCodeAgain() {
        val setup = Robolectric.buildActivity(SetupDemoActivity::class.java).setup().get()
        val code = setup.findViewById<EditText>(R.id.codeField)
        val pair = setup.findViewById<Button>(R.id.pairButton)
        code.setText("7654321")
        // Only the click runs inside withVideoTokenReply, so the token request it triggers gets
        // the given reply. Both a null reply and an unparsable one must clear the field and set
        // the hint.
        withVideoTokenReply(null) { pair.performClick() }
        waitFor { code.hint?.toString() == "wrong code. try again" && code.text.isEmpty() }

        // The hint is reset so that the second wait can only pass on a fresh failure.
        code.hint = ""
        code.setText("7654321")
        withVideoTokenReply("unreadable") { pair.performClick() }
        waitFor { code.hint?.toString() == "wrong code. try again" && code.text.isEmpty() }
    }
}
