/*
 * Opens the intercoms screen under a served config and checks that it follows that config: texts,
 * door rows, button visibility, an upgrade dialog, About links and the no-internet screen on a
 * failing setup. One test also checks that expired passes are dropped from Passes.json on open.
 * Each test starts fresh with location 61 and customer 1234567 saved and the Firebase provider set
 * up. Screens started by an activity are read from its shadow and then built by the test.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.AboutWhooActivity
import ai.mnemo.whoo.activities.IntercomsActivity
import ai.mnemo.whoo.activities.NoInternetConnectionActivity
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.joda.time.LocalDateTime
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IntercomsTest {
    /**
     * A getter, so every use reads the application RuntimeEnvironment currently holds.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        freshStart()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "ai.mnemo.whoo.firebaseinitprovider")
        LocalFileReadWriter(app).apply {
            saveClientLocationId(ClientLocationId(61))
            saveCustomerId(CustomerId(1234567))
        }
    }
    @After fun tearDown() { stopKoin(); FirebaseApp.clearInstancesForTest() }

    private fun open() = buildWithServerConfig(IntercomsActivity::class.java).setup().get()

    /**
     * nextStartedActivity removes each intent it returns, so a later call yields only intents
     * started since.
     */
    private fun startedIntents(activity: IntercomsActivity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    private fun text(activity: IntercomsActivity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /**
     * testCustomerIds contains the saved 1234567, so the test button shows. A minimum version of
     * 166 raises no dialog.
     */
    @Test
    fun showsWhatTheServerConfigSays() = withServerConfig(
        "buildingName" to "Elm House", "customerPinCode" to "9876", "residenceLabel" to "Flat 7",
        "effectiveClientLocationIds" to "61,63", "effectiveEntranceNames" to "Lobby,Garage",
        "testCustomerIds" to "1234567", "disableVisitorPasses" to "false", "minimumVersionAndroidClient" to "166") {
        val activity = open()

        assertEquals(listOf("Elm House", "9876", "Flat 7"), listOf(R.id.top_description, R.id.vpincode, R.id.customerName).map { text(activity, it) })
        val rows = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Each row joins the door name and its code. The code 4567 matches the last four digits of
        // customer 1234567 for both entrances.
        assertEquals(listOf("Lobby 4567", "Garage 4567"), (0 until rows.childCount).map { i ->
            rows.getChildAt(i).let { "${it.findViewById<TextView>(R.id.door_name).text} ${it.findViewById<TextView>(R.id.door_code).text}" }
        })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.visitor_pass_btn)!!.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.testButton)!!.visibility)
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * The saved 1234567 is missing from testCustomerIds, so the test button is GONE, and disabled
     * passes make the pass button INVISIBLE. A minimum of 167 brings up the upgrade dialog where
     * 166 did not.
     */
    @Test
    fun configHidesTheButtonsAndAsksOlderAppsToUpgrade() = withServerConfig(
        "disableVisitorPasses" to "true", "testCustomerIds" to "7654321,12345678", "minimumVersionAndroidClient" to "167",
        "googlePlayLinkWhoo" to "https://store.example/whoo") {
        val activity = open()

        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.visitor_pass_btn)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.testButton)!!.visibility)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button is the one that opens googlePlayLinkWhoo as ACTION_VIEW. The idle
        // runs the work posted by its click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = startedIntents(activity).single { it.action == Intent.ACTION_VIEW }
        assertEquals("https://store.example/whoo", store.dataString)
    }

    @Test
    fun anExpiredPassIsDropped() {
        // Builds a pass in the shape Passes.json holds, with local times formatted without a zone.
        fun pass(name: String, start: LocalDateTime, end: LocalDateTime) = JSONObject()
            .put("passName", name).put("passType", "MultiUse").put("code", 1)
            .put("startDateTimeLocal", start.toString("yyyy-MM-dd'T'HH:mm:ss")).put("endDateTimeLocal", end.toString("yyyy-MM-dd'T'HH:mm:ss"))
            .put("repeatsArray", JSONArray()).put("repeatsPretty", "Never").put("allDay", false)
        val now = LocalDateTime.now()
        val passes = File(app.filesDir, "Passes.json")
        // One pass ended yesterday, one spans now and one starts tomorrow. Only the ended one is
        // expected to go, so a pass not yet begun is kept.
        passes.writeText(JSONArray().put(pass("Old", now.minusDays(2), now.minusDays(1))).put(pass("Current", now.minusHours(1), now.plusHours(1)))
            .put(pass("Tomorrow", now.plusDays(1), now.plusDays(2))).toString())

        open()

        // The file is read back because opening the screen rewrites it.
        val left = JSONArray(passes.readText())
        assertEquals(listOf("Current", "Tomorrow"), (0 until left.length()).map { left.getJSONObject(it).getString("passName") })
    }

    @Test
    fun aboutScreenOpensTheConfiguredLinksAndGoesBack() = withServerConfig(
        "urlWhoo" to "https://whoo.example/", "urlReferral" to "https://whoo.example/referral", "urlWhereToBuy" to "https://whoo.example/buy") {
        val intercoms = open()
        intercoms.findViewById<View>(R.id.about_whoo)!!.performClick()
        val aboutIntent = startedIntents(intercoms).single { it.component?.className == AboutWhooActivity::class.java.name }
        val about = Robolectric.buildActivity(AboutWhooActivity::class.java, aboutIntent).setup().get()

        // Each click is followed at once by taking the single intent it started, so the results
        // line up with the three configured URLs in order.
        val opened = listOf(R.id.whoo_ai, R.id.referral, R.id.where_to_buy).map { id ->
            about.findViewById<View>(id)!!.performClick()
            shadowOf(about).nextStartedActivity.let { "${it.action} ${it.dataString}" }
        }
        assertEquals(listOf("https://whoo.example/", "https://whoo.example/referral", "https://whoo.example/buy").map { "${Intent.ACTION_VIEW} $it" }, opened)
        about.findViewById<View>(R.id.back_to_intercoms)!!.performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun aFailingSetupShowsTheNoInternetScreenWhichGoesBack() = withServerConfig("effectiveClientLocationIds" to "61;62") {
        val intercoms = open()
        val noInternetIntent = startedIntents(intercoms).single { it.component?.className == NoInternetConnectionActivity::class.java.name }
        val noInternet = Robolectric.buildActivity(NoInternetConnectionActivity::class.java, noInternetIntent).setup().get()

        noInternet.findViewById<View>(R.id.back_to_intercoms2)!!.performClick()
        assertTrue(noInternet.isFinishing)
    }
}
