/*
 * A single-picker dialog that writes the start date to the activity-shared view model when the
 * fragment is destroyed. There is no confirm step, so the date shown at teardown is the one the
 * opening screen reads.
 */
package ai.mnemo.whoo.dialoge

import ai.mnemo.whoo.R
import ai.mnemo.whoo.helpers.DataViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StartDateDialoge : DialogFragment() {
    /**
     * Activity-scoped, so the screen that opened this dialog reads the start date.
     */
    private val dataViewModel: DataViewModel by sharedViewModel()
    /**
     * Set in onViewCreated; onDestroy depends on it having been assigned.
     */
    lateinit var datePicker: DatePicker

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.startdate_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        datePicker = view.findViewById<DatePicker>(R.id.datePicker)
    }

    /**
     * Any way the fragment ends stores the picker's current value, for example month index 11
     * stored as 12.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The stored form is "yyyy,M,d" with no zero padding; DatePicker counts months from 0.
        dataViewModel.setStartDate("${datePicker.year},${datePicker.month + 1},${datePicker.dayOfMonth}")
    }
}
