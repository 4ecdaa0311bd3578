/*
 * Exposes DataRepo to the UI as a ViewModel and passes each call straight through with no logic of
 * its own. The observe methods return the repository's own MutableLiveData objects. So every
 * holder of this ViewModel, and any other code sharing the same DataRepo, sees and can post to the
 * same streams. The get and set pairs for stored values reach TinyDB through DataRepo, while the
 * LiveData setters go through postValue.
 */
package ai.mnemo.whoo.helpers

import ai.mnemo.whoo.model.Pass
import ai.whoo.lib.communication.Repeats
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The repository is passed in, so ViewModels share state only when they are given the same
 * DataRepo instance.
 */
class DataViewModel(private val dataRepository: DataRepo) : ViewModel() {

    /**
     * Returns the mutable holder itself, so a caller can also call setValue or postValue on it and
     * bypass setRepeat.
     */
    fun observeRepeat(): MutableLiveData<String> {
        return dataRepository.getRepeats
    }

    fun setRepeat(repeats: String) {
        dataRepository.setRepeats(repeats)
    }

    fun observeRepeatList(): MutableLiveData<List<Repeats>> {
        return dataRepository.getRepeatsList
    }

    fun setRepeatList(repeats: List<Repeats>) {
        dataRepository.setRepeatsList(repeats)
    }

    fun getLongList(): String {
        return dataRepository.getLongList()
    }

    fun setLongList(key: String, value: String) {
        dataRepository.setLongList(key, value)
    }

    fun observeBtns(): MutableLiveData<List<Int>> {
        return dataRepository.getBtns
    }

    fun setBtns(repeats: List<Int>) {
        dataRepository.setBtns(repeats)
    }

    fun getPassType(): Boolean {
        return dataRepository.getPassTypes()
    }

    fun setPassType(pass: Boolean = false) {
        dataRepository.setPassType(pass)
    }

    fun getAllDay(): Boolean {
        return dataRepository.getAllDay()
    }

    /**
     * permission is forwarded as the allDay flag; a call with no argument stores false.
     */
    fun setAllDay(permission: Boolean = false) {
        dataRepository.setAllDay(permission)
    }

    fun getPassName(): String {
        return dataRepository.getPassName()
    }

    /**
     * key must be Constant.passName for getPassName to read this value back, since DataRepo writes
     * under whatever key it is given.
     */
    fun setPassName(key: String, value: String) {
        dataRepository.setPassName(key, value)
    }

    fun observeStartDate(): MutableLiveData<String> {
        return dataRepository.startDate
    }

    fun setStartDate(date: String) {
        dataRepository.setStartDate(date)
    }

    fun observeEndDate(): MutableLiveData<String> {
        return dataRepository.endDate
    }

    fun setEndDate(date: String) {
        dataRepository.setEndDate(date)
    }

    fun observeStartTime(): MutableLiveData<String> {
        return dataRepository.startTime
    }

    fun setStartTime(date: String) {
        dataRepository.setStartTime(date)
    }

    fun observeEndTime(): MutableLiveData<String> {
        return dataRepository.endTime
    }

    fun setEndTime(date: String) {
        dataRepository.setEndTime(date)
    }

    fun getDateStart(): String {
        return dataRepository.getDateStart()
    }

    fun setDateStart(key: String, value: String) {
        dataRepository.setDateStart(key, value)
    }

    fun getTimeStart(): String {
        return dataRepository.getTimeStart()
    }

    fun setTimeStart(key: String, value: String) {
        dataRepository.setTimeStart(key, value)
    }

    fun getDateEnd(): String {
        return dataRepository.getDateEnd()
    }

    fun setDateEnd(key: String, value: String) {
        dataRepository.setDateEnd(key, value)
    }

    fun getTimeEnd(): String {
        return dataRepository.getTimeEnd()
    }

    fun setTimeEnd(key: String, value: String) {
        dataRepository.setTimeEnd(key, value)
    }

    fun getRepeatValue(): String {
        return dataRepository.getRepeatValue()
    }

    fun setRepeatValue(key: String, value: String) {
        dataRepository.setRepeatValue(key, value)
    }

    fun observerItem(): MutableLiveData<Pass> {
        return dataRepository.getItems
    }

    /**
     * The value goes out through postValue, so if a Pass is sent twice in quick succession,
     * observers may get only the later one.
     */
    fun setItems(data: Pass) {
        dataRepository.setItems(data)
    }

}
