/*
 * Collects a start time in the same way: an hour wheel (1–12), a quarter-hour minute wheel and an
 * AM/PM wheel. When the fragment is destroyed, it writes the formatted result to the shared
 * DataViewModel through setStartTime. The wheels are bound in onViewCreated and the window is
 * sized in onStart, so onDestroy relies on them being set up already. For example, hour 9, minute
 * index 2 and PM produce "9:30 PM".
 */
package ai.mnemo.whoo.dialoge

import ai.mnemo.whoo.R
import ai.mnemo.whoo.helpers.DataViewModel
import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StartTimeDialoge : DialogFragment() {
    private val dataViewModel: DataViewModel by sharedViewModel()
    lateinit var hour: NumberPicker
    lateinit var minute: NumberPicker
    lateinit var timeFormat: NumberPicker
    /**
     * Display labels for timeFormat. Value 1 maps to "AM" and value 2 maps to "PM".
     */
    private var timeUnit: Array<String> = arrayOf("AM", "PM")
    lateinit var time: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.starttime_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hour = view.findViewById<NumberPicker>(R.id.hour)
        minute = view.findViewById<NumberPicker>(R.id.minute)
        timeFormat = view.findViewById<NumberPicker>(R.id.timeFormat)

        hour.wrapSelectorWheel = false
        hour.maxValue = 12
        hour.minValue = 1
        // Without wrapping, the hour range ends at 1 and 12, and the dialog opens at 8.
        hour.value = 8

        // Minute picker steps in quarter hours
        minute.setFormatter {
            Log.e("TAG", "onViewCreated: $it", )
            // Converts the stored index 0–3 into the label shown: index 2 shows "30".
            val value = 15 * it
            "$value"
        }

        minute.wrapSelectorWheel = false
        // Index 3 is the last stop, which is 45 minutes.
        minute.maxValue = 3
        minute.minValue = 0
        minute.value = 0

        timeFormat.wrapSelectorWheel = false
        timeFormat.minValue = 1
        timeFormat.maxValue = 2
        // Two labels match the two values allowed by min 1 and max 2.
        timeFormat.displayedValues = timeUnit
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timeFormat.value == 1) time = "AM"
        else time = "PM"
        // Multiplies the index by 15 and pads to two digits, so index 1 gives "15" and index 0
        // gives "00".
        val minute = String.format("%02d",minute.value*15)
        val time1 = "${hour.value}:${minute} ${time}"
        Log.e("onDestroy", "onDestroy: $time1", )
        dataViewModel.setStartTime(time1)
    }

    override fun onStart() {
        super.onStart()

        try {
            val metrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)

            val deviceHeight = metrics.heightPixels
            val deviceWidth = metrics.widthPixels

            // Sets the dialog width to 70% of the display width and lets the height wrap the
            // picker layout.
            dialog?.window!!.setLayout(
                (deviceWidth * 0.70).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog?.window?.decorView?.setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
        }
    }
}
