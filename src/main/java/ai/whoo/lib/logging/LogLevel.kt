/*
 * Severities are ordered by rawValue, from debug 0 up to error 4. Logger compares these numbers
 * with its thresholds, and parse maps a numeric string back to its level or throws.
 */
package ai.whoo.lib.logging

import java.io.InvalidObjectException

enum class LogLevel(val rawValue: Int) : Parsable<LogLevel> {

    debug(0),
    info(1),
    warn(2),
    audit(3),
    error(4);

    override fun parse(value: String): LogLevel {
        val rawValue = Integer.parseInt(value)
        LogLevel.values().forEach {
            if (rawValue == it.rawValue) {
                return it
            }
        }
        throw InvalidObjectException("Value not supported: $value")
    }

}
