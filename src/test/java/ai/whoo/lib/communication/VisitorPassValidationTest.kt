/*
 * Tests `VisitorPassProxy`: a pass is encoded as it would be on a phone, then validated at the
 * door, and each result is a granted flag with an info string. The tests cover one-time and
 * repeating passes, expired passes, weekday rules, time zones and a non-JSON error answer. `pass`
 * returns the code as soon as the encode call returns, while `validate` waits for its callback.
 */
package ai.whoo.lib.communication

import ai.mnemo.whoo.configAt
import ai.mnemo.whoo.freshStart
import ai.mnemo.whoo.plainServer
import ai.mnemo.whoo.waitFor
import ai.whoo.lib.DoorPhoneConfig
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class VisitorPassValidationTest {
    private lateinit var proxy: VisitorPassProxy
    /**
     * The door's location is used both to encode and to validate every pass.
     */
    private val door = ClientLocationId(61)

    @Before fun setUp() {
        freshStart()
        // The id is saved before the config is built, which reads it from the files.
        val files = LocalFileReadWriter(RuntimeEnvironment.getApplication()).apply { saveClientLocationId(door) }
        proxy = VisitorPassProxy(DoorPhoneConfig(files))
    }

    @After fun tearDown() { stopKoin() }

    @Test
    fun oneTimePassMadeOnThePhoneOpensTheDoorOnce() {
        val pass = pass(TypeOfPass.OneTimeUse, hoursFromNow(-1), hoursFromNow(2), Repeats.never)

        assertEquals(true to "Plumber", validate(pass))
        // A second use of a one-time pass is denied, and the info names the pass.
        assertEquals(false to "pass Plumber has already been used", validate(pass))
    }

    @Test
    fun passOpensOnlyOnItsDaysAndUntilItEnds() {
        // Joda's `dayOfWeek` runs from 1 (Monday) to 7 (Sunday), and the day entries start at
        // index 2, so on a Wednesday (3) this picks entry 4.
        val today = Repeats.entries[2 + LocalDateTime.now().dayOfWeek - 1]
        // Every day entry except today; the first two entries are skipped, as they are not days.
        val otherDays = Repeats.entries.drop(2).filter { it != today }
        // A multi-use pass from the start of yesterday to the end of the day a week from now,
        // valid only on the given days.
        fun weekly(vararg days: Repeats) = pass(TypeOfPass.MultiUse, LocalDateTime.now().minusDays(1).withTime(0, 0, 0, 0),
            LocalDateTime.now().plusDays(7).withTime(23, 59, 0, 0), *days)
        val onToday = weekly(today, otherDays.first())
        val notToday = weekly(*otherDays.toTypedArray())
        // The pass ended an hour ago, so it must be denied.
        val expired = pass(TypeOfPass.MultiUse, hoursFromNow(-3), hoursFromNow(-1), Repeats.never)

        assertEquals(true, validate(onToday).first)
        assertEquals(false, validate(expired).first)
        assertEquals(false, validate(notToday).first)
        // Text that is not an encoded pass is denied.
        assertEquals(false, validate("not a pass").first)
    }

    @Test
    fun passMadeForAnotherTimeZoneOpensInThatZonesHours() {
        // Picks a zone on the other side of UTC from the default one, so that its local time
        // differs from the device's.
        val zone = TimeZone.getTimeZone(if (TimeZone.getDefault().rawOffset > 0) "GMT-06:00" else "GMT+09:00")
        val now = LocalDateTime.now(DateTimeZone.forTimeZone(zone))

        // The pass's hours are set in that zone's clock and the zone is passed along, so it opens
        // now.
        assertEquals(true to "Plumber", validate(pass(TypeOfPass.MultiUse, now.minusHours(1), now.plusHours(2), Repeats.never, zone = zone)))
    }

    @Test
    fun anErrorAnswerThatIsNotJsonDeniesTheVisitor() {
        val server = plainServer(502, "Bad Gateway")
        try {
            proxy = VisitorPassProxy(configAt(server, LocalFileReadWriter(RuntimeEnvironment.getApplication())))
            // A 502 with a plain-text body denies the visitor and gives an empty info string.
            assertEquals(false to "", validate("a pass"))
        } finally { server.stop(0) }
    }

    private fun hoursFromNow(hours: Int) = LocalDateTime.now().plusHours(hours)

    private fun pass(type: TypeOfPass, start: LocalDateTime, end: LocalDateTime, vararg repeats: Repeats, zone: TimeZone = TimeZone.getDefault()): String {
        var code = ""
        // `code` is read right after this call, so the result is only there if the callback has
        // already run.
        proxy.executeWithEncoded(door, "42", "Plumber", type, start, end, arrayOf(*repeats), zone) { _, c -> code = c }
        return code
    }

    private fun validate(pass: String): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        // The wait up to 10 seconds turns the asynchronous callback into a return value.
        proxy.executeWithValidation(pass, door) { _, granted, info -> result = granted to info }
        waitFor(10) { result != null }
        return result!!
    }
}
