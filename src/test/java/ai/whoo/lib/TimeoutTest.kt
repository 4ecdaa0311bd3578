/*
 * Tests the call time limit and the comparison helpers of `TimeSpan`. The first test sets a
 * one-second maximum on the backend, then checks that a voice call, a video room and the voice
 * call placed for the video contact each end within three seconds of starting.
 */
package ai.whoo.lib

import ai.mnemo.whoo.DoorPhone
import ai.mnemo.whoo.freshStart
import ai.mnemo.whoo.overrideSettings
import ai.mnemo.whoo.waitFor
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.model.CallStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeoutTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    @Test
    fun callsEndAfterTheMaximumCallDuration() {
        // With `maxCallDurationSecs` at 1, each 3-second wait below leaves room for the timer to
        // fire.
        overrideSettings(86, "maxCallDurationSecs" to "1")
        val door = DoorPhone(86)
        val statuses = mutableListOf<CallStatus>()
        door.manager.placeCall(door.resident("Apt 5C"), false) { statuses += it }
        waitFor(10) { CallStatus.CONNECTED in statuses }
        waitFor(3) { CallStatus.DISCONNECTED in statuses }

        // "Apt 6D" has a video contact, so this call opens a room, and the limit must close it as
        // well.
        door.manager.placeCall(door.resident("Apt 6D"), false) {}
        waitFor(10) { door.manager.videoAdapter.rooms.isNotEmpty() }
        waitFor(3) { "disconnected" in door.events && door.manager.videoAdapter.rooms.isEmpty() }
        // The contact's own call, placed once the room was open, ends the same way.
        waitFor(10) { door.manager.voiceAdapter.isCallActive() }
        // The voice call that starts after the room is open gets its own limit and ends within 3
        // seconds.
        waitFor(3) { !door.manager.voiceAdapter.isCallActive() }
    }

    @Test
    fun theLongerOfTwoCallDurationsOverHalfAnHourIsTheLongerOne() {
        val hour = TimeSpan(3600)
        val twoHours = TimeSpan(7200)

        // `max` and `min` take both values as arguments, not the receiver; max(1 h, 2 h) is 2 h
        // and min(2 h, 1 h) is 1 h.
        assertEquals(twoHours, hour.max(hour, twoHours))
        assertEquals(hour, hour.min(twoHours, hour))
    }
}
