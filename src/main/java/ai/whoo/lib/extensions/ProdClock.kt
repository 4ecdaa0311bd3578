/*
 * Real clock: local time in the default zone, and the current instant in UTC.
 */
package ai.whoo.lib.extensions

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

class ProdClock: AbstractClock {

    override fun getNow(): LocalDateTime{
        return LocalDateTime.now()
    }

    override fun getNowUTC(): DateTime{
        return DateTime(DateTimeZone.UTC)
    }
}
