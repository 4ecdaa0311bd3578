/*
 * Checks two background behaviours of a paired phone: that config polling carries a server-side
 * change to an open screen, and that a startup audit reaches the backend. Both tests start from
 * freshStart with location 61 and customer 1234567 saved to local files. stopKoin in tearDown lets
 * the next test start its own dependency container.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.AboutWhooActivity
import ai.mnemo.whoo.activities.MainActivity
import ai.mnemo.whoo.extensions.config
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter
import android.view.View
import backend.BackendServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigPollingTest {
    @Before fun setUp() {
        freshStart()
        LocalFileReadWriter(RuntimeEnvironment.getApplication()).apply {
            saveClientLocationId(ClientLocationId(61))
            saveCustomerId(CustomerId(1234567))
        }
    }
    @After fun tearDown() { stopKoin() }

    @Test
    fun aValueChangedOnTheServerReachesTheScreenOnTheNextPoll() = withServerConfig("pollRateSecs" to "0.3", "urlWhoo" to "https://one.example/") {
        val about = buildWithServerConfig(AboutWhooActivity::class.java).setup().get()

        withServerConfig("urlWhoo" to "https://two.example/") {
            waitFor { config.latestData?.get("urlWhoo") == "https://two.example/" }
            about.findViewById<View>(R.id.whoo_ai)!!.performClick()
        }

        assertEquals("https://two.example/", shadowOf(about).nextStartedActivity.dataString)
    }

    @Test
    fun auditsArePutToTheServer() {
        Robolectric.buildActivity(MainActivity::class.java).setup()

        val audit = waitFor {
            BackendServer.audits().map(::JSONObject).firstOrNull { it.getString("Notes").startsWith("android whoo v2.24 build 166") }
        }
        // Reading the value with get().toString() lets the check pass whether the JSON holds the
        // id as a number or as a string.
        assertEquals("61", audit.get("ClientLocationId").toString())
        assertEquals("CLIENT_ID", audit.getString("EventType"))
        assertEquals("3", audit.getString("Severity"))
    }
}
