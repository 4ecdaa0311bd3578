/*
 * Shows the resident's entrances in a list, together with the pin code, building name and
 * residence label from config, and opens the other screens of the app. Both onCreate and
 * onNewIntent rebuild the shared doors list through initAdapter and then prune expired visitor
 * passes kept in Passes.json in app-private storage. Incoming calls open VideoViewActivity with a
 * completion handler that sets the top-level call-ended flag; onResume reads that flag once to run
 * the version and review checks, then clears it. An exception during setup sends the user to the
 * no-internet screen.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.lib.communication.MinimumVersionChecker
import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.BuildConfig
import ai.mnemo.whoo.R
import ai.mnemo.whoo.RecyclerViewAdapter
import ai.mnemo.whoo.extensions.config
import ai.mnemo.whoo.model.Pass
import ai.mnemo.whoo.model.StoredPass
import ai.mnemo.whoo.model.toPasses
import ai.mnemo.whoo.model.toStoredPasses
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.extensions.Clock
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable

// set when a call ends, so that the next resume runs the upgrade/review checks
var hack_calljustEnded = false

class IntercomsActivity : BaseActivity() {

    var indexTodel: Int? = null
    /**
     * Holds the passes loaded from Passes.json after expired ones are removed; savePass writes
     * exactly this list back.
     */
    var passList : ArrayList<Pass>  = arrayListOf()
    var resultList : ArrayList<Pass> = arrayListOf()
    /**
     * Assigned again by initAdapter and each restart, start and resume;
     * createMinimumVersionChecker reads its config, so it must be set before maybeForceUpgrade
     * runs.
     */
    lateinit var appUtils: AppUtils

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            // Only the door data is rebuilt here: the recycler view set up in onCreate keeps the
            // same doors list instance, which initAdapter clears and refills in place.
            initAdapter(intent)
            checkForAvailablePasses()

            logger.debug(EventType.TEMPORARY) {
                "onNewIntent after initAdapter"
            }
        } catch (e: Exception){
            navigateToNoInternetConnection()
        }
    }

    /**
     * Kept as a field so that onResumeFragments can refresh the label after the config is read
     * again.
     */
    lateinit var customerName : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intercoms)

        supportActionBar?.hide()

        appUtils = AppUtils.getInstance(this)

        val pinCode = findViewById<TextView>(R.id.vpincode)
        val name = findViewById<TextView>(R.id.top_description)
        customerName = findViewById(R.id.customerName)


        // These values are read once at creation; only the residence label is refreshed later.
        pinCode.text = config.customerPinCode
        name.text = config.buildingName
        customerName.text = config.residenceLabel


        try {
            // Runs before initRecyclerView so the adapter is created over an already filled doors
            // list.
            initAdapter(intent)

            logger.debug(EventType.TEMPORARY) {
                "onCreate after initAdapter"
            }

            initRecyclerView()

            findViewById<Button>(R.id.about_whoo).setOnClickListener { navigateToAboutWhoo() }

            val buttonTest = findViewById<Button>(R.id.testButton)
            buttonTest.setOnClickListener { hook_initiateTestCall() }

            // The test-call button stays visible only for a test customer id.
            if (!config.isTestCustomerId()) {
                buttonTest.visibility = View.GONE
            }

            // The edited name shows here once onResumeFragments rereads the config.
            customerName.setOnClickListener {
                val intent = Intent(this, EditNameActivity::class.java)
                startActivity(intent)
            }
            val btnVisitorPass = findViewById<Button>(R.id.visitor_pass_btn)
            btnVisitorPass.setOnClickListener { navigateToVisitorPasses() }

            Log.e("visitorpass", "onCreate: "+config.disableVisitorPasses)
            // hide the visitor pass button when the flag is set
            if(config.disableVisitorPasses){
                Log.e("onCreate", "onCreate: "+config.disableVisitorPasses)
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
                // test button.
                btnVisitorPass.visibility = View.INVISIBLE
            }

            checkForAvailablePasses()
        } catch (e: Exception){
            navigateToNoInternetConnection()
        }

    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        // Runs on every fragment resume, after TimeSpan(5); the label update is posted with
        // runOnUiThread because views may only be changed on the main thread.
        dispatch_after(TimeSpan(5), "refresh config") {
            config.hack_readConfig()
            this@IntercomsActivity.runOnUiThread {
                if(customerName !=null) {

                    customerName.text = config.residenceLabel
                }
            }
        }
    }

    override fun doorbellDidDisconnect() {
       TODO("Not yet implemented")
    }

    /**
     * Removes every expired pass and saves the list back.
     */
    private fun checkForAvailablePasses() {
        // Without the file nothing is loaded and passList keeps its current contents.
        if(isFilePresent(this,"Passes.json")){
            // The not-null assertion throws if the clock gives null; callers catch that and show
            // the no-internet screen.
            val time = Clock.now()!!
            val st = read(this,"Passes.json")
            val gson = Gson()
            val listType = object : TypeToken<ArrayList<StoredPass>>() {}.type
            // A null parse result, such as when read returns null, becomes an empty list, so
            // savePass then writes "[]".
            passList = (gson.fromJson<ArrayList<StoredPass>>(st,listType) ?: arrayListOf()).toPasses()
            // Only an expired pass is dropped: one that has not started yet is kept, and a pass is
            // still valid at exactly its end time.
            passList.removeAll { time > it.endDateTimeLocal }

            Log.e("passList", "pass list " + resultList)
            // The file is rewritten even when no pass was removed.
            savePass()
            Log.e("passList", "pass list " + passList)
        }
    }

    fun savePass(){
        val result = passList.toStoredPasses()
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonPass = gson.toJson(result)
        create(this,jsonPass)
    }

    /**
     * MODE_PRIVATE replaces any earlier contents; a null string leaves an empty file, and an
     * IOException is reported as false instead of thrown.
     */
    private fun create(context: Context, jsonString: String?): Boolean {
        return try {
            val fos = context.openFileOutput("Passes.json", Context.MODE_PRIVATE)
            fos.use {
                if (jsonString != null) {
                    fos.write(jsonString.toByteArray())
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    private fun isFilePresent(context: Context, fileName: String): Boolean {
        // Builds the path under filesDir, the same directory that openFileOutput and openFileInput
        // use.
        val path = context.filesDir.absolutePath + "/" + fileName
        val file = File(path)
        return file.exists()
    }

    private fun read(context: Context, fileName: String): String? {
        return try {
            val fis: FileInputStream = context.openFileInput(fileName)
            val isr = InputStreamReader(fis)
            val bufferedReader = BufferedReader(isr)
            val sb = StringBuilder()
            var line: String?
            bufferedReader.use {
                // readLine drops line terminators, so the lines are joined without newlines; the
                // pretty-printed JSON still parses the same.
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

    override fun onRestart() {
        super.onRestart()

        appUtils = AppUtils.getInstance(this)

        logger.debug(EventType.TEMPORARY) {
            "onRestart after super"
        }
    }

    override fun onStart() {
        super.onStart()

        appUtils = AppUtils.getInstance(this)

        logger.debug(EventType.TEMPORARY) {
            "onStart after super"
        }
    }

    override fun onResume() {
        super.onResume()

        appUtils = AppUtils.getInstance(this)

        logger.debug(EventType.TEMPORARY) {
            "onResume after super"
        }

        // The flag is set by the call's completion handler in callDidConnect; clearing it below
        // makes the checks run once per ended call.
        if (hack_calljustEnded) {
            maybeForceUpgrade()
            maybeRequestReview()
        }

        hack_calljustEnded = false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Closes every activity of this task below this one too, so Back leaves the app instead of
        // returning to an earlier screen.
        finishAffinity()
    }

    private fun initAdapter(intent: Intent) {
        appUtils = AppUtils.getInstance(this)

        val customerId = appUtils.localFileReadWriter.loadCustomerId()

        val effectiveEntranceNames = config.effectiveEntranceNames

        mobileManager.assignIntent(intent)

        // Cleared first so that repeated calls from onNewIntent do not add the same doors twice.
        doors.clear()
        for ((clientLocationId, entranceName) in effectiveEntranceNames) {
            // Every entrance gets the same PIN, derived from the stored customer id.
            doors.add(DoorData(clientLocationId, entranceName.toString(), customerId.id.toPIN()))
        }

        // only run this maintenance when the intent carries no action
        if (intent != null && intent.action == null) {
            maybeForceUpgrade()
            maybeRequestReview()
        }
    }

    private fun Long.toPIN(): String {
        // Drops the first three digits: 12345678 gives "45678"; an id with fewer than three
        // characters, such as 42, throws StringIndexOutOfBoundsException, which onCreate and
        // onNewIntent turn into the no-internet screen.
        return this.toString().substring(3)
    }

    private fun maybeForceUpgrade() {
        val minimumVersionChecker = createMinimumVersionChecker()
        minimumVersionChecker.check()
    }

    private fun createMinimumVersionChecker(): MinimumVersionChecker {
        val appConfig = appUtils.config
        val appVersions = appConfig.minimumVersionAndroidClient
        val googlePlayLinkWhoo = appConfig.googlePlayLinkWhoo
        // The checker gets the running build's version code, the configured minimum versions and
        // the store link; deciding whether to force an upgrade is left to check().
        return MinimumVersionChecker(this, BuildConfig.VERSION_CODE, appVersions, googlePlayLinkWhoo)
    }

    //
    // recycler view
    //

    val doors = ArrayList<DoorData>()

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = RecyclerViewAdapter(this, doors)
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun callDidConnect(from: ClientLocationId) {
        // No door name is known for an incoming call, so an empty string is passed.
        navigateToVideoView(from, "") {
            logger.info(EventType.TEMPORARY) {
                "TODO: voiceAdapter.disconnect()"
            }
            hack_calljustEnded = true
        }
    }

    fun navigateToVideoView(clientLocationId: ClientLocationId, doorName: String, completionHandler: ((Boolean) -> Unit)?) {
        val intent = Intent(this, VideoViewActivity::class.java)
        // REORDER_TO_FRONT brings an existing VideoViewActivity in the task to the front instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("completionHandler", completionHandler as Serializable)
        intent.putExtra("from", clientLocationId)
        intent.putExtra("doorName", doorName)
        startActivity(intent)
    }

    private fun maybeRequestReview() {
    }

    fun navigateToAboutWhoo() {
        navigate(Intent(this, AboutWhooActivity::class.java))
    }

    fun navigateToVisitorPasses() {
        navigate(Intent(this, VisitorPassesActivity::class.java))
    }

    fun navigateToNoInternetConnection(){
        navigate(Intent(this, NoInternetConnectionActivity::class.java))
    }

    private fun navigate(intent: Intent) {
        // Every screen opened through here reuses an existing instance of that activity in the
        // task when there is one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    //
    // change Labels
    //

    fun didAskToRename(door: DoorData) {
        displayRenameDialog(door)
    }

    fun displayRenameDialog(door: DoorData) {
        val dialogView = View.inflate(this, R.layout.dialog_rename, null)
        val message = dialogView.findViewById<TextView>(R.id.message)
        // The prompt and title are built from the door's current name.
        message.text = "Please enter the name that you would like on your " + door.name + "."

        val dialog = AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_whoo_round)
                .setTitle("Change Label for " + door.name)
                .setView(dialogView)
                .setPositiveButton("Update") { _, _ ->
                    val labelField = dialogView.findViewById<EditText>(R.id.label_field)
                    // The field is read when Update is pressed; an empty label is passed on as it
                    // is.
                    val label = labelField.text.toString()
                    val clientLocationId = door.clientLocationId
                    // The change is sent by clientLocationId; the local doors list is not updated
                    // here.
                    mobileManager.changeLabel(clientLocationId, label)
                    logger.info(EventType.ANDROID_CLIENT) {
                        "Updating label: $label"
                    }
                }
                .setNegativeButton("Cancel") { _, _ ->
                }
                .create()

        dialog.show()
    }

    //
    // test button hack
    //

    private fun hook_initiateTestCall() {
        // The test call targets the config's own client location; the customer id is only used in
        // the log line.
        val clientLocationId = config.clientLocationId
        val customerId = config.customerId
        mobileManager.getCall(clientLocationId)
        logger.info(EventType.ANDROID_CLIENT) {
            "TEST... initiating a test call for: $customerId"
        }
    }
}
