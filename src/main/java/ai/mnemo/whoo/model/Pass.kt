package ai.mnemo.whoo.model

import ai.whoo.lib.communication.Repeats
import ai.whoo.lib.communication.TypeOfPass
import java.util.Locale
import org.joda.time.LocalDateTime
import org.joda.time.format.ISODateTimeFormat

/**
 * Generated equals and hashCode compare repeatsArray by reference, not by its elements.
 */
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
 * Keeps input order. An empty list gives an empty list. Each Pass2 shares its repeatsArray with
 * its source Pass.
 */
fun ArrayList<Pass>.toPass2s(): ArrayList<Pass2> {
    val pass2s = ArrayList<Pass2>()
    for (p in this) {
        pass2s.add(toPass2(p))
    }
    return pass2s
}

/**
 * A single unparsable date string throws, and no partial list is returned.
 */
fun ArrayList<Pass2>.toPasses(): ArrayList<Pass> {
    val passes = ArrayList<Pass>()
    for (p2 in this) {
        passes.add(toPass(p2))
    }
    return passes
}

private fun toPass2(pass:Pass): Pass2 {
    return Pass2(pass.passName, pass.passType, pass.code, toString(pass.startDateTimeLocal), toString(pass.endDateTimeLocal), pass.repeatsArray, pass.repeatsPretty, pass.allDay)
}

private fun toPass(pass2:Pass2): Pass {
    return Pass(pass2.passName, pass2.passType, pass2.code, toLocalDateTime(pass2.startDateTimeLocal), toLocalDateTime(pass2.endDateTimeLocal), pass2.repeatsArray, pass2.repeatsPretty, pass2.allDay)
}

// Formats as ISO local date-time without fractional seconds, e.g. 2020-01-31T13:45:00
private fun toString(dateTime: LocalDateTime): String {
    // Milliseconds are dropped, so 13:45:00.500 comes back as 13:45:00 after a round trip.
    val str = dateTime.toString("yyyy-MM-dd HH:mm:ss")
    return str.replace(" ", "T")
}

fun toLocalDateTime(dateTimeLocal: String) : LocalDateTime {
    // Accepts a bare date, read as midnight, as well as the T-separated form. Malformed text
    // throws IllegalArgumentException.
    return ISODateTimeFormat.localDateOptionalTimeParser().withLocale(Locale.ENGLISH).parseLocalDateTime(dateTimeLocal);
}
