package ai.mnemo.whoo.model

import ai.whoo.lib.communication.Repeats
import ai.whoo.lib.communication.TypeOfPass
import org.joda.time.LocalDateTime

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
