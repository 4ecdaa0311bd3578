/*
 * Kotlin extension properties give the view model's values property syntax. They hold no state of
 * their own, so every read asks the view model again at that moment.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.helpers.DataViewModel

/**
 * The activities read and write DataViewModel's values as properties; each property goes through
 * the view model's own getter, setter or observed LiveData.
 */
var DataViewModel.repeat: String get() = observeRepeat().value ?: ""; set(value) = setRepeat(value)
/**
 * An observed LiveData that has never been set reads as "" or an empty list rather than null.
 * Assigning goes through the setter and never touches the LiveData directly.
 */
var DataViewModel.btns: List<Int> get() = observeBtns().value ?: listOf(); set(value) = setBtns(value)
var DataViewModel.passType: Boolean get() = getPassType(); set(value) = setPassType(value)
var DataViewModel.startTime: String get() = observeStartTime().value ?: ""; set(value) = setStartTime(value)
var DataViewModel.endTime: String get() = observeEndTime().value ?: ""; set(value) = setEndTime(value)
var DataViewModel.startDate: String get() = observeStartDate().value ?: ""; set(value) = setStartDate(value)
var DataViewModel.endDate: String get() = observeEndDate().value ?: ""; set(value) = setEndDate(value)
/**
 * The read-only ones have only a getter on the view model and add no fallback here.
 */
val DataViewModel.dateStart: String get() = getDateStart()
val DataViewModel.timeStart: String get() = getTimeStart()
val DataViewModel.dateEnd: String get() = getDateEnd()
val DataViewModel.timeEnd: String get() = getTimeEnd()
val DataViewModel.passName: String get() = getPassName()
val DataViewModel.allDay: Boolean get() = getAllDay()
val DataViewModel.longList: String get() = getLongList()
