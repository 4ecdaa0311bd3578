/*
 * Bridges TimeSpan with Joda date-times, picks the earlier or later of two times, parses ISO-like
 * strings with zero to three fraction digits, and converts to SQL Timestamp.
 */
package ai.whoo.lib.extensions

import java.sql.Timestamp
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

// Extensions for LocalDateTime and TimeSpan
fun LocalDateTime.add(timeSpan: TimeSpan): LocalDateTime {
    // Sub-millisecond detail is dropped by integer division: TimeSpan(2, 1500) adds 2000 + 1 =
    // 2001 ms.
    return plus(org.joda.time.Duration.millis(timeSpan.seconds.toLong() * 1000L + timeSpan.microseconds.toLong() / 1000L))
}

fun LocalDateTime.subtract(timeSpan: TimeSpan): LocalDateTime {
    return minus(org.joda.time.Duration.millis(timeSpan.seconds.toLong() * 1000L + timeSpan.microseconds.toLong() / 1000L))
}

// Extensions for DateTime and TimeSpan
fun DateTime.add(timeSpan: TimeSpan): DateTime {
    return plus(org.joda.time.Duration.millis(timeSpan.seconds.toLong() * 1000L + timeSpan.microseconds.toLong()/1000L))
}

fun DateTime.subtract(timeSpan: TimeSpan): DateTime {
    return minus(org.joda.time.Duration.millis(timeSpan.seconds.toLong() * 1000L + timeSpan.microseconds.toLong() / 1000L))
}

fun max(lhs: LocalDateTime, rhs: LocalDateTime): LocalDateTime {
    // On a tie max returns rhs and min returns lhs.
    return if (lhs.compareTo(rhs) <= 0) rhs else lhs
}

fun min(lhs: LocalDateTime, rhs: LocalDateTime): LocalDateTime {
    return if (lhs.compareTo(rhs) > 0) rhs else lhs
}

fun max(lhs: DateTime, rhs: DateTime): DateTime {
    return if (lhs.compareTo(rhs) <= 0) rhs else lhs
}

fun min(lhs: DateTime, rhs: DateTime): DateTime {
    return if (lhs.compareTo(rhs) > 0) rhs else lhs
}

fun parseLocalDateTime(string: String): LocalDateTime {
    return LocalDateTime.parse(
        string, when (string.length) {
            23 -> DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
            22 -> DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SS")
            21 -> DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.S")
            else -> DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")
        }
    )
}

fun toTimestamp (dateTime: DateTime):Timestamp {
    val dateTimeString = dateTime.toString() // the pattern below expects a UTC DateTime
     // The literal Z discards the zone, leaving the UTC wall-clock time as a local value.
     val localDateDime = LocalDateTime.parse(dateTimeString, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))

    return toTimestamp(localDateDime)
}

fun toTimestamp(localDateTime: LocalDateTime):Timestamp {
    // from java timestamp
    var timeStampString = localDateTime.toString("yyyy-MM-dd HH:mm:ss.SSS")
    // The string is in the JDBC escape form that valueOf requires, and the Timestamp reads it in
    // the JVM's default zone.
    return Timestamp.valueOf(timeStampString)
}
