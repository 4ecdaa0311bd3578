/*
 * Converts passes between an in-memory form with Joda LocalDateTime start and end times and a
 * StoredPass form that holds those times as strings. Saving formats each time to second precision
 * with a T separator, and loading parses it back with Joda's ISO parser, so sub-second parts are
 * lost on a round trip. Every other field is handed over as is, the repeats array included.
 */
package ai.mnemo.whoo.model

import ai.whoo.lib.communication.Repeats
import ai.whoo.lib.communication.TypeOfPass
import java.util.Locale
import org.joda.time.LocalDateTime
import org.joda.time.format.ISODateTimeFormat

data class Pass (
    var passName: String,
    var passType: TypeOfPass,
    var code : Long,
    var startDateTimeLocal:  org.joda.time.LocalDateTime,
    var endDateTimeLocal: org.joda.time.LocalDateTime,
    var repeatsArray: Array<Repeats>,
    var repeatsPretty: String,
    var allDay : Boolean
)

/**
 * Keeps input order. An empty list gives an empty list. Each StoredPass shares its repeatsArray
 * with its source Pass.
 */
fun ArrayList<Pass>.toStoredPasses(): ArrayList<StoredPass> {
    val storedPasses = ArrayList<StoredPass>()
    for (p in this) {
        storedPasses.add(toStoredPass(p))
    }
    return storedPasses
}

/**
 * Keeps input order, and throws if any stored time string fails to parse.
 */
fun ArrayList<StoredPass>.toPasses(): ArrayList<Pass> {
    val passes = ArrayList<Pass>()
    for (storedPass in this) {
        passes.add(toPass(storedPass))
    }
    return passes
}

private fun toStoredPass(pass:Pass): StoredPass {
    return StoredPass(pass.passName, pass.passType, pass.code, toString(pass.startDateTimeLocal), toString(pass.endDateTimeLocal), pass.repeatsArray, pass.repeatsPretty, pass.allDay)
}

private fun toPass(storedPass:StoredPass): Pass {
    return Pass(storedPass.passName, storedPass.passType, storedPass.code, toLocalDateTime(storedPass.startDateTimeLocal), toLocalDateTime(storedPass.endDateTimeLocal), storedPass.repeatsArray, storedPass.repeatsPretty, storedPass.allDay)
}

// Formats as ISO local date-time without fractional seconds, e.g. 2020-01-31T13:45:00
private fun toString(dateTime: LocalDateTime): String {
    val str = dateTime.toString("yyyy-MM-dd HH:mm:ss")
    return str.replace(" ", "T")
}

/**
 * Accepts a date alone, where 2020-01-31 gives midnight, or a date with a time such as
 * 2020-01-31T13:45:00.
 */
fun toLocalDateTime(dateTimeLocal: String) : LocalDateTime {
    return ISODateTimeFormat.localDateOptionalTimeParser().withLocale(Locale.ENGLISH).parseLocalDateTime(dateTimeLocal);
}
