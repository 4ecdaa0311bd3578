/*
 * Plays a call from the phone's side against a DoorInRoom peer. Tapping the first door on
 * IntercomsActivity starts VideoViewActivity and queues a room_1234567 request, and once the door
 * joins that room its video appears in remote_view. The tests drive unlock, mute and hang-up and
 * read their effect from the door's view of the room. They also check that without the microphone
 * permission no audio track is sent, and that a door leaving ends the call. Every joined door is
 * kept in doors, so tearDown disconnects it even after a failed assertion, before stopping Koin.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.IntercomsActivity
import ai.mnemo.whoo.activities.VideoViewActivity
import ai.whoo.lib.MobileManager
import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.twilio.video.VideoView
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoCallTest {
    private val doors = mutableListOf<DoorInRoom>()

    @Before fun setUp() = freshStart()
    @After fun tearDown() { doors.forEach { it.room.disconnect() }; stopKoin() }

    @Test
    fun doorTapJoinsRoomShowsDoorVideoUnlocksMutesAndHangsUp() {
        // Granting the permission up front lets the phone send audio, which the mute checks below
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val call = openCallFromFirstDoor()
        assertTrue("room_1234567" in BackendServer.pendingVideoRoomRequests(61))
        val door = joinAsDoor()
        val remoteView = call.findViewById<FrameLayout>(R.id.remote_view)
        // A single child appears once the door's video is attached.
        waitFor { remoteView.childCount == 1 }
        assertTrue(remoteView.getChildAt(0) is VideoView)

        val icon = call.findViewById<View>(R.id.doorlocked)
        val open = call.findViewById<ToggleButton>(R.id.open_button)
        open.performClick()
        // The timestamp is taken after the click, and the lock icon must stay visible for at least
        // 1500 ms from here.
        val unlockedAt = System.currentTimeMillis()
        assertEquals(View.VISIBLE, icon.visibility)
        // The door hears this spoken prompt when the unlock reaches it.
        waitFor { door.heard == listOf("Unlock door.") }
        waitFor { icon.visibility == View.GONE }
        assertTrue(System.currentTimeMillis() - unlockedAt >= 1500)
        assertEquals(false, open.isChecked)

        val mute = call.findViewById<ToggleButton>(R.id.mute_button)
        // A lambda, so each call re-reads whether the door sees the phone's first audio track as
        // enabled.
        val phoneAudio = { door.room.remoteParticipants[0].remoteAudioTracks[0].isTrackEnabled }
        mute.performClick()
        waitFor { !phoneAudio() }
        assertTrue(mute.isChecked)
        mute.performClick()
        waitFor { phoneAudio() }
        assertEquals(false, mute.isChecked)

        call.findViewById<View>(R.id.hang_up_button).performClick()
        assertTrue(call.isFinishing)
        // The door seeing no remote participant shows that the phone left the room, and the
        // microphone must then be off.
        waitFor { door.room.remoteParticipants.isEmpty() }
        assertFalse("microphone kept after the call", MobileManager.getInstance().isMicOn)
    }

    @Test
    fun withoutMicrophonePermissionThePhoneAsksForItAndSendsNoSound() {
        val call = openCallFromFirstDoor()
        val door = joinAsDoor()
        waitFor { door.room.remoteParticipants.isNotEmpty() }

        assertTrue(Manifest.permission.RECORD_AUDIO in shadowOf(call).lastRequestedPermission.requestedPermissions)
        // Without the permission the phone joins with no audio track at all.
        assertEquals(0, door.room.remoteParticipants[0].remoteAudioTracks.size)
    }

    @Test
    fun doorThatLeavesEndsTheCall() {
        val call = openCallFromFirstDoor()
        val door = joinAsDoor()
        val remoteView = call.findViewById<FrameLayout>(R.id.remote_view)
        waitFor { remoteView.childCount == 1 }

        door.room.disconnect()
        waitFor { remoteView.childCount == 0 }
        // A fresh door that finds nobody in the room shows that the phone left after the first
        // door did.
        assertTrue("phone still in the room", joinAsDoor().room.remoteParticipants.isEmpty())
    }

    /**
     * Every door joins room_1234567 and is recorded for tearDown.
     */
    private fun joinAsDoor() = DoorInRoom("room_1234567").also { doors.add(it) }

    private fun openCallFromFirstDoor(): VideoViewActivity {
        pairedWithConfig(61, 1234567)
        val intercoms = Robolectric.buildActivity(IntercomsActivity::class.java).setup().get()
        val list = intercoms.findViewById<RecyclerView>(R.id.recycler_view)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val doorName = row.findViewById<TextView>(R.id.door_name).text.toString()
        row.findViewById<View>(R.id.parent_layout).performClick()
        // Skips other started activities until the VideoViewActivity intent; first throws if the
        // queue runs out before one appears.
        val intent = generateSequence { shadowOf(intercoms).nextStartedActivity }
            .first { it.component?.className == VideoViewActivity::class.java.name }
        val call = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup().get()
        // The call screen must be labelled with the tapped row's door name.
        assertEquals(doorName, call.findViewById<TextView>(R.id.doorLbl).text.toString())
        return call
    }
}
