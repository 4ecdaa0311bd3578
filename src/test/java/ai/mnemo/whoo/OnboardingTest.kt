/*
 * Checks the welcome flow. An unpaired phone sees a four-page pager, where skip jumps to the last
 * page and back steps back one page, while a phone with a saved client location id starts
 * IntercomsActivity at once.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.IntercomsActivity
import ai.mnemo.whoo.activities.WelcomeActivity
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.LocalFileReadWriter
import android.view.View
import androidx.viewpager.widget.ViewPager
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
class OnboardingTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    @Test
    fun pagerShowsFourPagesSkipJumpsToSetupAndBackStepsBack() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        val skip = activity.findViewById<View>(R.id.skip)
        assertEquals(4, pager.adapter!!.count)

        skip.performClick()
        // Skip lands on index 3, the last of the 4 pages, and hides itself there. Back from 3
        // returns to 2, shows skip again and starts no intercoms screen.
        assertEquals(3, pager.currentItem)
        assertEquals(View.INVISIBLE, skip.visibility)

        activity.onBackPressed()
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, skip.visibility)
        assertFalse(IntercomsActivity::class.java.name in startedActivities(activity))
    }

    @Test
    fun pairedPhoneGoesStraightToIntercoms() {
        // Only the location id is saved, with no customer id, and that is enough for the welcome
        // screen to go straight to intercoms.
        LocalFileReadWriter(RuntimeEnvironment.getApplication()).saveClientLocationId(ClientLocationId(61))

        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

        assertTrue(IntercomsActivity::class.java.name in startedActivities(activity))
    }
}
