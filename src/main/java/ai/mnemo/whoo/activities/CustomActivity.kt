/*
 * Lets the user choose the weekdays a repeat applies to, keeping the selection only as the
 * visibility of check images: one per day, an "all" check and a never check (R.id.checked).
 * Tapping a day label runs a toggle that flips that day's check and keeps the other two checks
 * consistent. toPrettyLabelLong then turns the checks into the shown label and rebuilds
 * repeatlist, with toPrettyCommon handling the cases of no day, one day and seven days. On start,
 * setTextBtns restores the label and checks from DataViewModel. On leaving, onBack writes the
 * short label, the long label, the Repeats list and integer check codes back to DataViewModel.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.R
import ai.mnemo.whoo.helpers.DataViewModel
import ai.whoo.lib.communication.Repeats
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.viewModel

class CustomActivity : AppCompatActivity() {
    /**
     * The "all" check; the day handlers show it only when a tap completes the week and hide it
     * whenever a day is cleared.
     */
    lateinit var all: ImageView
    lateinit var labelDays: TextView
    /**
     * Integer check codes appended by checkVisibility and handed to setBtns: 0 for the never
     * check, 1 to 7 for Monday to Sunday, 8 for "all"; showBtns reads the same codes back.
     */
    private val list: MutableList<Int> = mutableListOf()
    /**
     * Repeats values collected by toPrettyLabelLong and toPrettyCommon; each toPrettyLabelLong
     * rebuilds it from the check images.
     */
    private val repeatlist: MutableList<Repeats> = mutableListOf()
    /**
     * The never check; it is the same view that the click handlers fetch again with
     * findViewById(R.id.checked).
     */
    lateinit var checkedBtn: ImageView
    lateinit var mondaybtn: ImageView
    lateinit var tuesdaybtn: ImageView
    lateinit var Wednesdaybtn: ImageView
    lateinit var Thursdaybtn: ImageView
    lateinit var Fridaybtn: ImageView
    lateinit var Saturdaybtn: ImageView
    lateinit var Sundaybtn: ImageView

    /**
     * Obtained lazily through Koin's viewModel delegate; it is the only channel through which this
     * screen reads its starting state and writes its result.
     */
    private val dataViewModel: DataViewModel by viewModel()
    /**
     * Views are looked up and listeners attached before setTextBtns runs, because setTextBtns and
     * its observer write to the check images through these lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_custom)
        supportActionBar?.hide()//hide action bar
        all = findViewById(R.id.checkedall)
        checkedBtn = findViewById(R.id.checked)
        mondaybtn = findViewById(R.id.mondaybtn)
        tuesdaybtn = findViewById(R.id.tuesdaybtn)
        Wednesdaybtn = findViewById(R.id.Wednesdaybtn)
        Thursdaybtn = findViewById(R.id.Thursdaybtn)
        Fridaybtn = findViewById(R.id.Fridaybtn)
        Saturdaybtn = findViewById(R.id.Saturdaybtn)
        Sundaybtn = findViewById(R.id.Sundaybtn)
        repeatlist.clear()
        val all_txt: TextView = findViewById(R.id.all)
        val never_txt: TextView = findViewById(R.id.never)
        labelDays = findViewById(R.id.custom_lbl)

        val back: TextView = findViewById(R.id.backButtn)
        back.setOnClickListener {
            onBack()
        }



        // "Never" clears every day and the "all" check and shows only the never check, so
        // toPrettyLabelLong counts zero days and yields "Never", with repeatlist holding only
        // Repeats.never.
        never_txt.setOnClickListener {
            all.visibility = View.GONE
            findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE
            mondaybtn.visibility = View.GONE
            tuesdaybtn.visibility = View.GONE
            Wednesdaybtn.visibility = View.GONE
            Thursdaybtn.visibility = View.GONE
            Fridaybtn.visibility = View.GONE
            Saturdaybtn.visibility = View.GONE
            Sundaybtn.visibility = View.GONE
            labelDays.text = toPrettyLabelLong()

        }

        // Selecting all shows the seven day checks and "all" and hides the never check; with seven
        // days counted the label becomes "Daily" and repeatlist holds only Repeats.daily.
        all_txt.setOnClickListener {
            all.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.checked).visibility = View.GONE
            mondaybtn.visibility = View.VISIBLE
            tuesdaybtn.visibility = View.VISIBLE
            Wednesdaybtn.visibility = View.VISIBLE
            Thursdaybtn.visibility = View.VISIBLE
            Fridaybtn.visibility = View.VISIBLE
            Saturdaybtn.visibility = View.VISIBLE
            Sundaybtn.visibility = View.VISIBLE
            labelDays.text = toPrettyLabelLong()
        }

        val monday: TextView = findViewById(R.id.monday)
        monday.setOnClickListener {
            // Toggles Monday's check while keeping the others consistent. If Monday is the only
            // day, clearing it leaves nothing, so the never check appears. If Monday is on with
            // other days, it is cleared along with "all", since the week is no longer full. If
            // Monday is off and the other six are on, turning it on completes the week, so "all"
            // appears too. Any other case turns Monday on and hides the never check.
            if (mondaybtn.visibility == View.VISIBLE && tuesdaybtn.visibility == View.GONE && Wednesdaybtn.visibility == View.GONE && Thursdaybtn.visibility == View.GONE && Fridaybtn.visibility == View.GONE && Saturdaybtn.visibility == View.GONE && Sundaybtn.visibility == View.GONE) {
                mondaybtn.visibility = View.GONE
                all.visibility = View.GONE
                findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE

            } else if (mondaybtn.visibility == View.VISIBLE) {
                mondaybtn.visibility = View.GONE
                all.visibility = View.GONE
            } else if (mondaybtn.visibility == View.GONE && tuesdaybtn.visibility == View.VISIBLE && Wednesdaybtn.visibility == View.VISIBLE && Thursdaybtn.visibility == View.VISIBLE && Fridaybtn.visibility == View.VISIBLE && Saturdaybtn.visibility == View.VISIBLE && Sundaybtn.visibility == View.VISIBLE) {
                mondaybtn.visibility = View.VISIBLE
                all.visibility = View.VISIBLE
            } else if (mondaybtn.visibility == View.GONE && tuesdaybtn.visibility == View.VISIBLE || Wednesdaybtn.visibility == View.VISIBLE || Thursdaybtn.visibility == View.VISIBLE || Fridaybtn.visibility == View.VISIBLE || Saturdaybtn.visibility == View.VISIBLE || Sundaybtn.visibility == View.VISIBLE) {
                mondaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            } else {
                mondaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            }
            // Recomputing here also rebuilds repeatlist, so it matches the checks after each tap.
            var st = toPrettyLabelLong()
            Log.e("toPrettyLabelLong", "onCreate: $st")
            labelDays.text = st

        }

        val tuesday: TextView = findViewById(R.id.tuesday)
        // Same four-way toggle as Monday's label, applied to Tuesday's check; the "GAT" logs mark
        // which branch ran.
        tuesday.setOnClickListener {
            if (mondaybtn.visibility == View.GONE && tuesdaybtn.visibility == View.VISIBLE && Wednesdaybtn.visibility == View.GONE && Thursdaybtn.visibility == View.GONE && Fridaybtn.visibility == View.GONE && Saturdaybtn.visibility == View.GONE && Sundaybtn.visibility == View.GONE) {
                tuesdaybtn.visibility = View.GONE
                all.visibility = View.GONE
                findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE
                Log.e("GAT", "onCreate 1" )
            } else if (tuesdaybtn.visibility == View.VISIBLE) {
                tuesdaybtn.visibility = View.GONE
                all.visibility = View.GONE
                Log.e("GAT", "onCreate 2" )
            } else if (mondaybtn.visibility == View.VISIBLE && tuesdaybtn.visibility == View.GONE && Wednesdaybtn.visibility == View.VISIBLE && Thursdaybtn.visibility == View.VISIBLE && Fridaybtn.visibility == View.VISIBLE && Saturdaybtn.visibility == View.VISIBLE && Sundaybtn.visibility == View.VISIBLE) {
                tuesdaybtn.visibility = View.VISIBLE
                all.visibility = View.VISIBLE
                Log.e("GAT", "onCreate 3" )
            } else if (tuesdaybtn.visibility == View.GONE && mondaybtn.visibility == View.VISIBLE || Wednesdaybtn.visibility == View.VISIBLE || Thursdaybtn.visibility == View.VISIBLE || Fridaybtn.visibility == View.VISIBLE || Saturdaybtn.visibility == View.VISIBLE || Sundaybtn.visibility == View.VISIBLE) {
                tuesdaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            } else {
                tuesdaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE
                Log.e("GAT", "onCreate 4" )
            }
            labelDays.text = toPrettyLabelLong()

        }

        val Wednesday: TextView = findViewById(R.id.Wednesday)
        // Same toggle for Wednesday: clearing the only day shows the never check, clearing one of
        // several hides "all", and completing the week shows "all".
        Wednesday.setOnClickListener {
            if (mondaybtn.visibility == View.GONE && tuesdaybtn.visibility == View.GONE && Wednesdaybtn.visibility == View.VISIBLE && Thursdaybtn.visibility == View.GONE && Fridaybtn.visibility == View.GONE && Saturdaybtn.visibility == View.GONE && Sundaybtn.visibility == View.GONE) {
                Wednesdaybtn.visibility = View.GONE
                all.visibility = View.GONE
                findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE

            } else if (Wednesdaybtn.visibility == View.VISIBLE) {
                Wednesdaybtn.visibility = View.GONE
                all.visibility = View.GONE
            } else if (mondaybtn.visibility == View.VISIBLE && tuesdaybtn.visibility == View.VISIBLE && Wednesdaybtn.visibility == View.GONE && Thursdaybtn.visibility == View.VISIBLE && Fridaybtn.visibility == View.VISIBLE && Saturdaybtn.visibility == View.VISIBLE && Sundaybtn.visibility == View.VISIBLE) {
                Wednesdaybtn.visibility = View.VISIBLE
                all.visibility = View.VISIBLE

            } else if (Wednesdaybtn.visibility == View.GONE && mondaybtn.visibility == View.VISIBLE || tuesdaybtn.visibility == View.VISIBLE || Thursdaybtn.visibility == View.VISIBLE || Fridaybtn.visibility == View.VISIBLE || Saturdaybtn.visibility == View.VISIBLE || Sundaybtn.visibility == View.VISIBLE) {
                Wednesdaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            } else {
                Wednesdaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            }

            labelDays.text = toPrettyLabelLong()
        }

        val Thursday: TextView = findViewById(R.id.Thursday)
        // Same toggle for Thursday; the fourth condition mixes && and || as in Monday's handler,
        // and its body matches the else.
        Thursday.setOnClickListener {
            if (mondaybtn.visibility == View.GONE && tuesdaybtn.visibility == View.GONE && Wednesdaybtn.visibility == View.GONE && Thursdaybtn.visibility == View.VISIBLE && Fridaybtn.visibility == View.GONE && Saturdaybtn.visibility == View.GONE && Sundaybtn.visibility == View.GONE) {
                Thursdaybtn.visibility = View.GONE
                all.visibility = View.GONE
                findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE

            } else if (Thursdaybtn.visibility == View.VISIBLE) {
                Thursdaybtn.visibility = View.GONE
                all.visibility = View.GONE
            } else if (mondaybtn.visibility == View.VISIBLE && tuesdaybtn.visibility == View.VISIBLE && Wednesdaybtn.visibility == View.VISIBLE && Thursdaybtn.visibility == View.GONE && Fridaybtn.visibility == View.VISIBLE && Saturdaybtn.visibility == View.VISIBLE && Sundaybtn.visibility == View.VISIBLE) {
                Thursdaybtn.visibility = View.VISIBLE
                all.visibility = View.VISIBLE
            } else if (Thursdaybtn.visibility == View.GONE && mondaybtn.visibility == View.VISIBLE || tuesdaybtn.visibility == View.VISIBLE || Wednesdaybtn.visibility == View.VISIBLE || Fridaybtn.visibility == View.VISIBLE || Saturdaybtn.visibility == View.VISIBLE || Sundaybtn.visibility == View.VISIBLE) {
                Thursdaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            } else {
                Thursdaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            }

            labelDays.text = toPrettyLabelLong()

        }

        val Friday: TextView = findViewById(R.id.Friday)
        // Same toggle for Friday's check.
        Friday.setOnClickListener {
            if (mondaybtn.visibility == View.GONE && tuesdaybtn.visibility == View.GONE && Wednesdaybtn.visibility == View.GONE && Thursdaybtn.visibility == View.GONE && Fridaybtn.visibility == View.VISIBLE && Saturdaybtn.visibility == View.GONE && Sundaybtn.visibility == View.GONE) {
                Fridaybtn.visibility = View.GONE
                all.visibility = View.GONE
                findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE
            } else if (Fridaybtn.visibility == View.VISIBLE) {
                Fridaybtn.visibility = View.GONE
                all.visibility = View.GONE
            } else if (mondaybtn.visibility == View.VISIBLE && tuesdaybtn.visibility == View.VISIBLE && Wednesdaybtn.visibility == View.VISIBLE && Thursdaybtn.visibility == View.VISIBLE && Fridaybtn.visibility == View.GONE && Saturdaybtn.visibility == View.VISIBLE && Sundaybtn.visibility == View.VISIBLE) {
                Fridaybtn.visibility = View.VISIBLE
                all.visibility = View.VISIBLE
            } else if (Fridaybtn.visibility == View.GONE && mondaybtn.visibility == View.VISIBLE || tuesdaybtn.visibility == View.VISIBLE || Wednesdaybtn.visibility == View.VISIBLE || Thursdaybtn.visibility == View.VISIBLE || Saturdaybtn.visibility == View.VISIBLE || Sundaybtn.visibility == View.VISIBLE) {
                Fridaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE
            } else {
                Fridaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            }

            labelDays.text = toPrettyLabelLong()

        }

        val Saturday: TextView = findViewById(R.id.Saturday)
        // Same toggle for Saturday's check.
        Saturday.setOnClickListener {
            if (mondaybtn.visibility == View.GONE && tuesdaybtn.visibility == View.GONE && Wednesdaybtn.visibility == View.GONE && Thursdaybtn.visibility == View.GONE && Fridaybtn.visibility == View.GONE && Saturdaybtn.visibility == View.VISIBLE && Sundaybtn.visibility == View.GONE) {
                Saturdaybtn.visibility = View.GONE
                all.visibility = View.GONE
                findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE
            } else if (Saturdaybtn.visibility == View.VISIBLE) {
                Saturdaybtn.visibility = View.GONE
                all.visibility = View.GONE
            } else if (mondaybtn.visibility == View.VISIBLE && tuesdaybtn.visibility == View.VISIBLE && Wednesdaybtn.visibility == View.VISIBLE && Thursdaybtn.visibility == View.VISIBLE && Fridaybtn.visibility == View.VISIBLE && Saturdaybtn.visibility == View.GONE && Sundaybtn.visibility == View.VISIBLE) {
                Saturdaybtn.visibility = View.VISIBLE
                all.visibility = View.VISIBLE
            } else if (Saturdaybtn.visibility == View.GONE && mondaybtn.visibility == View.VISIBLE || tuesdaybtn.visibility == View.VISIBLE || Wednesdaybtn.visibility == View.VISIBLE || Thursdaybtn.visibility == View.VISIBLE || Fridaybtn.visibility == View.VISIBLE || Sundaybtn.visibility == View.VISIBLE) {
                Saturdaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            } else {
                Saturdaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE

            }

            labelDays.text = toPrettyLabelLong()

        }

        val Sunday: TextView = findViewById(R.id.Sunday)
        // Same toggle for Sunday's check, written with three explicit cases and a final else.
        Sunday.setOnClickListener {
            if (mondaybtn.visibility == View.GONE && tuesdaybtn.visibility == View.GONE && Wednesdaybtn.visibility == View.GONE && Thursdaybtn.visibility == View.GONE && Fridaybtn.visibility == View.GONE && Saturdaybtn.visibility == View.GONE && Sundaybtn.visibility == View.VISIBLE) {
                Sundaybtn.visibility = View.GONE
                all.visibility = View.GONE
                findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE
                Log.e("custom", "if 1: ", )
            } else if (Sundaybtn.visibility == View.VISIBLE) {
                Sundaybtn.visibility = View.GONE
                all.visibility = View.GONE
            Log.e("custom", "if 2: ", )
            } else if (mondaybtn.visibility == View.VISIBLE && tuesdaybtn.visibility == View.VISIBLE && Wednesdaybtn.visibility == View.VISIBLE && Thursdaybtn.visibility == View.VISIBLE && Fridaybtn.visibility == View.VISIBLE && Saturdaybtn.visibility == View.VISIBLE && Sundaybtn.visibility == View.GONE) {
                Sundaybtn.visibility = View.VISIBLE
                all.visibility = View.VISIBLE
                Log.e("custom", "if 3: ", )
            } else {
                // Reached whenever Sunday is off and the other six are not all on. For example,
                // with only Tuesday on, Sunday turns on, the never check hides, and the label
                // becomes "Tue, Sun".
                Sundaybtn.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.checked).visibility = View.GONE
                Log.e("custom", "if 4: ", )
            }


            labelDays.text = toPrettyLabelLong()

        }


        // Runs last, so the restored label and checks overwrite whatever the layout starts with.
        setTextBtns()

    }

    private fun setTextBtns() {
        Log.e("onDestroy", "on set: ${dataViewModel.getLongList()}", )

        // Starts the label from the stored long label, or "Custom" when the stored one is empty;
        // the observer below restores the checks separately.
        if (dataViewModel.getLongList() == "") {
            labelDays.text = "Custom"
        } else {
            labelDays.text = dataViewModel.getLongList()
        }
        // Observed with this activity as lifecycle owner, so it receives the current codes once
        // started and again on later changes. A null or empty list leaves the checks as they are.
        dataViewModel.observeBtns().observe(this, Observer { SelectedDaysBtns ->
            if (!SelectedDaysBtns.isNullOrEmpty()) {
                Log.e("setTextBtns", "setTextBtns: ")
                checkedBtn.visibility = View.GONE


                // showBtns only ever shows checks, so checks for absent codes keep their prior
                // visibility. For example, [1, 3] shows Monday and Wednesday, and [0] shows the
                // never check again right after it was hidden above.
                SelectedDaysBtns.forEachIndexed { index, item ->
                    showBtns(item)


                    Log.e("setTextBtns", "setTextBtns: $index $item")

                }

            }
        })


    }

    private fun backVisitorPass() {
        startActivity(Intent(this, AddVisitorPassActivity::class.java))
    }

    /**
     * System back goes through the same onBack as the on-screen back text, so the selection is
     * saved either way.
     */
    override fun onBackPressed() {
        onBack()
    }

    /**
     * The parent's back handling runs first; the saving steps follow within the same call and
     * still read the check images as the user left them.
     */
    private fun onBack() {
        super.onBackPressed()
        // Stores the short label, such as "M, Th", or the common label "Never", "Daily" or
        // "Mondays".
        dataViewModel.setRepeat(toPrettyLabelShort())
        // Stores the long label of the checks (as shown after any tap); this also rebuilds
        // repeatlist. setTextBtns reads this value back through getLongList.
        dataViewModel.setLongList("longLis", toPrettyLabelLong())
        // Holds [never] for no days, [daily] for all seven, and otherwise the selected day values
        // in Monday-to-Sunday order.
        dataViewModel.setRepeatList(repeatlist)
        checkVisibility()
    }

    /**
     * Shows the check for one code from checkVisibility's numbering and hides nothing.
     */
    private fun showBtns(position: Int) {

        if (position == 0) {
            checkedBtn.visibility = View.VISIBLE
        }
        // Code 8 touches only the "all" check. Code 0 also reaches the else branch but matches
        // none of 1 to 7, so it shows only the never check set above.
        if (position == 8) {
            all.visibility = View.VISIBLE
        } else {
            if (position == 1) {
                mondaybtn.visibility = View.VISIBLE
            }
            if (position == 2) {
                tuesdaybtn.visibility = View.VISIBLE
            }
            if (position == 3) {
                Wednesdaybtn.visibility = View.VISIBLE
            }
            if (position == 4) {
                Thursdaybtn.visibility = View.VISIBLE
            }
            if (position == 5) {
                Fridaybtn.visibility = View.VISIBLE
            }
            if (position == 6) {
                Saturdaybtn.visibility = View.VISIBLE
            }
            if (position == 7) {
                Sundaybtn.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Turns the current checks into codes and appends them to list before sending it through
     * setBtns. For example, the never check with no days gives [0], and Monday plus Wednesday
     * gives [1, 3].
     */
    private fun checkVisibility() {


        if (checkedBtn.visibility == View.VISIBLE) {
            list.add(0)
        }
        // When "all" is visible every day is too, so 8 is recorded with the seven day codes,
        // [8, 1, 2, 3, 4, 5, 6, 7], and showBtns restores the days as well.
        if (all.visibility == View.VISIBLE) {

            list.addAll(listOf(8, 1, 2, 3, 4, 5, 6, 7))
        } else {
            if (mondaybtn.visibility == View.VISIBLE) {
                list.add(1)
            }
            if (tuesdaybtn.visibility == View.VISIBLE) {
                list.add(2)
            }
            if (Wednesdaybtn.visibility == View.VISIBLE) {
                list.add(3)
            }
            if (Thursdaybtn.visibility == View.VISIBLE) {
                list.add(4)
            }
            if (Fridaybtn.visibility == View.VISIBLE) {
                list.add(5)
            }
            if (Saturdaybtn.visibility == View.VISIBLE) {
                list.add(6)
            }
            if (Sundaybtn.visibility == View.VISIBLE) {
                list.add(7)
            }
        }


        // list is appended to here, never cleared, so the codes passed are whatever has
        // accumulated in this instance.
        dataViewModel.setBtns(list)
    }

    /**
     * Prefers toPrettyCommon's "Never", "Daily" or plural day name, and otherwise joins the short
     * day abbreviations. Like toPrettyCommon, it may add Repeats.never or Repeats.daily to
     * repeatlist.
     */
    fun toPrettyLabelShort(): String {
        var main = toPrettyCommon()

        if (main.isNotEmpty()) return main

        if (mondaybtn.visibility == View.VISIBLE) {
            main += "M, "
        }
        if (tuesdaybtn.visibility == View.VISIBLE) {
            main += "Tu, "
        }
        if (Wednesdaybtn.visibility == View.VISIBLE) {
            main += "W, "
        }
        if (Thursdaybtn.visibility == View.VISIBLE) {
            main += "Th, "
        }
        if (Fridaybtn.visibility == View.VISIBLE) {
            main += "F, "
        }
        if (Saturdaybtn.visibility == View.VISIBLE) {
            main += "Sa, "
        }
        if (Sundaybtn.visibility == View.VISIBLE) {
            main += "Su, "
        }
        // Drops the trailing ", " after the last abbreviation, so "M, Th, " becomes "M, Th". It is
        // only reached with two to six days, so main is never empty here.
        return main.dropLast(2)
    }

    /**
     * Label shown on screen, such as "Mon, Wed". It also records each selected day in repeatlist,
     * which it rebuilds.
     */
    fun toPrettyLabelLong(): String {
        // Cleared first so the list reflects only the current checks; toPrettyCommon then adds
        // never or daily itself when there are no days or seven days.
        repeatlist.clear()
        val common = toPrettyCommon()
        // For "Never" and "Daily", the list already holds its single entry from toPrettyCommon, so
        // no day values are added.
        if (common == "Never" || common == "Daily") return common
        var main = ""

        if (mondaybtn.visibility == View.VISIBLE) {
            main += "Mon, "
            if (!repeatlist.contains(Repeats.M)) {
                repeatlist.add(Repeats.M)

            }

        }
        if (tuesdaybtn.visibility == View.VISIBLE) {
            main += "Tue, "
            if (!repeatlist.contains(Repeats.T)) {
                repeatlist.add(Repeats.T)

            }
        }
        if (Wednesdaybtn.visibility == View.VISIBLE) {
            main += "Wed, "
            if (!repeatlist.contains(Repeats.W)) {
                repeatlist.add(Repeats.W)

            }
        }
        if (Thursdaybtn.visibility == View.VISIBLE) {
            main += "Thu, "
            if (!repeatlist.contains(Repeats.H)) {
                repeatlist.add(Repeats.H)

            }
        }
        if (Fridaybtn.visibility == View.VISIBLE) {
            main += "Fri, "
            if (!repeatlist.contains(Repeats.F)) {
                repeatlist.add(Repeats.F)

            }
        }
        if (Saturdaybtn.visibility == View.VISIBLE) {
            main += "Sat, "
            if (!repeatlist.contains(Repeats.S)) {
                repeatlist.add(Repeats.S)

            }
        }
        if (Sundaybtn.visibility == View.VISIBLE) {
            main += "Sun, "
            if (!repeatlist.contains(Repeats.D)) {
                repeatlist.add(Repeats.D)

            }
        }
        // With one day, common holds the plural name, so the result is "Mondays" rather than "Mon"
        // while repeatlist still gets Repeats.M. With two to six days, common is empty and the
        // joined names lose their trailing ", ", giving for example "Mon, Wed".
        return common.ifEmpty { main.dropLast(2) }
    }

    /**
     * Counts the visible day checks, ignoring the "all" and never checks, and names three cases
     * with a common label. Any other count returns an empty string so callers build their own
     * list.
     */
    private fun toPrettyCommon(): String {
        var count = if (mondaybtn.visibility == View.VISIBLE) 1 else 0
        if (tuesdaybtn.visibility == View.VISIBLE) {
            count++
        }
        if (Wednesdaybtn.visibility == View.VISIBLE) {
            count++
        }
        if (Thursdaybtn.visibility == View.VISIBLE) {
            count++
        }
        if (Fridaybtn.visibility == View.VISIBLE) {
            count++
        }
        if (Saturdaybtn.visibility == View.VISIBLE) {
            count++
        }
        if (Sundaybtn.visibility == View.VISIBLE) {
            count++
        }

        Log.e("toPrettyCommon", "toPrettyCommon: $count")

        // No days: adds Repeats.never once, guarded against duplicates, and returns "Never".
        if (count == 0) //Never
        {
            if (!repeatlist.contains(Repeats.never)) {
                repeatlist.add(Repeats.never)

            }
            return "Never"


        }

        // All seven days: adds Repeats.daily once and returns "Daily".
        if (count == 7)//daily
        {
            if (!repeatlist.contains(Repeats.daily)) {
                repeatlist.add(Repeats.daily)

            }
            return "Daily"

        }

        // Exactly one day: returns its plural name without touching repeatlist; toPrettyLabelLong
        // adds that day's value itself.
        if (count == 1) {
            if (mondaybtn.visibility == View.VISIBLE) {
                return "Mondays"
            }
            if (tuesdaybtn.visibility == View.VISIBLE) {
                return "Tuesdays"
            }
            if (Wednesdaybtn.visibility == View.VISIBLE) {
                return "Wednesdays"
            }
            if (Thursdaybtn.visibility == View.VISIBLE) {
                return "Thursdays"
            }
            if (Fridaybtn.visibility == View.VISIBLE) {
                return "Fridays"
            }
            if (Saturdaybtn.visibility == View.VISIBLE) {
                return "Saturdays"
            }
            if (Sundaybtn.visibility == View.VISIBLE) {
                return "Sundays"
            }
        }

        // Two to six days, which the callers spell out day by day.
        return ""
    }
}
