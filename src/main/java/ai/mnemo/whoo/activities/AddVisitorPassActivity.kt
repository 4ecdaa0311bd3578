/*
 * Runs the form for creating a visitor pass: a name, start and end dates and times, a repeat rule,
 * single or multi use, and an all-day switch. Picker dialogs are opened from the date and time
 * views. The values shown come back through observers on the shared DataViewModel, which getData
 * registers and which also switch which layout sections are visible. The create button copies the
 * text on screen into the view model and opens the review screen. onDestroy clears the shared
 * values unless the activity is only being recreated.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.mnemo.whoo.dialoge.EndDateDialoge
import ai.mnemo.whoo.dialoge.EndTimeDialoge
import ai.mnemo.whoo.dialoge.StartDateDialoge
import ai.mnemo.whoo.dialoge.StartTimeDialoge
import ai.mnemo.whoo.helpers.DataViewModel
import ai.mnemo.whoo.helpers.convertDateToFormat

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.viewModel

class AddVisitorPassActivity : AppCompatActivity() {
    /**
     * Resolved through Koin, and the single source for the repeat, date and time values that the
     * getData observers copy into the views.
     */
    private val dataViewModel: DataViewModel by viewModel()
    private val ADD_TASK_REQUEST = 1
    lateinit var startTime : TextView
    lateinit var endTime : TextView
    lateinit var startDate : TextView
    lateinit var endDate : TextView
    lateinit var neverbtn : TextView
    lateinit var appUtils : AppUtils
    lateinit var switch : SwitchCompat
    /**
     * True after the single-use option is tapped and false after multi-use; getData reads it to
     * force the start and end layouts visible.
     */
    var onlyOnce: Boolean = false

    @SuppressLint("MissingInflatedId", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_visitor_pass)
        supportActionBar?.hide()

        appUtils = AppUtils.getInstance(this)
        appUtils.config

        // Runs before the lateinit views below are assigned. It only registers LiveData observers,
        // which deliver values once the activity is started, so the views are set by the time the
        // callbacks touch them.
        getData()

        // English month abbreviations in "MMM dd, yyyy" form. Every date view starts with today's
        // date until a date observer posts a non-empty value.
        val format = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
        val result: String = format.format(Date())

        val back = findViewById<TextView>(R.id.back_to_visitors)
         endTime = findViewById(R.id.button5)
        val createbtn = findViewById<Button>(R.id.create_pass_button)
        val Multi_use = findViewById<TextView>(R.id.multi_use)
        val onlyOne = findViewById<TextView>(R.id.onlyone)
         neverbtn = findViewById<TextView>(R.id.nevertext)
         switch = findViewById<SwitchCompat>(R.id.switch1)
        val repeats = findViewById<TextView>(R.id.repeats)
         startTime = findViewById(R.id.button4)
        val line = findViewById<View>(R.id.line21)

        startDate = findViewById(R.id.buttondate)
        endDate = findViewById(R.id.buttonEndDate)
        val editText = findViewById<EditText>(R.id.editTextTextPersonName)
        startDate.text = result
        endDate.text = result

        val tvbetdate = findViewById<TextView>(R.id.buttonEndDatebet)
        tvbetdate.text = result
        val tvbettime = findViewById<TextView>(R.id.button5bet)
        // Although its id suggests a time, button5bet is given the date here and later receives
        // the end date from the end-date observer.
        tvbettime.text = result

        val tvbetdatetrue = findViewById<TextView>(R.id.buttonEndDatebettrue)
        tvbetdatetrue.text = result
        val tvbettimetrue = findViewById<TextView>(R.id.button5bettrue)
        tvbettimetrue.text = result
        startTime.setOnClickListener {
            val p: DialogFragment = StartTimeDialoge()
            p.show(this.supportFragmentManager, "StartTime")
        }

        endTime.setOnClickListener {
            val p: DialogFragment = EndTimeDialoge()
            p.show(this.supportFragmentManager, "EndTime")
        }

        startDate.setOnClickListener {
            val p: DialogFragment = StartDateDialoge()
            p.show(this.supportFragmentManager, "StartDialoge")
        }
        endDate.setOnClickListener {
            val p: DialogFragment = EndDateDialoge()
            p.show(this.supportFragmentManager, "EndDialoge")
        }

        back.setOnClickListener {
            finish()
        }
        neverbtn.setOnClickListener {
            var screen = Intent(this, CustomActivity::class.java)
            startActivity(screen)
        }
        // Multi use shows the repeat row and its divider, records pass type false, then reruns
        // getData so the visible layout sections match the new mode.
        Multi_use.setOnClickListener {
            onlyOnce = false
                Multi_use.setBackground(
                    ContextCompat.getDrawable(this, R.drawable.btndark)
                )
                onlyOne.setBackground(
                    ContextCompat.getDrawable(this, R.drawable.btnlight)
                )
               repeats.visibility = View.VISIBLE
               neverbtn.visibility = View.VISIBLE
               line.visibility = View.VISIBLE
            dataViewModel.setPassType(false)

            getData() }

        // Single use hides the repeat controls. getData then shows the start and end layouts
        // whatever the repeat value is.
        onlyOne.setOnClickListener {
            onlyOnce = true
                Multi_use.setBackground(
                    ContextCompat.getDrawable(this, R.drawable.btnlight2)
                )
                onlyOne.setBackground(
                    ContextCompat.getDrawable(this, R.drawable.btndark2)
                )
                repeats.visibility = View.GONE
                neverbtn.visibility = View.GONE
                line.visibility = View.GONE
            dataViewModel.setPassType(true)
            getData()
        }

        // When checked, this hides both time pickers and records all day. The two unchecked
        // branches do the same thing: they show the pickers and clear all day. getData then
        // reapplies layout visibility using the new switch state.
        switch.setOnCheckedChangeListener { _, _ ->
            when {
                switch.isChecked -> {
                    endTime.visibility = View.GONE

                    startTime.visibility = View.GONE

                    dataViewModel.setAllDay(true)

                }
                !switch.isChecked && onlyOnce-> {
                    endTime.visibility = View.VISIBLE
                    startTime.visibility = View.VISIBLE
                    dataViewModel.setAllDay(false)

                }
                else -> {
                    endTime.visibility = View.VISIBLE
                    startTime.visibility = View.VISIBLE
                    dataViewModel.setAllDay(false)

                }
            }
            getData()
        }

        // Sends whatever text the views show, so an untouched date is still today's date. Each
        // setter gets a key string along with the value.
        createbtn.setOnClickListener {
            // hand the entered values to the view model before the review screen
            dataViewModel.setPassName("passName",editText.text.toString())
            dataViewModel.setDateStart("dateStart",startDate.text.toString())
            dataViewModel.setTimeStart("timeStart",startTime.text.toString())
            dataViewModel.setDateEnd("dateEnd", endDate.text.toString())
            dataViewModel.setTimeEnd("timeEnd", endTime.text.toString())
            dataViewModel.setRepeatValue("repeatValue",neverbtn.text.toString())
            navigateToReviewVisitorPass()
        }
        // These alternate views open pickers for the field each one displays. For example,
        // buttondatebet shows the start time and opens the start-time dialog, and button5bet shows
        // the end date and opens the end-date dialog.
        findViewById<TextView>(R.id.buttondatebet).setOnClickListener {
            val p: DialogFragment = StartTimeDialoge()
            p.show(this.supportFragmentManager, "StartTime")
        }
        findViewById<TextView>(R.id.button4bet).setOnClickListener {
            val p: DialogFragment = EndTimeDialoge()
            p.show(this.supportFragmentManager, "EndTime")
        }
        findViewById<TextView>(R.id.buttonEndDatebet).setOnClickListener {
            val p: DialogFragment = StartDateDialoge()
            p.show(this.supportFragmentManager, "StartDialoge")
        }
        findViewById<TextView>(R.id.button5bet).setOnClickListener {
            val p: DialogFragment = EndDateDialoge()
            p.show(this.supportFragmentManager, "EndDialoge")
        }
        findViewById<TextView>(R.id.buttonEndDatebettrue).setOnClickListener {
            val p: DialogFragment = StartDateDialoge()
            p.show(this.supportFragmentManager, "StartDialoge")
        }
        findViewById<TextView>(R.id.button5bettrue).setOnClickListener {
            val p: DialogFragment = EndDateDialoge()
            p.show(this.supportFragmentManager, "EndDialoge")
        }
        // Runs last, after the observers exist, so the defaults it posts reach the views. It only
        // acts when the launching intent carries "DELETEPRESSED" equal to "delete".
        deletePreferenceValues()
    }

    private fun deletePreferenceValues() {
        if (intent.getStringExtra("DELETEPRESSED") == "delete") {
            val btnsArray: ArrayList<Int> = ArrayList()
            // Resets the repeat to an empty string, which the repeat observer skips, and the
            // repeat list to "Never" with no selected buttons. Multi use is selected again.
            dataViewModel.setRepeat("")
            dataViewModel.setLongList("longLis","Never")
            dataViewModel.setBtns(btnsArray)
            dataViewModel.setPassType(false)
            dataViewModel.setStartTime("8:00 pm")
            dataViewModel.setEndTime("8:00 pm")
            // Dates are posted in "yyyy,M,d" form. The date observers pass this form through
            // convertDateToFormat before showing it.
            val date = SimpleDateFormat("yyyy,M,d", Locale.ENGLISH).format(Date())
            dataViewModel.setStartDate(date)
            dataViewModel.setEndDate(date)
        }
    }

    private fun navigateToReviewVisitorPass() {
        val screen = Intent(this, ReviewVisitorPassActivity::class.java)
        // If a review activity is already in the task, it is brought to the front instead of a new
        // one being stacked.
        screen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(screen)

    }

    @SuppressLint("SetTextI18n")
    private fun getData(){
        // A null or empty repeat value leaves every layout as it is. The checks run in order, so
        // the single-use blocks at the end override the repeat-based ones.
        dataViewModel.observeRepeat().observe(this){
            if (it != null && it.length > 0 ) {
                neverbtn.text = it
                Log.e("getData", "getData: $it", )
                // A repeating pass that is not all day shows the between and dates layouts. For
                // example, with a repeat value other than "Never", the switch off and multi use,
                // only betweenlayout and dateslayout are visible.
                if(it != "Never" && !switch.isChecked) {
                    findViewById<ConstraintLayout>(R.id.startlayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.endlayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.betweenlayout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.dateslayout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.dateslayouttrue).visibility = View.GONE
                }
                // "Never" with timed hours shows the plain start and end layouts.
                if(it == "Never" && !switch.isChecked)
                {
                    findViewById<ConstraintLayout>(R.id.startlayout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.endlayout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.betweenlayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.dateslayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.dateslayouttrue).visibility = View.GONE


                }
                // A repeating all-day pass shows only dateslayouttrue. "Never" with the switch
                // checked and multi use matches none of these blocks, so visibility stays as it
                // was.
                if(it !="Never" && switch.isChecked)
                {
                    findViewById<ConstraintLayout>(R.id.startlayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.endlayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.betweenlayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.dateslayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.dateslayouttrue).visibility = View.VISIBLE

                }
                // Single use always ends with the start and end layouts visible, whether or not
                // the switch is checked.
                if( !switch.isChecked && onlyOnce) {
                    findViewById<ConstraintLayout>(R.id.betweenlayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.dateslayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.dateslayouttrue).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.startlayout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.endlayout).visibility = View.VISIBLE
                }
                if(switch.isChecked && onlyOnce) {
                    findViewById<ConstraintLayout>(R.id.betweenlayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.dateslayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.dateslayouttrue).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.startlayout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.endlayout).visibility = View.VISIBLE
                }

            }
        }

        // Empty strings are ignored, which is how the blank values posted in onDestroy avoid
        // clearing the views. The converted text is written to all three start-date views.
        dataViewModel.observeStartDate().observe(this){
            if (it != "" && it != null)
            {
                val convertedTime = this.convertDateToFormat(it)
                startDate.text = convertedTime

                val tvbetdate = findViewById<TextView>(R.id.buttonEndDatebet)
                tvbetdate.text = convertedTime

                val tvbetdatetrue = findViewById<TextView>(R.id.buttonEndDatebettrue)
                tvbetdatetrue.text = convertedTime
        }}

        // Mirrors the start-date observer for the three end-date views.
        dataViewModel.observeEndDate().observe(this){
            if (it != "" && it != null)
            {
                val convertedTime = this.convertDateToFormat(it)
                endDate.text = convertedTime

                val tvbetdate = findViewById<TextView>(R.id.button5bet)
                tvbetdate.text = convertedTime


                val tvbetdatetrue = findViewById<TextView>(R.id.button5bettrue)
                tvbetdatetrue.text = convertedTime
            }
        }

        // Times are shown as posted, with no conversion, for example "8:00 pm" from the delete
        // path.
        dataViewModel.observeStartTime().observe(this){
            if (it != "" && it != null){
                startTime.text = it

                val tvbettime = findViewById<TextView>(R.id.buttondatebet)
                tvbettime.text = it
            }
        }
        // Writes the end time to endTime and to button4bet.
        dataViewModel.observeEndTime().observe(this){
            if (it != "" && it != null){
            endTime.text = it
                val tvbettime = findViewById<TextView>(R.id.button4bet)
                tvbettime.text = it}
        }
    }

    /**
     * Once the activity is left, pass type and all day go back to multi use and timed, so a later
     * visit does not start in the state from this one.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dataViewModel.setPassType(false)
        dataViewModel.setAllDay(false)
    }


    /**
     * Clears the shared values when the screen is destroyed, but not when it is recreated (as on
     * rotation), which keeps the form. The date and time observers skip empty strings, so the
     * views are not blanked by this reset.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isChangingConfigurations) return
        val btnsArray: ArrayList<Int> = ArrayList()
        dataViewModel.setRepeat("")
        dataViewModel.setStartDate("")
        dataViewModel.setEndDate("")
        dataViewModel.setEndTime("")
        dataViewModel.setStartTime("")
        // The repeat list values match the delete-path defaults in deletePreferenceValues, but
        // dates and times are blanked here rather than defaulted.
        dataViewModel.setLongList("longLis","Never")
        dataViewModel.setBtns(btnsArray)
        dataViewModel.setRepeatList(arrayListOf())
    }


}
