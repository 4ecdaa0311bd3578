/*
 * Abstracts the time source so production and substitute clocks can be swapped.
 */
package ai.whoo.lib.extensions

import org.joda.time.DateTime
import org.joda.time.LocalDateTime

// inject as dependency
interface AbstractClock {
    fun getNow(): LocalDateTime
    fun getNowUTC(): DateTime
}
