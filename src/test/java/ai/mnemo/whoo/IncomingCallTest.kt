/*
 * Exercises the incoming-call path from a push message to the screens. An FCM service starts a
 * notification service, whose foreground notification carries full-screen, content and action
 * intents that open the lock screen, the intercoms screen or the video call. Two service pairs are
 * used: the app's own lock-screen ones, and CallerNotificationService with CallerMessagingService
 * built on the library's bases. Each test reads started intents back from Robolectric's shadows
 * and builds the next screen from them itself, since nothing is really launched.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.IntercomsActivity
import ai.mnemo.whoo.activities.LockscreenActivity
import ai.mnemo.whoo.activities.VideoViewActivity
import ai.mnemo.whoo.activities.hack_calljustEnded
import ai.mnemo.whoo.services.IncomingCallNotificationService
import ai.mnemo.whoo.services.VoiceFirebaseInstanceIDService
import ai.mnemo.whoo.services.VoiceFirebaseMessagingService
import ai.whoo.lib.MobileManager
import ai.whoo.lib.adapters.WhooCallInvite
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.services.IncomingCallNotificationServiceExtend
import ai.whoo.lib.services.VoiceFirebaseMessagingServiceExtend
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        freshStart()
        // Running FirebaseInitProvider initialises the default FirebaseApp that the messaging
        // services rely on. tearDown clears it so the next test can set it up again.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "ai.mnemo.whoo.firebaseinitprovider")
        pairedWithConfig(61, 1234567)
    }

    @After fun tearDown() { stopKoin(); FirebaseApp.clearInstancesForTest() }

    @Test
    fun pushShowsLockScreenWhoseAnswerOpensTheVideoCallWithTheCallingDoor() {
        // The caller 62 differs from the paired location 61. The "from" extra of the call intent,
        // checked below, shows that the door id passes unchanged through notification, lock screen
        // and intercoms.
        val service = notificationServiceFor(push("twilio.voice.call", "CA1", from = "62"))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("callnotification", notification.channelId)
        // savedIntent unwraps the PendingIntent into the Intent it would launch, so the lock
        // screen is built exactly as the system would start it.
        val lockscreenIntent = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(LockscreenActivity::class.java.name, lockscreenIntent.component!!.className)

        val lockscreen = Robolectric.buildActivity(LockscreenActivity::class.java, lockscreenIntent).setup().get()
        lockscreen.findViewById<View>(R.id.answer_call_button).performClick()
        val accept = shadowOf(app).nextStartedActivity
        assertEquals("ACTION_ACCEPT", accept.action)

        val intercoms = Robolectric.buildActivity(IntercomsActivity::class.java, accept).setup().get()
        // The intercoms screen may start other activities first, so this drains started intents
        // until the video call appears. first throws if the sequence ends without one.
        val callIntent = generateSequence { shadowOf(intercoms).nextStartedActivity }
            .first { it.component?.className == VideoViewActivity::class.java.name }
        assertEquals(ClientLocationId(62), callIntent.getSerializableExtra("from"))

        // The flag is cleared first, so the assertion after hang-up passes only if the completion
        // handler set it during this test.
        hack_calljustEnded = false
        val call = Robolectric.buildActivity(VideoViewActivity::class.java, callIntent).setup().get()
        call.findViewById<View>(R.id.hang_up_button).performClick()
        assertTrue("completion handler ran", hack_calljustEnded)
    }

    @Test
    fun lockScreenDeclineRejectsTheInviteAndStopsTheNotificationService() {
        val service = notificationServiceFor(push("twilio.voice.call", "CA2"))
        val lockscreenIntent = shadowOf(shadowOf(service).lastForegroundNotification.fullScreenIntent).savedIntent
        val lockscreen = Robolectric.buildActivity(LockscreenActivity::class.java, lockscreenIntent).setup().get()

        lockscreen.findViewById<View>(R.id.decline_call_button).performClick()

        // Declining stops the notification service, deletes the "callnotification" channel, starts
        // an ACTION_REJECT activity and finishes the lock screen.
        assertEquals(IncomingCallNotificationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("callnotification"))
        assertEquals("ACTION_REJECT", shadowOf(app).nextStartedActivity.action)
        assertTrue(lockscreen.isFinishing)
    }

    @Test
    fun acceptingFromTheNotificationOpensTheIntercomsScreenAndStopsTheRinging() {
        // The services are built step by step here rather than through notificationServiceFor.
        // This keeps the start intent so it can be resent with a new action to the same running
        // service.
        Robolectric.buildService(VoiceFirebaseMessagingService::class.java).create().get().onMessageReceived(push("twilio.voice.call", "CA5"))
        val start = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(IncomingCallNotificationService::class.java, start).create().startCommand(0, 1).get()

        // Resending the intent with ACTION_ACCEPT and start id 2 stands for the notification's
        // accept reaching the running service. It must leave no foreground notification and
        // forward invite CA5 to IntercomsActivity.
        service.onStartCommand(Intent(start).setAction("ACTION_ACCEPT"), 0, 2)

        assertNull(shadowOf(service).lastForegroundNotification)
        val accept = shadowOf(app).nextStartedActivity
        assertEquals(IntercomsActivity::class.java.name, accept.component!!.className)
        assertEquals("ACTION_ACCEPT", accept.action)
        assertEquals("CA5", accept.getParcelableExtra<WhooCallInvite>("INCOMING_CALL_INVITE")!!.callSid)
    }

    @Test
    fun aCallersNotificationOfASecondCallHandsOnThatCallsInvite() {
        // One service instance receives two pushes in turn. Each notification must carry its own
        // call's invite (CA6, then CA7) in all three pending intents, rather than the first
        // call's.
        val service = Robolectric.buildService(CallerNotificationService::class.java).create().get()
        for (callSid in listOf("CA6", "CA7")) {
            Robolectric.buildService(CallerMessagingService::class.java).create().get().onMessageReceived(push("twilio.voice.call", callSid))
            service.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
            val notification = shadowOf(service).lastForegroundNotification
            // actions[1] is the notification's second action button.
            for (pending in listOf(notification.fullScreenIntent, notification.contentIntent, notification.actions[1].actionIntent))
                assertEquals(callSid, shadowOf(pending).savedIntent.getParcelableExtra<WhooCallInvite>("INCOMING_CALL_INVITE")!!.callSid)
        }
    }

    @Test
    fun cancelOnACallersNotificationAfterAcceptCancelsTheCall() {
        Robolectric.buildService(CallerMessagingService::class.java).create().get().onMessageReceived(push("twilio.voice.call", "CA8"))
        val accept = Intent(shadowOf(app).nextStartedService).setAction("ACTION_ACCEPT")
        // Starting the service with an accept intent puts its notification into the accepted
        // state. There the second action is ACTION_CANCEL_CALL and carries invite CA8.
        val service = Robolectric.buildService(CallerNotificationService::class.java, accept).create().startCommand(0, 1).get()

        val cancel = shadowOf(shadowOf(service).lastForegroundNotification.actions[1].actionIntent).savedIntent
        assertEquals("ACTION_CANCEL_CALL", cancel.action)
        assertEquals("CA8", cancel.getParcelableExtra<WhooCallInvite>("INCOMING_CALL_INVITE")!!.callSid)
    }

    @Test
    fun inAppInviteRingsWithAcceptRejectDialogAndACancelledInviteStopsTheRinging() {
        val controller = Robolectric.buildActivity(IntercomsActivity::class.java).setup()
        val intercoms = controller.get()

        // With the setup's pairing config, caller 61 is announced as the front door and caller 62,
        // further down, as the back door.
        inviteWhileOpen(controller, "CA3", from = "61")
        assertEquals("Visitor at Front Door", dialogMessage())
        assertTrue(ringing())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work the click posted to the main looper, so ringing() sees the state
        // after it.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ringing())
        val callIntent = generateSequence { shadowOf(intercoms).nextStartedActivity }
            .first { it.component?.className == VideoViewActivity::class.java.name }
        assertEquals(ClientLocationId(61), callIntent.getSerializableExtra("from"))

        inviteWhileOpen(controller, "CA4", from = "62")
        assertEquals("Visitor at Back Door", dialogMessage())
        assertTrue(ringing())
        // The cancel for CA4 travels the pre-O path through the caller services to the open
        // screen. It must both silence the ring and dismiss the dialog.
        callerServicesFor(push("twilio.voice.cancel", "CA4", from = "62"))
        assertFalse(ringing())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun answerOnTheNotificationWhileTheInAppDialogRingsStopsTheRingingAndClosesTheDialog() {
        val controller = Robolectric.buildActivity(IntercomsActivity::class.java).setup()
        val invite = inviteWhileOpen(controller, "CA5", from = "61")
        assertTrue(ringing())

        // Sending the invite intent back with ACTION_ACCEPT to the open activity stands for
        // answering on the notification while the in-app dialog is up.
        controller.newIntent(Intent(invite).setAction("ACTION_ACCEPT"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ringing())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun destroyedVoiceAdapterNoLongerHearsCancelledInvites() {
        val controller = Robolectric.buildActivity(IntercomsActivity::class.java).setup()
        inviteWhileOpen(controller, "CA6", from = "61")
        // After destroyVoice a cancel push must not reach the dialog, so the dialog is expected to
        // still be showing.
        MobileManager.getInstance().destroyVoice()

        callerServicesFor(push("twilio.voice.cancel", "CA6", from = "61"))
        assertTrue("a destroyed adapter closed its dialog", ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun openingTheAppRegistersForCallInvitesWithTheVoiceTokenAndThePushToken() {
        // The push token as Firebase keeps it from an earlier start: no Google Play services hand one out here.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|000000000000|*",
            JSONObject().put("token", "push-token-1").put("appVersion", "166").put("timestamp", System.currentTimeMillis()).toString()).commit()

        Robolectric.buildActivity(IntercomsActivity::class.java).setup()

        // Registration completes asynchronously, so the test waits for the ANDROID_CLIENT log line
        // naming the push token stored above.
        waitFor { ShadowLog.getLogsForTag("ANDROID_CLIENT").any { it.msg == "Successfully registered FCM push-token-1" } }
    }

    @Test
    fun tokenRefreshSendsTheLocalFcmTokenBroadcast() {
        val heard = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { heard.add(intent.action!!) }
        }, IntentFilter(AppUtils.ACTION_FCM_TOKEN))

        // onTokenRefresh is called directly. LocalBroadcastManager delivers through the main
        // looper, so the idle is needed before the receiver has heard anything.
        Robolectric.buildService(VoiceFirebaseInstanceIDService::class.java).create().get().onTokenRefresh()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("ACTION_FCM_TOKEN"), heard)
    }

    /**
     * Builds the push from raw data keys: the message type, the call sid, twi_to naming customer
     * 1234567, and the caller id in twi_from, which defaults to the paired location "61".
     */
    private fun push(type: String, callSid: String, from: String = "61") = RemoteMessage(Bundle().apply {
        putString("from", "fcm-sender")
        putString("twi_message_type", type)
        putString("twi_call_sid", callSid)
        putString("twi_to", "whoo_1234567")
        putString("twi_from", from)
    })

    /** Hands the push to the app's FCM service and runs the notification service it starts. */
    private fun notificationServiceFor(message: RemoteMessage): IncomingCallNotificationService {
        Robolectric.buildService(VoiceFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        val start = shadowOf(app).nextStartedService
        // Confirms that the app's FCM service started the lock-screen notification service before
        // that service is built from the intent.
        assertEquals(IncomingCallNotificationService::class.java.name, start.component!!.className)
        return Robolectric.buildService(IncomingCallNotificationService::class.java, start).create().startCommand(0, 1).get()
    }

    /**
     * Hands the push to a caller's services built on the library's, as a device older than Android O
     * runs them: only there does the notification service send the invite to the open app.
     */
    private fun callerServicesFor(message: RemoteMessage) {
        Robolectric.buildService(CallerMessagingService::class.java).create().get().onMessageReceived(message)
        val start = shadowOf(app).nextStartedService
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is overwritten by reflection only around the start command. The finally restores
        // it even if the service throws, so later code and tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            Robolectric.buildService(CallerNotificationService::class.java, start).create().startCommand(0, 1)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // Idling delivers what the service posted, such as a cancel reaching an open dialog,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A push's invite, which the caller's notification service sends on to the open intercoms screen; returns that intent. */
    private fun inviteWhileOpen(intercoms: ActivityController<IntercomsActivity>, callSid: String, from: String): Intent {
        callerServicesFor(push("twilio.voice.call", callSid, from))
        // On the pre-O path the invite arrives as an activity start with ACTION_INCOMING_CALL.
        // newIntent hands it to the already open screen, as the system does for a running
        // activity.
        val invite = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == AppUtils.ACTION_INCOMING_CALL }
        intercoms.newIntent(invite)
        shadowOf(Looper.getMainLooper()).idle()
        return invite
    }

    private fun dialogMessage(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // android.R.id.message is the AlertDialog's own message view, which holds the visitor
        // text.
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    private fun ringing(): Boolean {
        // The local helper reads a private field by name and throws if it is null. The chain
        // follows MobileManager's voice adapter down to its sound pool manager, so renaming any of
        // these fields breaks ringing().
        fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!
        val ringer = MobileManager.getInstance().field("voiceAdapter").field("whooVoiceAdapterMobile").field("soundPoolManager")
        return ringer.field("playing") as Boolean
    }
}

/** A caller's own services, built on the library's (the app's own service is the lock-screen one). */
class CallerNotificationService : IncomingCallNotificationServiceExtend(R.drawable.ic_call_end_white_24dp,
    IntercomsActivity::class.java, LockscreenActivity::class.java)

/**
 * Hands CallerNotificationService to the library base, so pushes this service receives start the
 * caller's notification service rather than the app's.
 */
class CallerMessagingService : VoiceFirebaseMessagingServiceExtend(CallerNotificationService::class.java)
