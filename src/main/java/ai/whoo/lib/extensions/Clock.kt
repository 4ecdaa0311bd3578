/*
 * Gives static access to the current time through one shared clock, which starts as the real clock
 * and can be replaced from within the module.
 */
package ai.whoo.lib.extensions

import org.joda.time.DateTime
import org.joda.time.LocalDateTime

private var instance:AbstractClock = ProdClock()

// static class
class Clock{
    companion object {
        fun now(): LocalDateTime = instance.getNow()
        fun nowUTC(): DateTime = instance.getNowUTC()
        internal fun hook_setClock(clock: AbstractClock) {
            // The new clock serves every later caller in the process.
            instance = clock
        }
        fun beginingOfTime():LocalDateTime = LocalDateTime(0L)
        fun beginingOfTimeUTC():DateTime = DateTime(0L)
    }
}
