/*
 * Full-screen incoming-call screen that can appear over the lock screen and wake the display.
 * onCreate first requests the lock-screen behaviour, then reads the call invite and notification
 * id from the launching intent. Answering forwards both to IntercomsActivity with ACTION_ACCEPT.
 * Declining stops the notification service, removes the notification, rejects the invite and
 * forwards ACTION_REJECT before finishing.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.R
import ai.mnemo.whoo.databinding.ActivityLockscreenBinding
import ai.mnemo.whoo.services.IncomingCallNotificationService
import ai.whoo.lib.adapters.WhooCallInvite
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class LockscreenActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLockscreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The lock-screen settings are applied before the layout is inflated.
        showWhenLockedAndTurnScreenOn()
        super.onCreate(savedInstanceState)
        binding = ActivityLockscreenBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        val answer: Button = findViewById(R.id.answer_call_button)
        val callInvite:WhooCallInvite? = intent.getParcelableExtra("INCOMING_CALL_INVITE")
        // Defaults to 0 when the extra is missing; the same value later serves as the
        // PendingIntent request code.
        val notificationId:Int
               = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0)

        answer.setOnClickListener {
            navigateToIntercomsActivity(callInvite, notificationId, "ACTION_ACCEPT")
        }
        val decline: Button = findViewById(R.id.decline_call_button)
        decline.setOnClickListener{
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Stop the service that is holding the notification if it's running
            stopForegroundServiceIfRunning()
            // Cancel/remove the notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // On 8.1 and later the whole callnotification channel is deleted, which also
                // removes its notifications; older versions cancel the single notification by id.
                notificationManager.deleteNotificationChannel("callnotification")
            } else {
                notificationManager.cancel(notificationId)
            }
            // Cancel/reject audio call
            callInvite?.reject(this)
            // The invite is still forwarded after rejection, so IntercomsActivity receives the
            // same extras on both paths.
            navigateToIntercomsActivity(callInvite, notificationId, "ACTION_REJECT")
            finish()
        }

    }

    private fun stopForegroundServiceIfRunning() {
        val incomingCallNotificationServiceIntent = Intent(this,
            IncomingCallNotificationService::class.java)
        stopService(incomingCallNotificationServiceIntent)
    }

    /**
     * Sends an immutable PendingIntent at once instead of calling startActivity. SINGLE_TOP lets
     * an instance already on top receive the intent through onNewIntent, and NEW_TASK allows the
     * start outside the current task. The action string is the only value that differs between
     * answer and decline.
     */
    private fun navigateToIntercomsActivity(callInvite: WhooCallInvite?, notificationId: Int,action: String) {
        val intent = Intent(this, IntercomsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("INCOMING_CALL_INVITE", callInvite)
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId)
        intent.action = action
        // Using notificationId as the request code keeps PendingIntents for different notification
        // ids distinct.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        try {
            pendingIntent.send()
        } catch (exception:PendingIntent.CanceledException) {
            exception.printStackTrace()
        }
    }
    private fun showWhenLockedAndTurnScreenOn() {
        // Ensure this activity shows up when the screen is locked, and also turn the screen on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            // Before 8.1 the same behaviour is requested through window flags.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

}
