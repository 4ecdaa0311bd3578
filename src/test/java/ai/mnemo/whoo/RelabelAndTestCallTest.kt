/*
 * Checks two IntercomsActivity actions against the requests BackendServer queues per numeric key.
 * Renaming a door through a dialog, and renaming the residence through EditNameActivity, each
 * queue a relabel_1234567 request. The test-call button, which is expected to show when the
 * settings list the customer, queues ring_1234567. Both tests pair as 61 and 1234567 first. The
 * second test points the backend.settings system property at an edited temp copy of the stub
 * settings, and tearDown clears that property.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.EditNameActivity
import ai.mnemo.whoo.activities.IntercomsActivity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RelabelAndTestCallTest {
    @Before fun setUp() = freshStart()

    /**
     * Clearing the property keeps the edited settings from reaching later tests in the same JVM.
     */
    @After fun tearDown() { System.clearProperty("backend.settings"); stopKoin() }

    @Test
    fun renamingADoorAndTheResidenceQueuesRelabelRequests() {
        pairedWithConfig(61, 1234567)
        val intercoms = Robolectric.buildActivity(IntercomsActivity::class.java).setup().get()
        // Position 1 is the second door, whose label the dialog edits.
        val backDoor = intercoms.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Back Door", backDoor.findViewById<TextView>(R.id.door_name).text.toString())
        backDoor.findViewById<View>(R.id.door_label).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.label_field)!!.setText("Side Gate")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the dialog's positive button before the queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The door's rename is queued under 62, while the residence's rename below is queued under
        // 61.
        assertEquals(listOf("relabel_1234567 = Side Gate"), BackendServer.pendingVideoRoomRequests(62))

        intercoms.findViewById<View>(R.id.customerName).performClick()
        val editIntent = shadowOf(intercoms).nextStartedActivity
        val edit = Robolectric.buildActivity(EditNameActivity::class.java, editIntent).setup().get()
        val name = edit.findViewById<EditText>(R.id.edit_text)
        assertEquals("Apt 4B", name.text.toString())
        name.setText("Home")
        edit.findViewById<View>(R.id.btn_updtae).performClick()
        // Pressing update both queues the request and finishes the edit screen.
        assertEquals(listOf("relabel_1234567 = Home"), BackendServer.pendingVideoRoomRequests(61))
        assertTrue(edit.isFinishing)
    }

    @Test
    fun testCallButtonQueuesARingRequestForThePairedCustomer() {
        // Adds testCustomerIds 1234567 to the stub settings; with this entry the test expects the
        // test-call button to be visible.
        val settings = JSONObject(File("stubs/backend/settings.json").readText()).put("testCustomerIds", "1234567")
        val file = File.createTempFile("settings", ".json").apply { deleteOnExit(); writeText(settings.toString()) }
        // Set before pairing and before the screen is built, and left in place until tearDown.
        System.setProperty("backend.settings", file.path)
        pairedWithConfig(61, 1234567)
        val intercoms = Robolectric.buildActivity(IntercomsActivity::class.java).setup().get()
        val testCall = intercoms.findViewById<View>(R.id.testButton)
        assertEquals(View.VISIBLE, testCall.visibility)

        testCall.performClick()

        assertEquals(listOf("ring_1234567"), BackendServer.pendingVideoRoomRequests(61))
    }
}
