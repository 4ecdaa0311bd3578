/*
 * Shows a review of a visitor pass assembled from the values held in DataViewModel, draws it as a
 * QR code, and saves it to a private JSON file after it has been shared. In onCreate,
 * checkForAvailablePasses first loads the stored passes into passList. Then setData fills the
 * labels, getData parses the start and end strings and copies the repeats, and createPass builds
 * the Pass. Finally displayPassData asks VisitorPassProxy for an encoded string in the background
 * and swaps it in for the placeholder QR. The order matters: createPass reads the fields that
 * getData sets, and savePass rewrites the file from passList, so the earlier load keeps older
 * passes. Sharing inserts the QR bitmap into MediaStore and opens a chooser with request code 300.
 * When that returns, onActivityResult saves the pass and moves on to VisitorPassesActivity.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.mnemo.whoo.extensions.config
import ai.mnemo.whoo.helpers.DataViewModel
import ai.mnemo.whoo.helpers.convertToLocalDateTime
import ai.mnemo.whoo.model.Pass
import ai.mnemo.whoo.model.StoredPass
import ai.mnemo.whoo.model.toPasses
import ai.mnemo.whoo.model.toStoredPasses
import ai.whoo.lib.communication.Repeats
import ai.whoo.lib.communication.TypeOfPass
import ai.whoo.lib.communication.VisitorPassProxy
import ai.whoo.lib.extensions.Clock
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidmads.library.qrgenearator.QRGEncoder
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.zxing.WriterException
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDateTime
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReviewVisitorPassActivity : AppCompatActivity() {

    lateinit var appUtils: AppUtils

    lateinit var qrCodeView: ImageView
    lateinit var name: TextView
    lateinit var passType: TextView
    lateinit var startingDate: TextView
    private lateinit var repeatsValue: TextView
    private lateinit var endingDate: TextView

    /**
     * Assigned only by createPass during onCreate; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pass: Pass

    /**
     * Raw date and time strings from DataViewModel. setData and getData both copy them, and
     * getData joins each date and time with one space before parsing.
     */
    var startDate = ""
    var startTime = ""
    var endDate = ""
    var endTime = ""
    private lateinit var delete: Button
    private lateinit var edit: Button

    companion object {
        private const val PERMISSION_REQUEST_CODE = 1
    }

    /**
     * Passes read from Passes.json by checkForAvailablePasses. savePass appends the reviewed pass
     * and writes the whole list back, so the file is only as complete as this list.
     */
    var passList: ArrayList<Pass> = arrayListOf()
    /**
     * Filled from the view model's repeat list in getData; createPass adds Repeats.never when the
     * list is still empty.
     */
    var repeatsPrettyList: ArrayList<Repeats> = arrayListOf()
    /**
     * Replaced in getData with the parsed view-model times before createPass reads them.
     */
    var startDateTimeLocal: LocalDateTime = Clock.now()!!
    var endDateTimeLocal: LocalDateTime = Clock.now()!!



    private var visitorPassProxy: VisitorPassProxy? = null
    private val ADD_TASK_REQUEST = 1
    /**
     * Koin's viewModel delegate resolves the instance lazily, on first access.
     */
    private val dataViewModel: DataViewModel by viewModel()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        appUtils = AppUtils.getInstance(this)
        visitorPassProxy = VisitorPassProxy(appUtils.config)
        setContentView(R.layout.activity_review_visitor_pass)
        supportActionBar?.hide()

        passList.clear()
        val back = findViewById(R.id.back_to_add_visitor) as TextView
        passType = findViewById(R.id.pass_type_label) as TextView
        name = findViewById(R.id.pass_name) as TextView
        startingDate = findViewById(R.id.pass_hours) as TextView
        endingDate = findViewById(R.id.pass_hours_label) as TextView
        repeatsValue = findViewById(R.id.pass_repeat_label) as TextView
        edit = findViewById(R.id.edit_button) as Button
        delete = findViewById(R.id.delete_pass_button) as Button


        back.setOnClickListener { finish() }

        val share = findViewById(R.id.share_button) as Button
        // If the storage permission has to be requested, this tap stops there, because
        // onRequestPermissionsResult does not call share; a later tap shares once the permission
        // is granted.
        share.setOnClickListener {
            // Open the share layout
            if (checkAndRequestPermissions()) {
                share()
            }

        }

        // Returns to the previous screen without saving the pass.
        edit.setOnClickListener {
            super.onBackPressed()
        }

        // Starts VisitorPassesActivity with the DELETEPRESSED extra and does not save this pass.
        // With FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the back stack, the
        // activities above it, including this one, are finished.
        delete.setOnClickListener {

            val intent = Intent(baseContext, VisitorPassesActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("DELETEPRESSED", "delete")
            startActivity(intent)
        }



        qrCodeView = findViewById(R.id.qr_code) as ImageView
        // The placeholder code stays on screen until the encoded one arrives, and stays for good
        // if encoding reports an exception.
        qrCodeView.setImageBitmap(generateQrCode("INVALID"))
        // Must come before savePass can run, or saving would overwrite the file with this pass
        // alone.
        checkForAvailablePasses()
        setData()
        getData()
        createPass()
        displayPassData(
            pass.passName,
            pass.passType,
            pass.code,
            pass.startDateTimeLocal,
            pass.endDateTimeLocal,
            pass.repeatsArray,
            pass.repeatsPretty,
            pass.allDay
        )

    }

    /**
     * On API 29 and lower, MediaStore.insertImage in share needs WRITE_EXTERNAL_STORAGE. This
     * returns true only when the permission is already held; the request it fires is answered
     * later, asynchronously.
     */
    fun checkAndRequestPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
                false
            } else {
                true
            }
        } else {
            true // No need to request WRITE_EXTERNAL_STORAGE above Android 10
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty()) {
                    val writeStoragePermission = grantResults[0]
                }
            }
        }
    }


    /**
     * Builds "date time" strings, for example startDate and startTime joined with one space, and
     * parses them into the LocalDateTime fields used by createPass. The repeats are appended
     * without clearing the list; onCreate calls this once per instance.
     */
    private fun getData() {
        startDate = dataViewModel.dateStart
        startTime = dataViewModel.timeStart
        endDate = dataViewModel.dateEnd
        endTime = dataViewModel.timeEnd

        var startString = startDate + " " + startTime
        Log.e("stng", "getData: $startString")
        startDateTimeLocal = convertToLocalDateTime(startString)
        Log.e("stng", "getData: ${convertToLocalDateTime(startString)}")
        var endString = endDate + " " + endTime
        Log.e("stngEnd", "getData: $endString")
        endDateTimeLocal = convertToLocalDateTime(endString)
        Log.e("stngEnd", "getData: ${convertToLocalDateTime(endString)}  ${System.currentTimeMillis()}")
        //Repeats Type: read now, because createPass runs before an observer would be called
        dataViewModel.observeRepeatList().value.let {
            if (it != null) {
                for (repeats in it) {
                    repeatsPrettyList.add(repeats)
                }
                Log.e("getData", "getData: $repeatsPrettyList")
            }
        }
    }

    private fun setData() {
        // An empty name shows the "Pass Name" label instead.
        if (dataViewModel.passName == "") {
            name.text = "Pass Name"
        } else {
            name.text = dataViewModel.passName
        }

        // A true passType means a one-time pass; createPass maps the same flag to
        // TypeOfPass.OneTimeUse.
        if (dataViewModel.passType) {
            passType.text = "Only-Once"
        } else {
            passType.text = "Multi-Once"
        }
        Log.e("setif", "${dataViewModel.allDay} ${dataViewModel.passType} ${dataViewModel.longList}")

        // Multi-use, not all-day, no repeat: the repeat label is hidden and the start and end are
        // each shown as date at time.
        if (!dataViewModel.allDay && !dataViewModel.passType && dataViewModel.longList.equals("Never")) {
            Log.e("setif", "setData: if")
            startDate = dataViewModel.dateStart
            startTime = dataViewModel.timeStart
            endDate = dataViewModel.dateEnd
            endTime = dataViewModel.timeEnd
            repeatsValue.visibility = View.INVISIBLE
            passType.visibility = View.VISIBLE
            Log.e("TAG", "Starting 1:" + startDate + " at " + startTime)
            startingDate.text = "Starting:" + startDate + " at " + startTime
            endingDate.text = "Ending:" + endDate + " at " + endTime
        } else if (!dataViewModel.allDay && !dataViewModel.passType && !dataViewModel.longList.equals("Never")) {
            Log.e("setif", "setData: else if")
            startDate = dataViewModel.dateStart
            startTime = dataViewModel.timeStart
            endDate = dataViewModel.dateEnd
            endTime = dataViewModel.timeEnd
            repeatsValue.visibility = View.VISIBLE
            repeatsValue.text = dataViewModel.longList
            passType.visibility = View.INVISIBLE
            Log.e("TAG", "Starting:" + startDate + " at " + startTime)
            endingDate.text = "From:" + startDate +  " to " + endDate
            startingDate.text = startTime + " - " + endTime


        } else if(!dataViewModel.allDay && dataViewModel.longList.equals("Never")) {
            if (dataViewModel.allDay || dataViewModel.passType) {
                Log.e("setif", "setData: else if else")
                startDate = dataViewModel.dateStart
                startTime = dataViewModel.timeStart
                endDate = dataViewModel.dateEnd
                endTime = dataViewModel.timeEnd
                repeatsValue.visibility = View.INVISIBLE
                passType.visibility = View.VISIBLE
                Log.e("TAG", "Starting 1:" + startDate + " at " + startTime)
                startingDate.text = "Starting:" + startDate + " at " + startTime
                endingDate.text = "Ending:" + endDate + " at " + endTime

            }
        } else {
            Log.e("setif", "setData: else if else")
            startDate = dataViewModel.dateStart
            startTime = dataViewModel.timeStart
            endDate = dataViewModel.dateEnd
            endTime = dataViewModel.timeEnd
            repeatsValue.visibility = View.VISIBLE
            passType.visibility = View.INVISIBLE
            repeatsValue.text = dataViewModel.longList
            Log.e("TAG", "Starting 1:" + startDate + " at " + startTime)
            startingDate.text = "Starting:" + startDate + " at " + startTime
            endingDate.text = "Ending:" + endDate + " at " + endTime
        }
    }


    /**
     * Runs the encoding inside dispatch_after. The proxy's callback gets either an exception or
     * the encoded string; only the string is turned into a QR image.
     */
    private fun displayPassData(
        passName: String,
        passType: TypeOfPass,
        code: Long,
        startDateTimeLocal: LocalDateTime,
        endDateTimeLocal: LocalDateTime,
        repeatsArray: Array<Repeats>,
        repeatsPretty: String,
        allDay: Boolean
    ) {
        // The code here is config.customerId.id, passed in through createPass; the proxy takes it
        // as a string.
        val code = code.toString()
        // Encode the pass shortly after, then show the resulting QR code on the main thread
        dispatch_after(
            TimeSpan(0, 50),
            ""
        ) {
            // Null-safe call; the proxy is created in onCreate before this runs.
            visitorPassProxy?.executeWithEncoded(
                config.clientLocationId,
                code,
                passName,
                passType,
                startDateTimeLocal,
                endDateTimeLocal,
                repeatsArray,
                TimeZone.getDefault(),
            ) { exception, rawCodeStr ->
                if (exception == null) {
                    // The callback's thread is not fixed here, so the ImageView update is moved to
                    // the main dispatcher.
                    GlobalScope.launch {
                        withContext(Dispatchers.Main) {
                            qrCodeView.setImageBitmap(generateQrCode(rawCodeStr))
                        }
                    }
                }
            }
        }
    }

    private fun shareVisitorPass() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "Show this to my Whoo Intercom to let yourself in."
        )
        intent.type = "text/plain"
