/*
 * Stored form of a pass, with start and end times kept as ISO local date-time strings that
 * toPasses parses back.
 */
package ai.mnemo.whoo.model

import ai.whoo.lib.communication.Repeats
import ai.whoo.lib.communication.TypeOfPass

data class StoredPass (
    var passName: String,
    var passType: TypeOfPass,
    var code : Long,
    var startDateTimeLocal: String,
    var endDateTimeLocal: String,
    var repeatsArray: Array<Repeats>,
    var repeatsPretty: String,
    var allDay : Boolean
)
