/*
 * Drives pairing end to end under Robolectric. A code from BackendServer.pairingCode is typed into
 * a setup screen, reached either from the fourth onboarding page or from the main screen's
 * have-code button. The test then reads the ids stored on disk and follows the started activities
 * to the intercoms list. freshStart runs before each test and Koin is stopped after it. The
 * expired-code case checks that a refused code leaves the field empty with a hint, the button
 * disabled and the stored ids at 1 and 1.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.IntercomsActivity
import ai.mnemo.whoo.activities.MainActivity
import ai.mnemo.whoo.activities.SetupActivity
import ai.mnemo.whoo.activities.WelcomeActivity
import ai.mnemo.whoo.fragments.SetupFragment
import ai.whoo.lib.communication.LocalFileReadWriter
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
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
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    /**
     * A getter, so every read builds a new LocalFileReadWriter and returns the ids currently on
     * disk, client location id first and customer id second.
     */
    private val savedIds get() = LocalFileReadWriter(RuntimeEnvironment.getApplication())
        .let { it.loadClientLocationId().id to it.loadCustomerId().id }

    /**
     * Every code carries 61 and 1234567, which reappear as the saved pair 61 to 1234567L after a
     * successful pairing. Only the expiry varies, and a negative duration gives a code that has
     * already expired.
     */
    private fun code(expiresIn: Duration) = BackendServer.pairingCode(61, 1234567, Instant.now().plus(expiresIn))

    /** Types the code; the pair button is enabled only once it holds 34 characters. */
    private fun typeAndPair(field: EditText, pair: Button, code: String) {
        // One character short must keep the button disabled, and the full code must enable it.
        field.setText(code.dropLast(1))
        assertFalse(pair.isEnabled)
        field.setText(code)
        assertTrue(pair.isEnabled)
        pair.performClick()
    }

    private fun assertMainRoutesToIntercoms(from: Activity) {
        val main = waitFor {
            // Each attempt takes intents off the started-activity queue of from until one targets
            // MainActivity; other intents are discarded, and the sequence stops at the first null.
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == MainActivity::class.java.name }
        }
        // Starting MainActivity with that same intent is what must in turn start
        // IntercomsActivity.
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        assertTrue(IntercomsActivity::class.java.name in startedActivities(activity))
    }

    @Test
    fun setupPageOfTheOnboardingPairs() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Index 3 is the fourth page, where SetupFragment sits. Its view is waited for because it
        // may not exist right after the page change.
        welcome.findViewById<ViewPager>(R.id.pager)!!.currentItem = 3
        val page = waitFor { welcome.supportFragmentManager.fragments.filterIsInstance<SetupFragment>().firstOrNull()?.view }

        typeAndPair(page.findViewById(R.id.buildingCodeField), page.findViewById(R.id.pairButton), code(Duration.ofDays(7)))

        assertEquals(61 to 1234567L, savedIds)
        assertMainRoutesToIntercoms(welcome)
    }

    @Test
    fun haveCodeButtonOpensSetupWhichPairs() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.have_code_button)!!.performClick()
        val setup = Robolectric.buildActivity(SetupActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        typeAndPair(setup.findViewById(R.id.building_code_field)!!, setup.findViewById(R.id.pairButton)!!, code(Duration.ofDays(7)))

        assertEquals(61 to 1234567L, savedIds)
        assertMainRoutesToIntercoms(setup)
    }

    @Test
    fun refusedCodeClearsTheFieldAndShowsTheHint() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        val field = setup.findViewById<EditText>(R.id.building_code_field)!!
        val pair = setup.findViewById<Button>(R.id.pairButton)!!

        typeAndPair(field, pair, code(Duration.ofMinutes(-1))) // expired, so the server refuses it

        assertEquals("", field.text.toString())
        assertEquals("wrong code. try again", field.hint.toString())
        assertFalse(pair.isEnabled)
        // The refused code must not change the stored ids, which still read 1 and 1.
        assertEquals(1 to 1L, savedIds)
    }
}
