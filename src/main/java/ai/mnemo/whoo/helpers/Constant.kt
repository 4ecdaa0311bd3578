/*
 * Holds shared string constants: SimpleDateFormat patterns for the date helpers, a default time
 * text, a JSON file name, AM/PM markers, and the keys DataRepo uses in TinyDB.
 */
package ai.mnemo.whoo.helpers

object Constant {
    const val time = "yyyy.MM.dd HH:mm"
    /**
     * Both convertLongToTime and convertLongToTimeD format with this pattern, so changing it
     * changes both outputs.
     */
    const val dateFormat = "MMM,dd,yyyy"
    const val dateFormatTwo = "MMM dd, yyyy"
    const val timePreference = "8:00 pm"
    const val longLis = "longLis"
    const val fileName = "Passes.json"
    const val passName = "passName"
    const val dateStart = "dateStart"
    const val timeStart = "timeStart"
    const val dateEnd = "dateEnd"
    const val timeEnd = "timeEnd"
    const val repeatValue = "repeatValue"
    const val AM = "AM"
    const val PM = "PM"
    const val passTypes = "passTypes"
    const val allDay = "allDay"
}
