/*
 * Shows the visitor passes saved in the app's private file Passes.json as a scrolling list, and
 * lets the user go back or open the screen for adding a pass. onCreate loads the file into
 * passList and hands that list to a CustomAdapter on the RecyclerView. When the screen is launched
 * with the delete extra, onCreate also resets the form fields held in the shared DataViewModel.
 * onResume reloads the file and pushes the fresh list into the same adapter, so the list shows
 * changes made on other screens.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.CustomAdapter
import ai.mnemo.whoo.R
import ai.mnemo.whoo.helpers.DataViewModel
import ai.mnemo.whoo.model.Pass
import ai.mnemo.whoo.model.StoredPass
import ai.mnemo.whoo.model.toPasses

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.viewModel

class VisitorPassesActivity : AppCompatActivity() {
    private val ADD_TASK_REQUEST = 1  // The request code

    lateinit var appUtils: AppUtils
    private val dataViewModel: DataViewModel by viewModel()
    /**
     * Replaced by a new list, not refilled, whenever Passes.json exists, so the adapter must be
     * handed the current reference again through setData.
     */
    var passList: ArrayList<Pass> = arrayListOf()
    var customAdapter: CustomAdapter = CustomAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visitor_passes)
        supportActionBar?.hide()
        appUtils = AppUtils.getInstance(this)
        val config = appUtils.config
        val add_visitor = findViewById<Button>(R.id.add_visitor)
        val back = findViewById<TextView>(R.id.vp_back_to_intercoms)
        val buildingName = findViewById<TextView>(R.id.buildname)
        buildingName.text = config.buildingName
        back.setOnClickListener {
            finish()
        }
        add_visitor.setOnClickListener {
            navigateToAddVisitorPass()
        }
        // Loading must come before setUpList, because setUpList gives the adapter whatever
        // passList holds at that moment.
        checkForAvailablePasses()
        setUpList()
        deletePreferenceValues()
    }

    // Resets the stored pass form values when the screen was opened after a delete
    private fun deletePreferenceValues() {
        val intent = intent
        // Only the exact value "delete" resets the form; a missing extra gives null and leaves the
        // view model unchanged.
        if (intent.getStringExtra("DELETEPRESSED") == "delete")
        {
          dataViewModel.repeat = ""
          dataViewModel.setLongList("longLis", "Never")
          dataViewModel.btns = arrayListOf()
          dataViewModel.passType = false
          dataViewModel.startTime = "8:00 pm"
          dataViewModel.endTime = "8:00 pm"
          // Produces year, month and day separated by commas, with no zero padding on month or
          // day.
          val sdf = SimpleDateFormat("yyyy,M,d", Locale.ENGLISH)
          val date = sdf.format(Date())
          dataViewModel.startDate = date
          dataViewModel.endDate = date
        }
    }

    override fun onResume() {
        super.onResume()
        checkForAvailablePasses()
        // setData is needed again because checkForAvailablePasses may have swapped passList for a
        // new object.
        customAdapter.setData(passList)
        customAdapter.notifyDataSetChanged()

    }

    private fun checkForAvailablePasses() {
        // If the file is absent, the cleared list stays empty and the screen shows no passes.
        passList.clear()
        if(isFilePresent(this, "Passes.json"))
        {
            val json: String? = read(this,"Passes.json")
            val gson = Gson()
            val type: Type = object : TypeToken<ArrayList<StoredPass>>() {}.type
            // A null result from Gson, for example when read returned null, becomes an empty list
            // before toPasses converts it.
            passList = (gson.fromJson<ArrayList<StoredPass>>(json, type) ?: arrayListOf()).toPasses()
            Log.e("Contact Details", passList.toString())

        }
    }

    private fun isFilePresent(context: Context, fileName: String): Boolean {
        // Checks the same app files directory that openFileInput reads from in read.
        val path = context.filesDir.absolutePath + "/" + fileName
        val file = File(path)
        return file.exists()
    }



    private fun setUpList() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycle)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Replaces the field's first adapter, so later calls to setData in onResume reach the
        // adapter attached to the view.
        customAdapter = CustomAdapter()
        customAdapter.setData(passList)
        recyclerView.adapter = customAdapter
    }

    private fun navigateToAddVisitorPass() {
        dataViewModel.repeat = "Never"
        val intent = Intent(this, AddVisitorPassActivity::class.java)
        // Brings an existing instance of the add screen to the front instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    private fun read(context: Context, fileName: String): String? {
        try {
            val fileInputStream: FileInputStream = context.openFileInput(fileName)
            val inputStreamReader = InputStreamReader(fileInputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            val stringBuilder = StringBuilder()
            var text: String? = null
            bufferedReader.use {
                // readLine drops line breaks, so the lines are joined with nothing between them.
                while (bufferedReader.readLine().also { text = it } != null) {
                    stringBuilder.append(text)
                }
            }
            return stringBuilder.toString()
        } catch (fileNotFound: FileNotFoundException) {
        } catch (ioException: IOException) {
        }
        // Reached when the file is missing or reading fails; the caller then treats the result as
        // no passes.
        return null
    }
}
