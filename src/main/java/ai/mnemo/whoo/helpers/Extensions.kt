/*
 * Provides Context extensions that convert between epoch milliseconds, date and time strings, and
 * Joda LocalDateTime using English-locale SimpleDateFormat patterns. It also has a View helper
 * that blocks repeat clicks. None of the conversions reads the Context. The parsing ones throw
 * ParseException when the input does not match their pattern.
 */
package ai.mnemo.whoo.helpers

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.joda.time.LocalDateTime

fun Context.convertLongToTime(time: Long): String {
    val date = Date(time)
    val format = SimpleDateFormat(Constant.dateFormat, Locale.ENGLISH)
    return format.format(date)
}

fun Context.convertLongToTimeD(time: Long): String {
    val date = Date(time)
    val format = SimpleDateFormat(Constant.dateFormat, Locale.ENGLISH)
    return format.format(date)
}

fun Context.currentTimeToLong(): Long {
    return System.currentTimeMillis()
}


fun Context.convertToLocalDateTime(date: String): LocalDateTime {
    val format = SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.ENGLISH)
    return LocalDateTime(format.parse(date))
}

fun Context.convertDateToFormat(date: String): String {
    val format = SimpleDateFormat("yyyy,M,d", Locale.ENGLISH)
    val time = format.parse(date)
    val formatNew = SimpleDateFormat(Constant.dateFormatTwo, Locale.ENGLISH)
    return formatNew.format(time!!)
}

/**
 * Parsing with a single m accepts one- or two-digit minutes, and the output pattern pads them, so
 * "09:5 PM" becomes "09:05 PM".
 */
fun Context.convertDateToTime(date: String): String {
    val format = SimpleDateFormat("hh:m aa", Locale.ENGLISH)
    val time = format.parse(date)
    val formatNew = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
    return formatNew.format(time!!)
}

// Disables the view for one second to block repeated clicks.
private fun View.removeDoubleClickMore() {
    this.isEnabled = false
    // Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
    // such as the main thread.
    val handler = Handler()
    handler.postDelayed({
        if (this.context != null && this.context is Activity) {
            val activity = this.context as Activity
            activity.isFinishing
        }
        this.isEnabled = true
    }, 1000)
}
