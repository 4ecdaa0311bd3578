/*
 * Shows the details of one stored pass and lets the user delete it from local storage. onCreate
 * observes the item exposed by the shared DataViewModel, copies its fields into the activity's
 * properties, formats the start and end LocalDateTime values into date and time strings, and then
 * calls setData to fill the labels. The delete button reads Passes.json from internal storage,
 * removes the entry whose name matches the shown pass, writes the list back through savePass and
 * create, and closes the screen. The name field is the only key the delete path matches on, so the
 * observer must have set it before a deletion can find an entry.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.R
import ai.mnemo.whoo.helpers.DataViewModel
import ai.mnemo.whoo.model.Pass
import ai.mnemo.whoo.model.StoredPass
import ai.mnemo.whoo.model.toPasses
import ai.mnemo.whoo.model.toStoredPasses
import ai.whoo.lib.communication.TypeOfPass
import ai.whoo.lib.extensions.Clock
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import androidx.appcompat.app.AppCompatActivity
import org.joda.time.LocalDateTime
import org.koin.androidx.viewmodel.ext.android.viewModel

class ListItemActivity : AppCompatActivity() {
    private val dataViewModel:DataViewModel by viewModel()
    var name = ""
    /**
     * True means a one-time pass and false a multi-use pass; setData picks its layout branch
     * partly from this flag.
     */
    var passType = false
    var code: Long = 0
    var repeatsPretty = ""
    var startTime = ""
    var endTime = ""
    var startDate = ""
    var endDate = ""
    var allDay = false
    /**
     * Both hold the current time until the observer replaces them with the pass's start and end
     * times.
     */
    var dateone: LocalDateTime = Clock.now()!!
    var dattwo: LocalDateTime = Clock.now()!!
    var passList: ArrayList<Pass> = ArrayList()
    var resultList: ArrayList<Pass> = ArrayList()
    /**
     * Index in passList of the pass to remove, or -1 while no name has matched.
     */
    var delIndex = -1




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_item)
        supportActionBar?.hide()
        val back = findViewById<TextView>(R.id.back_to_add_visitor)
        back.setOnClickListener {
            super.onBackPressed()
        }
        // The observer can fire more than once; each non-null item overwrites every field and
        // redraws the labels, and a null item is ignored.
        dataViewModel.observerItem().observe(this){
            it?.let {
                name = it.passName
                allDay = it.allDay
                repeatsPretty = it.repeatsPretty
                dateone = it.startDateTimeLocal
                dattwo = it.endDateTimeLocal
                code = it.code
                Log.e("onCreate", "code: $name $code $passType $repeatsPretty $dateone $dattwo")
                // Pass types other than these two leave passType at its previous value.
                if (it.passType == TypeOfPass.MultiUse) {
                    passType = false
                } else if (it.passType == TypeOfPass.OneTimeUse) {
                    passType = true
                }
                Log.e("onCreate", "onCreate: 1 $dateone  2 $dattwo")
                Log.e("passType", "onCreate: 1 ${it.passType}")
                // The four strings are computed once here, so setData only concatenates them.
                startDate = convertLongToDate(dateone)
                endDate = convertLongToDate(dattwo)
                startTime = convertLongToTime(dateone)
                endTime = convertLongToTime(dattwo)
                Log.e(
                    "onCreate",
                    "onCreate: 1 -)$startDate 2 -)$endDate 3 -)$startTime 4 -)$endTime"
                )
                setData()
            }
        }

        val delete = findViewById<Button>(R.id.delete_pass_button)
        // Deletion runs synchronously before onBackPressed, so the file write has finished when
        // the screen closes.
        delete.setOnClickListener {
            checkForAvailablePasses()
            super.onBackPressed()
        }


    }


    private fun checkForAvailablePasses() {

        val file = "Passes.json"
        // Without the file there is nothing to delete, and the button just closes the screen.
        if (isFilePresent(this, file)) {
            val currentTimeMillis = System.currentTimeMillis()
            val jsonString: String? = read(this, file)
            val gson = Gson()

            // The file holds StoredPass records. They are converted to Pass here and back to
            // StoredPass in savePass, so both conversions must stay in step.
            val jsonObjList: ArrayList<Pass> = (gson.fromJson<ArrayList<StoredPass>>(
                jsonString,
                object : TypeToken<ArrayList<StoredPass?>?>() {}.type
            ) ?: arrayListOf()).toPasses()
            passList = jsonObjList

            // Every pass whose name equals the shown name updates delIndex, so when names repeat
            // the last match is the one removed, and only one entry goes per press.
            for ((index, i) in passList.withIndex()) {
                if (i.passName.equals(name)) {
                    delIndex = index

                }
            }
            // Removing after the loop keeps the indices stable while iterating.
            if (delIndex >= 0) passList.removeAt(delIndex)
            Log.e("passList", "resultList list $resultList")
            // The file is rewritten even when nothing matched, which round-trips the whole list
            // through toPasses and toStoredPasses.
            savePass()
            Log.e("passList", "pass list $passList")
        }

    }

    /**
     * Chooses a layout from allDay, passType and whether the repeat text is Never. Timed
     * non-repeating passes show Starting and Ending lines with the type label; timed repeating
     * multi-use passes show the repeat text, a date range and a time window; all-day passes and
     * repeating one-time passes fall through to the last branch.
     */
    private fun setData() {
        if (!passType) {
            findViewById<TextView>(R.id.pass_type_label).text = TypeOfPass.MultiUse.toString()

        } else {
            findViewById<TextView>(R.id.pass_type_label).text = TypeOfPass.OneTimeUse.toString()
        }
        findViewById<TextView>(R.id.pass_names).text = name

        Log.e("setting", "$allDay $passType  $repeatsPretty")
        // repeatsPretty is compared to the literal Never; any other text counts as repeating.
        if (!allDay && !passType && repeatsPretty.equals("Never")) {
            Log.e("setif", "setData: if")
            findViewById<TextView>(R.id.pass_repeat_label).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.pass_type_label).visibility = View.VISIBLE
            Log.e("TAG", "Starting 1:" + startDate + " at " + startTime)
            findViewById<TextView>(R.id.pass_hours).text =
                "Starting:" + startDate + " at " + startTime
            findViewById<TextView>(R.id.pass_hours_label).text =
                "Ending:" + endDate + " at " + endTime

        } else if (!allDay && !passType && !repeatsPretty.equals("Never")) {
            Log.e("setif", "setData: else if")
            findViewById<TextView>(R.id.pass_repeat_label).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pass_repeat_label).text = repeatsPretty
            findViewById<TextView>(R.id.pass_type_label).visibility = View.INVISIBLE
            Log.e("TAG", "Starting:" + startDate + " at " + startTime)

            // Example: a repeating pass from 09:00 to 17:00 shows From:<start date> to <end date>
            // and 09:00 AM - 05:00 PM.
            findViewById<TextView>(R.id.pass_hours_label).text =
                "From:" + startDate + " to " + endDate
            findViewById<TextView>(R.id.pass_hours).text =
                startTime + " - " + endTime
        } else if (!allDay && repeatsPretty.equals("Never")) {
            // This branch is reached only when passType is true, since the multi-use case was
            // taken above, so this check always passes.
            if (allDay || passType) {
                Log.e("setif", "setData: else if else")
                findViewById<TextView>(R.id.pass_repeat_label).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.pass_type_label).visibility = View.VISIBLE
                Log.e("TAG", "Starting 1:" + startDate + " at " + startTime)
                findViewById<TextView>(R.id.pass_hours).text =
                    "Starting:" + startDate + " at " + startTime
                findViewById<TextView>(R.id.pass_hours_label).text =
                    "Ending:" + endDate + " at " + endTime

            }
        } else {
            // Covers all-day passes and timed repeating one-time passes.
            Log.e("setif", "setData: else if else")
            findViewById<TextView>(R.id.pass_repeat_label).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pass_type_label).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.pass_repeat_label).text = repeatsPretty
            Log.e("TAG", "Starting 1:" + startDate + " at " + startTime)
            findViewById<TextView>(R.id.pass_hours).text =
                "Starting:" + startDate + " at " + startTime
            findViewById<TextView>(R.id.pass_hours_label).text =
                "Ending:" + endDate + " at " + endTime

        }
    }

    /**
     * The pattern gives a short month name, a two-digit day and a four-digit year with no space
     * after the comma; toDate reads the local date-time in the default time zone and the formatter
     * uses the default locale.
     */
    private fun convertLongToDate(time: LocalDateTime): String {

        val date = time.toDate()
        val sdf = SimpleDateFormat("MMM dd,yyyy")
        return sdf.format(date)
    }

    private fun convertLongToTime(time: LocalDateTime): String {
        val date = time.toDate()
        // hh is the 12-hour clock and aa the AM/PM marker, so 14:05 becomes 02:05 PM.
        val sdf = SimpleDateFormat("hh:mm aa")
        return sdf.format(date)
    }
    /**
     * Passes are converted back to StoredPass before serializing, so the file keeps the format
     * that checkForAvailablePasses reads.
     */
    fun savePass() {
        val json = GsonBuilder().setPrettyPrinting().create()
                  .toJson(passList.toStoredPasses())
        create(this, json)
    }
    /**
     * Opening in private mode replaces the whole file; a null string leaves it empty. Only an
     * IOException makes the result false.
     */
    private fun create(context: Context, jsonString: String?): Boolean {
        var flag = false
        try {
            val fos = context.openFileOutput("Passes.json", Context.MODE_PRIVATE)
            fos.use {
                if (jsonString != null) {
                    fos.write(jsonString.toByteArray())
                }
            }
            flag = true
        } catch (e: IOException) {
        }
        return flag
    }
    private fun isFilePresent(context: Context, fileName: String): Boolean {
        // Builds the same filesDir path that openFileInput and openFileOutput use for this name.
        val path: String = context.filesDir.absolutePath + "/" + fileName
        val file = File(path)
        return file.exists()
    }
    /**
     * Lines are appended without separators, which JSON tolerates; a missing or unreadable file
     * gives null, which the caller turns into an empty list.
     */
    private fun read(context: Context, fileName: String): String? {
        return try {
            val fis = context.openFileInput(fileName)
            val isr = InputStreamReader(fis)
            val bufferedReader = BufferedReader(isr)
            val sb = StringBuilder()
            var line: String?
            bufferedReader.use {
                while (bufferedReader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
            }
            sb.toString()
        } catch (fileNotFound: FileNotFoundException) {
            null
        } catch (ioException: IOException) {
            null
        }

    }

}