// Create intent to show chooser
        val chooser = Intent.createChooser(intent, null)
        startActivity(chooser)
    }

    /**
     * Captures the QR view's drawing cache as a bitmap, stores it through MediaStore and parses
     * the returned location into the stream Uri. The chooser's request code 300 is what
     * onActivityResult looks for.
     */
    private fun share() {
        qrCodeView.setDrawingCacheEnabled(true)

        val bitmap = qrCodeView.getDrawingCache()
        val contentResolver: ContentResolver = this.contentResolver
        val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "Image", null)
        val contentUri = Uri.parse(path)

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("image/jpeg")
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Show this to my Whoo Intercom to let yourself in."
            )
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Show this to my Whoo Intercom to let yourself in."
            )

        startActivityForResult(Intent.createChooser(shareIntent, "Whoo"), 300)

    }


    /**
     * resultCode is not checked, so for request 300 the pass is saved whether the chooser was
     * completed or dismissed. CLEAR_TOP then returns to VisitorPassesActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("onActivityResult", "onActivityResult: $resultCode $requestCode")
        if (requestCode == 300) {
            savePass(pass)
            val intent = Intent(this, VisitorPassesActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    /**
     * Encodes the text as a 300-pixel QR bitmap. On WriterException it logs the error and returns
     * a blank 400 by 400 ARGB_8888 bitmap, so callers always get a bitmap.
     */
    fun generateQrCode(qrCodeValue: String): Bitmap {
        // below line is for generating our qrcode.
        val qrgEncoder = QRGEncoder(
                qrCodeValue,
                null,
                "TEXT_TYPE",
                300
        )
        val bitmap: Bitmap = try {
            // getting our qrcode in the form of bitmap.
            qrgEncoder.bitmap
        } catch (e: WriterException) {
            logger.error(EventType.UNLIKELY_EXCEPTION, e)
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        }

        return bitmap
    }

    /**
     * Turns the view-model values and the parsed times into a Pass. A passType of true becomes
     * OneTimeUse and false becomes MultiUse. The longList text is kept as the pass's readable
     * repeat string.
     */
    private fun createPass() {
        val passName = dataViewModel.passName
        val allDay = dataViewModel.allDay
        val repeatsType = dataViewModel.longList
        var passType: TypeOfPass = TypeOfPass.MultiUse
        if (!dataViewModel.passType) {
            passType = TypeOfPass.MultiUse
        } else if (dataViewModel.passType) {
            passType = TypeOfPass.OneTimeUse
        }
        // With no repeat chosen, the pass carries [Repeats.never] instead of an empty array.
        if (repeatsPrettyList.isEmpty()) {
            repeatsPrettyList.add(Repeats.never)
        }

        createPass(
            passName,
            passType,
            config.customerId.id,
            startDateTimeLocal,
            endDateTimeLocal,
            repeatsPrettyList,
            repeatsType,
            allDay,
        )
    }

    /**
     * Copies the list into a new array with toTypedArray, so later changes to repeatsPrettyList do
     * not reach the Pass.
     */
    fun createPass(
        passName: String,
        passType: TypeOfPass,
        code: Long,
        startDateTimeLocal: LocalDateTime,
        endDateTimeLocal: LocalDateTime,
        repeatsArrayList: ArrayList<Repeats>,
        repeatsPretty: String,
        allDay: Boolean
    ) {
        pass = Pass(passName, passType, code, startDateTimeLocal, endDateTimeLocal, repeatsArrayList.toTypedArray(), repeatsPretty, allDay)
    }

    fun savePass(pass: Pass) {
        // The whole list is rewritten on every save: the loaded passes plus this one, converted to
        // StoredPass for Gson.
        val gson = GsonBuilder().setPrettyPrinting().create()
        passList.add(pass)
        val jsonString = gson.toJson(passList.toStoredPasses())
        this.create(this, jsonString)
    }

    /**
     * MODE_PRIVATE replaces any existing Passes.json. A null string leaves an empty file, which
     * checkForAvailablePasses reads as no passes. Returns false on IOException, but savePass
     * ignores the result.
     */
    private fun create(context: Context, jsonString: String?): Boolean {
        val filename = "Passes.json"
        return try {
            val outputStream: FileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)
            outputStream.use {
                if (jsonString != null) {
                    outputStream.write(jsonString.toByteArray())
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * If the file is missing, passList stays empty and the next save creates the file with one
     * pass.
     */
    private fun checkForAvailablePasses() {
        //file check
        val filesave = this.isFilePresent(this,"Passes.json")
        if(filesave) {
            val file = this.read(this, "Passes.json")
            val gson = Gson()
            val type = object : TypeToken<ArrayList<StoredPass>>() {}.type
            // The file holds the StoredPass form written by savePass, and toPasses converts it
            // back. An empty or unreadable file parses to null and holds no passes.
            val pass = gson.fromJson<ArrayList<StoredPass>>(file, type) ?: arrayListOf()
            this.passList = pass.toPasses()
        }
    }

    /**
     * Looks in filesDir, the same directory that openFileOutput and openFileInput use for this
     * name.
     */
    private fun isFilePresent(context: Context, fileName: String): Boolean {
        val path = context.filesDir.absolutePath + "/" + fileName
        val file = File(path)
        return file.exists()
    }

    /**
     * Joins the lines without newlines. That is fine for the pretty-printed JSON, where line
     * breaks are only whitespace. Returns null when the file is missing or unreadable; Gson parses
     * a null string to null, which becomes an empty list.
     */
    private fun read(context: Context, fileName: String?): String? {
        var fis: FileInputStream? = null
        try {
            fis = context.openFileInput(fileName)
            val isr = InputStreamReader(fis)
            val bufferedReader = BufferedReader(isr)
            val sb = StringBuilder()
            var line: String?
            bufferedReader.use {
                while (bufferedReader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
            }
            return sb.toString()
        } catch (e: FileNotFoundException) {
        } catch (e: IOException) {
        }
        return null
    }

}
