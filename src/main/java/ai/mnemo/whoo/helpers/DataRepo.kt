/*
 * Keeps two kinds of shared screen state: LiveData holders for passing picks (repeat text and
 * list, button ids, start and end dates and times, a selected Pass) and values stored in TinyDB
 * under keys from Constant. Writers call the set methods and observers watch the LiveData fields,
 * and DataViewModel forwards to these members one for one. postValue delivers on the main thread,
 * so the setters may run on any thread, but an observer sees only the last of several posts made
 * before the main thread runs.
 */
package ai.mnemo.whoo.helpers

import ai.mnemo.whoo.model.Pass
import ai.whoo.lib.communication.Repeats
import androidx.lifecycle.MutableLiveData

class DataRepo(private val sharedPreferences: TinyDB) {
    var getRepeats: MutableLiveData<String> = MutableLiveData()
    fun setRepeats(repeats: String) {
        getRepeats.postValue(repeats)
    }

    var getRepeatsList: MutableLiveData<List<Repeats>> = MutableLiveData()
    fun setRepeatsList(repeats: List<Repeats>) {
        getRepeatsList.postValue(repeats)
    }

    fun getLongList(): String {
        return sharedPreferences.getString(Constant.longLis)
    }

    /**
     * The key comes from the caller, not from Constant.longLis, so getLongList sees this value
     * only when the caller passes that same key; the same holds for every other setter below that
     * takes a key.
     */
    fun setLongList(key: String, value: String) {
        sharedPreferences.putString(key, value)
    }

    var getBtns: MutableLiveData<List<Int>> = MutableLiveData()
    fun setBtns(repeats: List<Int>) {
        getBtns.postValue(repeats)
    }

    fun getAllDay(): Boolean {
        return sharedPreferences.getBoolean(Constant.allDay, false)
    }

    /**
     * Despite the parameter name, the flag is stored under Constant.allDay and read back by
     * getAllDay, which passes false as the default.
     */
    fun setAllDay(isFirstRun: Boolean = false) {
        sharedPreferences.putBoolean(Constant.allDay, isFirstRun)
    }

    fun getPassTypes(): Boolean {
        return sharedPreferences.getBoolean(Constant.passTypes, false)
    }

    fun setPassType(pass: Boolean = false) {
        sharedPreferences.putBoolean(Constant.passTypes, pass)
    }

    fun getPassName(): String {
        return sharedPreferences.getString(Constant.passName)
    }

    fun setPassName(key: String, value: String) {
        sharedPreferences.putString(key, value)
    }

    var startDate: MutableLiveData<String> = MutableLiveData()
    var endDate: MutableLiveData<String> = MutableLiveData()
    var startTime: MutableLiveData<String> = MutableLiveData()
    var endTime: MutableLiveData<String> = MutableLiveData()
    fun setStartDate(date: String) {
        startDate.postValue(date)
    }

    fun setEndDate(date: String) {
        endDate.postValue(date)
    }

    fun setStartTime(date: String) {
        startTime.postValue(date)
    }

    fun setEndTime(date: String) {
        endTime.postValue(date)
    }

    fun getDateStart(): String {
        return sharedPreferences.getString(Constant.dateStart)
    }

    fun setDateStart(key: String, value: String) {
        sharedPreferences.putString(key, value)
    }

    fun getTimeStart(): String {
        return sharedPreferences.getString(Constant.timeStart)
    }

    fun setTimeStart(key: String, value: String) {
        sharedPreferences.putString(key, value)
    }

    fun getDateEnd(): String {
        return sharedPreferences.getString(Constant.dateEnd)
    }

    fun setDateEnd(key: String, value: String) {
        sharedPreferences.putString(key, value)
    }

    fun getTimeEnd(): String {
        return sharedPreferences.getString(Constant.timeEnd)
    }

    fun setTimeEnd(key: String, value: String) {
        sharedPreferences.putString(key, value)
    }

    fun getRepeatValue(): String {
        return sharedPreferences.getString(Constant.repeatValue)
    }

    fun setRepeatValue(key: String, value: String) {
        sharedPreferences.putString(key, value)
    }


    /**
     * Holds the Pass most recently posted by setItems; an observer that subscribes later still
     * receives it, because LiveData hands its current value to new observers.
     */
    var getItems: MutableLiveData<Pass> = MutableLiveData()
    fun setItems(data: Pass) {
        getItems.postValue(data)
    }
}
