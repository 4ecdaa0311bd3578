package ai.whoo.lib.services;

import ai.whoo.lib.adapters.WhooCallInvite;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.twilio.voice.CallInvite;

/**
 * <h1>IncomingCallNotificationServiceExtend</h1>
 *
 * This service runs in foreground mode. For an incoming call on Android O and later it shows a
 * notification whose full screen intent opens the lockscreen activity and whose actions open the
 * intercoms activity to receive or cancel the call. On older versions the call invite is sent
 * straight to the intercoms activity. Accept, reject and cancel requests arrive as service
 * actions; a cancelled call is passed on as a local broadcast.
 */
@TargetApi(Build.VERSION_CODES.M)
public class IncomingCallNotificationServiceExtend extends Service {

    private static final String TAG = "IncomingCallNotificationServiceExtend";
    private final int appIconResId;
    private final Class<?> intercomsActivityClass;
    private final Class<?> lockscreenActivityClass;

    /**
     * Subclasses pass these from their own no-argument constructor, because the platform creates
     * the service; the icon is the small icon of every notification posted here.
     */
    public IncomingCallNotificationServiceExtend(int appIconResId,
                                                 Class<?> intercomsActivityClass,
                                                 Class<?> lockscreenActivityClass) {
        this.appIconResId = appIconResId;
        this.intercomsActivityClass = intercomsActivityClass;
        this.lockscreenActivityClass = lockscreenActivityClass;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // This is null unless the sender put a CallInvite under this key. Cancel intents carry
        // CANCELLED_CALL_INVITE instead, so it is null for them. Accept and reject dereference it
        // and need it present.
        CallInvite callInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE");
        // The id defaults to 0 when absent, and startForeground rejects an id of 0, so incoming
        // call and accept intents must carry a nonzero id.
        int notificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);

        // Switching on a null String throws NullPointerException, so every start intent must set
        // an action; unknown actions are ignored.
        switch(action) {
            case "ACTION_INCOMING_CALL":
                handleIncomingCall(callInvite, notificationId);
                break;
            case "ACTION_CANCEL_CALL":
                handleCancelledCall(intent);
                break;
            case "ACTION_ACCEPT":
                accept(callInvite, notificationId);
                break;
            case "ACTION_REJECT":
                reject(callInvite);
                break;
            default:
                break;
        }

