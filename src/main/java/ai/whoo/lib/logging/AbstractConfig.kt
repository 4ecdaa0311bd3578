package ai.whoo.lib.logging

import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

/**
 * The receiver value is never read and only selects which parser is returned. Any text other than
 * "true", in any letter case, parses to false instead of failing.
 */
public fun Boolean.asParsable(): Parsable<Boolean> = object: Parsable<Boolean> {
    override fun parse(value: String): Boolean {
        return value.toBoolean()
    }
}
public fun LocalDateTime.asParsable(): Parsable<LocalDateTime> = object: Parsable<LocalDateTime> {
    override fun parse(value: String): LocalDateTime {
        // hh is a 12-hour clock read together with the a marker, so 01:30:00 PM parses to 13:30
        // and 12:00:00 AM to midnight.
        val time = LocalDateTime.parse(value, DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss a").withZoneUTC())
        return time;
    }
}
public fun DateTime.asParsable(): Parsable<DateTime> = object: Parsable<DateTime> {
    override fun parse(value: String): DateTime {
        // The text is read as UTC, not in the device zone.
        val time = DateTime.parse(value, DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss a").withZoneUTC())
        return  time;
    }
}
public fun Int.asParsable(): Parsable<Int> = object: Parsable<Int> {
    override fun parse(value: String): Int {
        // Text that is not a valid number throws NumberFormatException, and so do the Long and
        // Double parsers.
        return value.toInt()
    }
}
public fun Long.asParsable(): Parsable<Long> = object: Parsable<Long> {
    override fun parse(value: String): Long {
        return value.toLong()
    }
}
public fun Double.asParsable(): Parsable<Double> = object: Parsable<Double> {
    override fun parse(value: String): Double {
        return value.toDouble()
    }
}
public fun String.asParsable(): Parsable<String> = object: Parsable<String> {
    override fun parse(value: String): String {
        return value
    }

}
