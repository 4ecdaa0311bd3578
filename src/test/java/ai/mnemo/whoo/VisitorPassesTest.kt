/*
 * Exercises the visitor-pass screens through their UI and stored state. These are the list read
 * from Passes.json in the app's files dir, the details screen that deletes, and the add form with
 * its time and date dialogs. They also include the repeats screen, and the review screen whose QR
 * code comes from the server and whose share saves the pass. Each test calls paired() first, then
 * checks choices on the screens they start, in the DataRepo resolved through Koin, or in the
 * default SharedPreferences. Helpers open and dismiss dialog fragments by tag, follow started
 * intents, lay out RecyclerViews so their rows exist, decode the QR bitmap and poll with waitFor.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.AddVisitorPassActivity
import ai.mnemo.whoo.activities.CustomActivity
import ai.mnemo.whoo.activities.ListItemActivity
import ai.mnemo.whoo.activities.ReviewVisitorPassActivity
import ai.mnemo.whoo.activities.VisitorPassesActivity
import ai.mnemo.whoo.activities.WelcomeActivity
import ai.mnemo.whoo.helpers.DataRepo
import ai.whoo.lib.communication.Repeats
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.File
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VisitorPassesTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read on every access, so tests write and check the same file the list screen loads.
     */
    private val passesFile get() = File(app.filesDir, "Passes.json")

    @Test
    fun listShowsSavedPassesAndDetailsDeleteRemovesTheTappedOne() {
        paired()
        // Two passes with code 42: Sam repeats on Monday and Wednesday, and Kim covers a single
        // day ending at 17:30.
        passesFile.writeText(
            """[{"passName":"Sam","passType":"MultiUse","code":42,"startDateTimeLocal":"2030-01-07T09:00:00",
            "endDateTimeLocal":"2030-01-09T17:00:00","repeatsArray":["M","W"],"repeatsPretty":"Mon, Wed","allDay":false},
            {"passName":"Kim","passType":"OneTimeUse","code":42,"startDateTimeLocal":"2030-01-07T09:00:00",
            "endDateTimeLocal":"2030-01-07T17:30:00","repeatsArray":["never"],"repeatsPretty":"Never","allDay":false}]""")
        val controller = Robolectric.buildActivity(VisitorPassesActivity::class.java).setup()
        val list = controller.get()
        assertEquals("Maple Court", text(list, R.id.buildname))
        // Rows must follow the file's order, each showing the name and then the type.
        assertEquals(listOf("Sam MultiUse", "Kim OneTimeUse"), rows(list).map { "${text(it, R.id.lblvisitorName)} ${text(it, R.id.subtext)}" })

        rows(list)[1].performClick()
        idle()
        val details = started(list, ListItemActivity::class.java)
        assertEquals("Kim", text(details, R.id.pass_names))
        assertEquals("OneTimeUse", text(details, R.id.pass_type_label))
        // Details format the date as Jan 07,2030, with no space after the comma, and use 12-hour
        // times, so 17:30 reads 05:30 PM.
        assertEquals("Starting:Jan 07,2030 at 09:00 AM", text(details, R.id.pass_hours))
        assertEquals("Ending:Jan 07,2030 at 05:30 PM", text(details, R.id.pass_hours_label))
        details.findViewById<View>(R.id.delete_pass_button).performClick()
        assertTrue(details.isFinishing)
        // Only the tapped pass is removed from the file.
        assertEquals(listOf("Sam"), savedNames())

        // Pausing and resuming must reload the list from the file.
        controller.pause().resume()
        assertEquals(listOf("Sam"), rows(list).map { text(it, R.id.lblvisitorName) })
        list.findViewById<View>(R.id.add_visitor).performClick()
        assertEquals(AddVisitorPassActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // The back button finishes the list screen.
        list.findViewById<View>(R.id.vp_back_to_intercoms).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun deletingAPassNoLongerStoredKeepsTheOthers() {
        paired()
        val kim = """[{"passName":"Kim","passType":"OneTimeUse","code":42,"startDateTimeLocal":"2030-01-07T09:00:00",
            "endDateTimeLocal":"2030-01-07T17:30:00","repeatsArray":["never"],"repeatsPretty":"Never","allDay":false}]"""
        passesFile.writeText(kim)
        val list = Robolectric.buildActivity(VisitorPassesActivity::class.java).setup().get()
        rows(list)[0].performClick()
        idle()
        val details = started(list, ListItemActivity::class.java)
        // The file changes while the details screen is open, and the delete must leave the current
        // content, Sam, in place.
        passesFile.writeText(kim.replace("Kim", "Sam")) // Kim was dropped meanwhile
        details.findViewById<View>(R.id.delete_pass_button).performClick()
        assertEquals(listOf("Sam"), savedNames())
    }

    @Test
    fun anEmptyPassesFileHoldsNoPassesAndTakesTheNextOne() {
        paired()
        // An empty file must read as no passes, and the next saved pass must still be written as a
        // one-item JSON array.
        passesFile.writeText("")
        assertEquals(0, rows(Robolectric.buildActivity(VisitorPassesActivity::class.java).setup().get()).size)
        val add = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.editTextTextPersonName).setText("Sam")
        add.findViewById<View>(R.id.create_pass_button).performClick()
        val review = started(add, ReviewVisitorPassActivity::class.java)
        review.findViewById<View>(R.id.share_button).performClick()
        // Answers the share chooser with RESULT_OK, which is what saves the pass.
        shadowOf(review).receiveResult(shadowOf(review).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("Sam"), savedNames())
    }

    @Test
    fun addScreenTakesNameTypeAllDayTimesDatesAndRepeats() {
        paired()
        val add = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup().get()
        // A one-time pass hides the repeats label, and multi-use shows it again.
        add.findViewById<View>(R.id.onlyone).performClick()
        assertEquals(View.GONE, add.findViewById<View>(R.id.nevertext).visibility)
        add.findViewById<View>(R.id.multi_use).performClick()
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.nevertext).visibility)
        // Checking switch1 hides button4, and unchecking it shows the time buttons again.
        add.findViewById<SwitchCompat>(R.id.switch1).isChecked = true
        assertEquals(View.GONE, add.findViewById<View>(R.id.button4).visibility)
        add.findViewById<SwitchCompat>(R.id.switch1).isChecked = false
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.button5).visibility)

        // The minute picker takes quarter indexes, 1 giving :15 and 2 giving :30. So 9, 1, AM
        // reads 9:15 AM and 5, 2, PM reads 5:30 PM.
        pickTime(add, R.id.button4, "StartTime", 9, 1, "AM")
        pickTime(add, R.id.button5, "EndTime", 5, 2, "PM")
        pickDate(add, R.id.buttondate, "StartDialoge", 2030, 1, 7)
        pickDate(add, R.id.buttonEndDate, "EndDialoge", 2030, 1, 9)
        assertEquals(listOf("9:15 AM", "5:30 PM", "Jan 07, 2030", "Jan 09, 2030"),
            listOf(R.id.button4, R.id.button5, R.id.buttondate, R.id.buttonEndDate).map { text(add, it) })

        // Choosing days shows the short form M, W here, hides startlayout and carries the chosen
        // values over to the bet buttons.
        chooseDays(add, R.id.monday, R.id.Wednesday)
        assertEquals("M, W", text(add, R.id.nevertext))
        assertEquals(View.GONE, add.findViewById<View>(R.id.startlayout).visibility)
        // The bet buttons hold values crosswise: buttondatebet shows the start time, button4bet
        // the end time, buttonEndDatebet the start date and button5bet the end date.
        assertEquals(listOf("9:15 AM", "5:30 PM", "Jan 07, 2030", "Jan 09, 2030"),
            listOf(R.id.buttondatebet, R.id.button4bet, R.id.buttonEndDatebet, R.id.button5bet).map { text(add, it) })

        add.findViewById<EditText>(R.id.editTextTextPersonName).setText("Sam")
        add.findViewById<View>(R.id.create_pass_button).performClick()
        started(add, ReviewVisitorPassActivity::class.java)
    }

    @Test
    fun theLastMinuteEntryIsAQuarterToTheHour() {
        paired()
        val add = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup().get()
        for ((button, tag, minute) in listOf(Triple(R.id.button4, "StartTime", R.id.minute), Triple(R.id.button5, "EndTime", R.id.minuteend))) {
            // maxValue is the last minute entry; the hour and format pickers are left untouched.
            openDialog(add, button, tag).findViewById<NumberPicker>(minute).apply { value = maxValue }
            closeDialog(add, tag)
        }
        // The last entry is :45, and the untouched pickers give 8 and AM, so both buttons read
        // 8:45 AM.
        assertEquals(listOf("8:45 AM", "8:45 AM"), listOf(R.id.button4, R.id.button5).map { text(add, it) })
    }

    @Test
    fun rotatingTheAddScreenKeepsItsChoices() {
        paired()
        val controller = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup()
        chooseDays(controller.get(), R.id.monday, R.id.Wednesday)
        // On the repeating layout, buttondatebet opens the StartTime dialog.
        pickTime(controller.get(), R.id.buttondatebet, "StartTime", 9, 1, "AM")
        // recreate rebuilds the activity as a rotation would. The review must still show the days
        // and the 9:15 AM start, paired with the default 8:00 PM end.
        val add = controller.recreate().get()
        idle()
        add.findViewById<View>(R.id.create_pass_button).performClick()
        val review = started(add, ReviewVisitorPassActivity::class.java)
        assertEquals(listOf("Mon, Wed", "9:15 AM - 8:00 PM"), listOf(R.id.pass_repeat_label, R.id.pass_hours).map { text(review, it) })
    }

    @Test
    fun reviewShowsTheServersQrCodeAndShareSavesThePassToTheList() {
        paired()
        val add = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.editTextTextPersonName).setText("Sam")
        chooseDays(add, R.id.monday, R.id.Wednesday)
        pickTime(add, R.id.buttondatebet, "StartTime", 9, 0, "AM")
        pickTime(add, R.id.button4bet, "EndTime", 5, 0, "PM")
        // buttonEndDatebet opens the start date dialog and button5bet the end date dialog,
        // following the crosswise layout.
        pickDate(add, R.id.buttonEndDatebet, "StartDialoge", 2030, 1, 7)
        pickDate(add, R.id.button5bet, "EndDialoge", 2030, 1, 30)
        add.findViewById<View>(R.id.create_pass_button).performClick()
        val review = started(add, ReviewVisitorPassActivity::class.java)
        assertEquals(listOf("Sam", "Mon, Wed", "9:00 AM - 5:00 PM", "From:Jan 07, 2030 to Jan 30, 2030"),
            listOf(R.id.pass_name, R.id.pass_repeat_label, R.id.pass_hours, R.id.pass_hours_label).map { text(review, it) })

        // INVALID is the text of the placeholder code, and the wait ends once the server's code
        // replaces it.
        waitFor { qrText(review) != "INVALID" }
        // The payload is the URL-safe Base64 JSON before the first dot. It is checked against the
        // form's values and the paired 61.
        val pass = JSONObject(String(Base64.getUrlDecoder().decode(qrText(review).substringBefore("."))))
        assertEquals(listOf(61, "Sam", "MultiUse", "MW", "2030-01-07T09:00:00", "2030-01-30T17:00:00"),
            listOf("l", "n", "t", "r", "s", "e").map { pass.get(it) })

        review.findViewById<View>(R.id.share_button).performClick()
        val chooser = shadowOf(review).nextStartedActivityForResult
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/jpeg", send.action to send.type)
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://media/"))
        // A successful share saves the pass and opens the list that shows it.
        shadowOf(review).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("Sam"), savedNames())
        val list = started(review, VisitorPassesActivity::class.java)
        assertEquals(listOf("Sam MultiUse"), rows(list).map { "${text(it, R.id.lblvisitorName)} ${text(it, R.id.subtext)}" })
    }

    @Test
    fun editGoesBackAndDeleteReturnsToTheListWithTheFormReset() {
        paired()
        val addScreen = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup()
        val add = addScreen.get()
        chooseDays(add, R.id.Friday)
        add.findViewById<View>(R.id.onlyone).performClick()
        add.findViewById<View>(R.id.create_pass_button).performClick()
        val review = started(add, ReviewVisitorPassActivity::class.java)
        // Edit only finishes the review, returning to the same add screen with its choices intact.
        review.findViewById<View>(R.id.edit_button).performClick()
        assertTrue(review.isFinishing)

        add.findViewById<View>(R.id.create_pass_button).performClick()
        val again = started(add, ReviewVisitorPassActivity::class.java)
        again.findViewById<View>(R.id.delete_pass_button).performClick()
        val intent = shadowOf(again).nextStartedActivity
        assertEquals(VisitorPassesActivity::class.java.name, intent.component!!.className)
        // Delete starts the list with CLEAR_TOP set, so the screens above the list are cleared.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        addScreen.pause().stop().destroy() // cleared from above the list
        Robolectric.buildActivity(VisitorPassesActivity::class.java, intent).setup()
        idle()
        val repo = repo()
        // After the delete the repo holds the defaults: long label Never, empty short label, pass
        // type false, and no day codes or repeats. No pass was ever saved, so Passes.json does not
        // exist.
        assertEquals(listOf("Never", "", false), listOf(repo.getLongList(), repo.getRepeats.value, repo.getPassTypes()))
        assertEquals(listOf(emptyList<Int>(), emptyList<Repeats>()), listOf(repo.getBtns.value, repo.getRepeatsList.value))
        assertFalse(passesFile.exists())
    }

    @Test
    fun theAddScreenOpenedAfterADeleteStartsFromTheDefaults() {
        paired()
        val first = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup().get()
        chooseDays(first, R.id.Friday)
        first.findViewById<View>(R.id.onlyone).performClick()
        pickTime(first, R.id.button4, "StartTime", 9, 1, "AM")
        // The DELETEPRESSED extra with value delete makes the new add screen reset the form.
        val intent = Intent(app, AddVisitorPassActivity::class.java).putExtra("DELETEPRESSED", "delete")
        val add = Robolectric.buildActivity(AddVisitorPassActivity::class.java, intent).setup().get()
        idle()
        val repo = repo()
        assertEquals(listOf("Never", "", false, emptyList<Int>()), listOf(repo.getLongList(), repo.getRepeats.value, repo.getPassTypes(), repo.getBtns.value))
        // The reset start time reads the default 8:00 pm in lowercase, not the 9:15 AM picked on
        // the first screen.
        assertEquals("8:00 pm", text(add, R.id.button4))
    }

    @Test
    fun formValuesTravelThroughTinyDbToTheReviewsTypeAndAllDayBranches() {
        paired()
        val add = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.editTextTextPersonName).setText("Kim")
        add.findViewById<View>(R.id.onlyone).performClick()
        pickDate(add, R.id.buttondate, "StartDialoge", 2030, 1, 7)
        pickDate(add, R.id.buttonEndDate, "EndDialoge", 2030, 1, 8)
        add.findViewById<View>(R.id.create_pass_button).performClick()
        // Creating the pass stores the form in the default SharedPreferences, and passTypes true
        // marks the one-time choice.
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals(listOf("Kim", "Jan 07, 2030", "8:00 PM", "Jan 08, 2030", true),
            listOf(prefs.getString("passName", null), prefs.getString("dateStart", null), prefs.getString("timeStart", null),
                prefs.getString("dateEnd", null), prefs.getBoolean("passTypes", false)))
        val oneTime = started(add, ReviewVisitorPassActivity::class.java)
        // The one-time branch shows Only-Once and Starting and Ending lines with the default 8:00
        // PM, and hides the repeats label.
        assertEquals(listOf("Kim", "Only-Once", "Starting:Jan 07, 2030 at 8:00 PM", "Ending:Jan 08, 2030 at 8:00 PM"),
            listOf(R.id.pass_name, R.id.pass_type_label, R.id.pass_hours, R.id.pass_hours_label).map { text(oneTime, it) })
        assertEquals(View.INVISIBLE, oneTime.findViewById<View>(R.id.pass_repeat_label).visibility)

        oneTime.findViewById<View>(R.id.edit_button).performClick()
        // Back on the same add screen, all day is switched on for a second review.
        add.findViewById<SwitchCompat>(R.id.switch1).isChecked = true
        add.findViewById<View>(R.id.create_pass_button).performClick()
        val allDay = started(add, ReviewVisitorPassActivity::class.java)
        // With all day on, the type label is hidden and the repeats label shows Never; allDay is
        // stored as true.
        assertEquals(View.INVISIBLE, allDay.findViewById<View>(R.id.pass_type_label).visibility)
        assertEquals(View.VISIBLE, allDay.findViewById<View>(R.id.pass_repeat_label).visibility)
        assertEquals("Never", text(allDay, R.id.pass_repeat_label))
        assertTrue(prefs.getBoolean("allDay", false))
    }

    @Test
    fun aPassTheServerRefusesKeepsThePlaceholderQrCode() {
        paired()
        val add = Robolectric.buildActivity(AddVisitorPassActivity::class.java).setup().get()
        // The form starts with the same start and end, which the server refuses to encode.
        add.findViewById<View>(R.id.create_pass_button).performClick()
        val review = started(add, ReviewVisitorPassActivity::class.java)
        // A short 1500 ms wait. waitFor returns without failing on timeout, so the assertion below
        // sees the placeholder.
        waitFor(1500) { qrText(review) != "INVALID" }
        assertEquals("INVALID", qrText(review))
    }

    @Test
    fun repeatChoicesGiveLongAndShortLabelsCodesAndRepeats() {
        paired()
        val custom = Robolectric.buildActivity(CustomActivity::class.java).setup().get()
        // A tap toggles a day: one Sunday gives Sundays, and a second tap clears it to Never with
        // the checked mark shown.
        click(custom, R.id.Sunday)
        assertEquals("Sundays", text(custom, R.id.custom_lbl))
        click(custom, R.id.Sunday)
        assertEquals("Never", text(custom, R.id.custom_lbl))
        assertEquals(View.VISIBLE, custom.findViewById<View>(R.id.checked).visibility)
        // all selects the seven days. Deselecting five of them leaves Mon, Wed, and then dropping
        // Wed leaves the single-day form Mondays.
        click(custom, R.id.all)
        assertEquals("Daily", text(custom, R.id.custom_lbl))
        click(custom, R.id.tuesday, R.id.Thursday, R.id.Friday, R.id.Saturday, R.id.Sunday)
        assertEquals("Mon, Wed", text(custom, R.id.custom_lbl))
        click(custom, R.id.Wednesday)
        assertEquals("Mondays", text(custom, R.id.custom_lbl))
        // Going back stores the choice in the repo, and idle lets the posted work finish.
        custom.onBackPressed()
        idle()
        // A single day uses the same text for the short and long labels, with code 1 for Monday.
        assertStored("Mondays", "Mondays", listOf(1), listOf(Repeats.M))
    }

    @Test
    fun reopeningTheRepeatsScreenKeepsTheChoice() {
        paired()
        var custom = Robolectric.buildActivity(CustomActivity::class.java).setup().get()
        click(custom, R.id.tuesday, R.id.Thursday)
        custom.onBackPressed()
        idle()
        // A new screen must restore Tue, Thu from the repo.
        custom = Robolectric.buildActivity(CustomActivity::class.java).setup().get()
        assertEquals("Tue, Thu", text(custom, R.id.custom_lbl))
        custom.onBackPressed()
        idle()
        // Several days store two-letter short labels and three-letter long ones; Tuesday and
        // Thursday are codes 2 and 4.
        assertStored("Tu, Th", "Tue, Thu", listOf(2, 4), listOf(Repeats.T, Repeats.H))

        custom = Robolectric.buildActivity(CustomActivity::class.java).setup().get()
        click(custom, R.id.all)
        custom.onBackPressed()
        idle()
        custom = Robolectric.buildActivity(CustomActivity::class.java).setup().get()
        // After choosing all, the reopened screen shows Sundaybtn.
        assertEquals(View.VISIBLE, custom.findViewById<View>(R.id.Sundaybtn).visibility)
        custom.onBackPressed()
        idle()
        // Daily stores the codes in the order 8 and then 1 to 7, with a single daily repeat.
        assertStored("Daily", "Daily", listOf(8, 1, 2, 3, 4, 5, 6, 7), listOf(Repeats.daily))
    }

    /** The app started on a paired phone, with its config read, as when the intercoms screen opens the passes. */
    private fun paired() {
        pairedWithConfig(61, 42)
        // The app's start sets the form's defaults.
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
    }

    /**
     * Resolves the repo from the running Koin context, so it only works before tearDown stops
     * Koin.
     */
    private fun repo(): DataRepo = KoinJavaComponent.get(DataRepo::class.java)

    /**
     * Compares in order: short label, long label, day codes and repeats list.
     */
    private fun assertStored(short: String, long: String, codes: List<Int>, repeats: List<Repeats>) {
        val repo = repo()
        assertEquals(listOf(short, long, codes, repeats),
            listOf(repo.getRepeats.value, repo.getLongList(), repo.getBtns.value, repo.getRepeatsList.value))
    }

    /** Opens the repeats screen from the add screen, picks the days and goes back. */
    private fun chooseDays(add: AddVisitorPassActivity, vararg days: Int) {
        add.findViewById<View>(R.id.nevertext).performClick()
        val custom = started(add, CustomActivity::class.java)
        click(custom, *days)
        // backButtn returns to the add screen, and idle runs the work that posts.
        custom.findViewById<View>(R.id.backButtn).performClick()
        idle()
    }

    private fun pickTime(activity: AppCompatActivity, button: Int, tag: String, hour: Int, quarter: Int, amPm: String) {
        val view = openDialog(activity, button, tag)
        // The tag picks the picker ids: StartTime uses hour, minute and timeFormat, and any other
        // tag uses the end variants.
        view.findViewById<NumberPicker>(if (tag == "StartTime") R.id.hour else R.id.hourend).value = hour
        // quarter is the minute picker's value, not a number of minutes.
        view.findViewById<NumberPicker>(if (tag == "StartTime") R.id.minute else R.id.minuteend).value = quarter
        // Format value 1 is AM and 2 is PM.
        view.findViewById<NumberPicker>(if (tag == "StartTime") R.id.timeFormat else R.id.timeFormatend).value = if (amPm == "AM") 1 else 2
        closeDialog(activity, tag)
    }

    private fun pickDate(activity: AppCompatActivity, button: Int, tag: String, year: Int, month: Int, day: Int) {
        // DatePicker months are zero-based, so month 1 becomes 0, January.
        openDialog(activity, button, tag).findViewById<DatePicker>(R.id.datePicker).updateDate(year, month - 1, day)
        closeDialog(activity, tag)
    }

    private fun openDialog(activity: AppCompatActivity, button: Int, tag: String): View {
        activity.findViewById<View>(button).performClick()
        // idle lets the dialog fragment be added before it is looked up by tag; requireView throws
        // if it has no view.
        idle()
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    private fun closeDialog(activity: AppCompatActivity, tag: String) {
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dismiss()
        // Callers read the button texts only after this dismissal and idle.
        idle()
    }

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        // Each call consumes the next started intent, so calls must follow the order in which
        // screens were started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Building from the captured intent keeps its extras.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun rows(list: Activity): List<View> {
        val recycler = list.findViewById<RecyclerView>(R.id.recycle)
        // Without a layout pass the RecyclerView has no child views. Measuring and laying it out
        // at 1000 by 2000 makes it create its rows, and only rows that fit are returned.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 2000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun savedNames(): List<String> {
        // Reads the file fresh on each call; a missing file or one that is not a JSON array
        // throws.
        val passes = JSONArray(passesFile.readText())
        return (0 until passes.length()).map { passes.getJSONObject(it).getString("passName") }
    }

    private fun qrText(activity: Activity): String {
        val bitmap = (activity.findViewById<ImageView>(R.id.qr_code).drawable as BitmapDrawable).bitmap
        // RGBLuminanceSource takes ARGB ints row by row, so the whole bitmap is copied out first;
        // decode throws if no code is found.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /**
     * Clicks in the given order, which matters because each click toggles a day.
     */
    private fun click(activity: Activity, vararg ids: Int) = ids.forEach { activity.findViewById<View>(it).performClick() }

    private fun text(parent: Any, id: Int): String =
        (if (parent is Activity) parent.findViewById<TextView>(id) else (parent as View).findViewById<TextView>(id)).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(millis: Long = 5000, condition: () -> Boolean) {
        // Polls the condition every 20 ms, running the main looper between checks, until it holds
        // or millis pass; with the default 5000 that is about 250 checks. It never fails on
        // timeout, so callers assert afterwards, and it idles once more at the end.
        val end = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
    }
}