        // After the process is killed, the system does not recreate the service with a null
        // intent, so a call in progress is not picked up again.
        return START_NOT_STICKY;
    }

    private Notification createNotification(CallInvite callInvite, int notificationId, int channelImportance) {
        PendingIntent pendingIntent;
        Bundle extras = new Bundle();
        extras.putString("CALL_SID", callInvite.getCallSid());

        // Android O and later require a channel for every notification; older versions have no
        // channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createChannel(channelImportance);

            return buildNotification(callInvite.getFrom() + " is calling.",
                    extras,
                    callInvite,
                    notificationId,
                    channelId);
        } else {
            /*
             * Intent to open intercoms activity
             */
            pendingIntent = activityIntent(intercomsActivityClass, WhooCallInvite.Companion.fromCallInvite(callInvite),
                    notificationId, "ACTION_ACCEPT");

            return new NotificationCompat.Builder(this)
                    .setSmallIcon(appIconResId)
                    .setContentTitle(getString(appIconResId))
                    .setContentText(callInvite.getFrom() + " is calling.")
                    .setAutoCancel(true)
                    .setExtras(extras)
                    .setContentIntent(pendingIntent)
                    .setGroup("test_app_notification")
                    .setColor(Color.rgb(214, 10, 37)).build();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildNotification(String text,
                                           Bundle extras,
                                           CallInvite callInvite,
                                           int notificationId,
                                           String channelId) {

        // The activities read a WhooCallInvite; the three intents share one.
        WhooCallInvite whooInvite = WhooCallInvite.Companion.fromCallInvite(callInvite);

        /*
         * Intent to open lockscreen. The three differ in component or action, so within one
         * notification they do not replace one another.
         */
        PendingIntent lockscreenIntent = activityIntent(lockscreenActivityClass, whooInvite, notificationId, "ACTION_ACCEPT");

        /*
         * Intent to open intercoms activity
         */
        PendingIntent intercomsIntent = activityIntent(intercomsActivityClass, whooInvite, notificationId, "ACTION_ACCEPT");

        /*
         * Intent to open intercoms activity to cancel
         */
        PendingIntent cancelIntent = activityIntent(intercomsActivityClass, whooInvite, notificationId, "ACTION_CANCEL_CALL");

        // Ongoing keeps the notification from being swiped away. The full screen intent opens the
        // lockscreen activity while the device is locked, and both actions open the intercoms
        // activity, with ACTION_ACCEPT or ACTION_CANCEL_CALL.
        Notification.Builder builder = new Notification.Builder(this, channelId).setContentTitle("whoo").setSmallIcon(appIconResId).
            setPriority(Notification.PRIORITY_HIGH).setCategory("call").setOngoing(true).setAutoCancel(true).setContentIntent(intercomsIntent).addAction(android.R.drawable.ic_menu_call, "Receive Call", intercomsIntent).addAction(android.R.drawable.ic_menu_delete, "Cancel call", cancelIntent).setFullScreenIntent(lockscreenIntent, true).setVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel("callnotification", "Incoming Calls", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());

        // Creating a channel that already exists keeps its first sound and importance; only its
        // name and description can change later.
        mgr.createNotificationChannel(notificationChannel);

        // This overrides the channelId argument, so the notification always posts on the
        // "callnotification" channel created above.
        builder.setChannelId("callnotification");

        return builder.build();
    }

    /**
     * Used by accept: the content tap, the receive action and the full screen intent fire the
     * PendingIntent passed in; the cancel action opens the intercoms activity with
     * ACTION_CANCEL_CALL.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildNotification(String text,
                                           PendingIntent pendingIntent,
                                           Bundle extras,
                                           CallInvite callInvite,
                                           int notificationId,
                                           String channelId) {
        PendingIntent cancelIntent = activityIntent(intercomsActivityClass, WhooCallInvite.Companion.fromCallInvite(callInvite),
                notificationId, "ACTION_CANCEL_CALL");

        Notification.Builder builder =
                new Notification.Builder(this, channelId)
                        .setContentText("Call from your building door")
                        .setContentTitle("whoo")
                        .setSmallIcon(appIconResId)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_CALL)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .addAction(android.R.drawable.ic_menu_call, "Receive Call", pendingIntent)
                        .addAction(android.R.drawable.ic_menu_delete, "Cancel call", cancelIntent)
                        .setFullScreenIntent(pendingIntent, true)
                        .setVisibility(Notification.VISIBILITY_PUBLIC);

        return builder.build();
    }

    /**
     * Creates the voice notification channel, a low importance one when the requested
     * importance is low and a high importance one otherwise.
     */
    private String createChannel(int channelImportance) {
        NotificationChannel notificationChannel;
        String channelId = "notification-channel-high-importance";
        CharSequence channelName = "Primary Voice Channel";

        notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        // Only exactly IMPORTANCE_LOW selects the low channel; any other value, IMPORTANCE_DEFAULT
        // included, gets the high one. The two ids differ, so both channels can exist side by
        // side.
        if (channelImportance == NotificationManager.IMPORTANCE_LOW) {
           channelId = "notification-channel-low-importance";
           notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        }
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        return channelId;
    }

    /**
     * Opens the given activity with this call's invite, notification id and action. Request code
     * notificationId keeps one PendingIntent per call: intents that differ only in extras would
     * otherwise match an existing one and reuse its old extras.
     */
    private PendingIntent activityIntent(Class<?> activity, WhooCallInvite invite, int notificationId, String action) {
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INCOMING_CALL_INVITE", invite);
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        intent.setAction(action);
        return PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /*
     * The call was accepted in the notification drawer
     */
    private void accept(CallInvite callInvite, int notificationId) {
        // Removes the ringing notification before a new one is posted under the same id.
        // callInvite must be non-null, because getCallSid and getFrom dereference it.
        endForeground();
        PendingIntent pendingIntent;
        Bundle extras = new Bundle();

        /*
         * Create a PendingIntent to specify the action when the notification is
         * selected in the notification drawer
         */
        pendingIntent = activityIntent(intercomsActivityClass, WhooCallInvite.Companion.fromCallInvite(callInvite),
                notificationId, "ACTION_ACCEPT");

        extras.putString("CALL_SID", callInvite.getCallSid());

        /*
         * Start the foreground notification on the high importance channel
         */
        startForeground(notificationId, buildNotification(callInvite.getFrom() + " is calling.",
        pendingIntent,
        extras,
        callInvite,
        notificationId,
        createChannel(NotificationManager.IMPORTANCE_HIGH)));
    }

    /*
     * The call was rejected in the notification drawer
     */
    private void reject(CallInvite callInvite) {
        // Removes the notification first; callInvite must be non-null, or reject throws before the
        // invite is declined.
        endForeground();
        callInvite.reject(getApplicationContext());
    }

    /*
     * Send cancelled call invite to the Intercoms or Lockscreen activity to end the call
     */
    private void handleCancelledCall(Intent intent) {
        // The start intent is rebroadcast as is, so receivers get action ACTION_CANCEL_CALL and
        // whatever extras the sender put in.
        endForeground();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(intent);
    }

    /*
     * This is called if the service is to handle an incoming call
     */
    private void handleIncomingCall(CallInvite callInvite, int notificationId) {
        // Before O there is no foreground notification; the invite goes straight to the intercoms
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setCallInProgressNotification(callInvite, notificationId);
        } else {
            sendCallInviteToActivity(callInvite, notificationId);
        }
    }

    private void endForeground() {
        // true also removes the foreground notification.
        stopForeground(true);
    }

    /*
     * Send the notification for an incoming call
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void setCallInProgressNotification(CallInvite callInvite, int notificationId) {
        wakeUpLock();
        startForeground(notificationId,
                createNotification(callInvite, notificationId, NotificationManager.IMPORTANCE_HIGH));
    }

    private void sendCallInviteToActivity(CallInvite callInvite, int notificationId) {
        /*
         * If the incoming call message was received while the app was not in the foreground
         * and the version of Android device is 10+ or greater, do not start the Activity.
         * A full screen intent has been set to handle this.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isAppVisible()) {
                return;
            }
        }

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context;
        // SINGLE_TOP hands the intent to an instance already on top through onNewIntent.
        Intent newIntent = new Intent(this, intercomsActivityClass);
        newIntent.setAction("ACTION_INCOMING_CALL");
        newIntent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        newIntent.putExtra("INCOMING_CALL_INVITE", WhooCallInvite.Companion.fromCallInvite(callInvite));
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(newIntent);
    }

    /**
     * True while at least one activity of the process is started; background services alone leave
     * the state below STARTED.
     */
    private boolean isAppVisible() {
        return ProcessLifecycleOwner
                .get()
                .getLifecycle()
                .getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);
    }

    /*
     * If the screen is off, wake the screen and keep the CPU running for ten seconds
     */
    private void wakeUpLock() {
        PowerManager powerManager = (PowerManager)this.getSystemService(this.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        Log.i(TAG, "screen on: " + isScreenOn);
        if (isScreenOn == false) {
            Log.i(TAG, "screen on if: " + isScreenOn);
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
            // keeps it on a little after release. This needs the WAKE_LOCK permission.
            PowerManager.WakeLock wl = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "whoo:MyLock");
            // The timeout releases each lock after 10000 ms. Neither is released explicitly, so
            // each call holds them for the full ten seconds.
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "whoo:MyCpuLock");
            wl_cpu.acquire(10000);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
