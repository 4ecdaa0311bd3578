/*
 * Runs the ringing side of an incoming call as a foreground service, driven by the action string
 * of each start intent. An incoming call wraps the invite, builds a PendingIntent to the
 * lockscreen activity, posts a high priority call notification that uses it as both the content
 * and the full screen intent, and promotes the service to the foreground. Accept, reject and
 * cancel each first drop the foreground notification, then open the intercoms activity, reject the
 * invite, or rebroadcast the cancel intent locally. The icon and both activity classes come from a
 * subclass constructor and are read by the handlers.
 */
package ai.whoo.lib.services;

import ai.whoo.lib.adapters.WhooCallInvite;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.twilio.voice.CallInvite;

/**
 * <h1>IncomingCallNotificationServiceExtendLockScreen</h1>
 *
 * This service runs in foreground mode. For an incoming call it shows a notification whose
 * full screen intent opens the lockscreen activity. An accepted call opens the intercoms
 * activity, a rejected call invite is rejected, and a cancelled call is passed on as a local
 * broadcast.
 */
@TargetApi(Build.VERSION_CODES.M)
public class IncomingCallNotificationServiceExtendLockScreen extends Service {

    private static final String TAG = "IncomingCallNotificationServiceExtend";
    /**
     * The notification builder and the channel setup must use this same id, so the notification
     * lands on the ringtone channel configured below.
     */
    private static final String CHANNEL_ID = "callnotification";
    private final int appIconResId;
    private final Class<?> intercomsActivityClass;
    private final Class<?> lockscreenActivityClass;

    public IncomingCallNotificationServiceExtendLockScreen(int appIconResId,
                                                           Class<?> intercomsActivityClass,
                                                           Class<?> lockscreenActivityClass) {
        this.appIconResId = appIconResId;
        this.intercomsActivityClass = intercomsActivityClass;
        this.lockscreenActivityClass = lockscreenActivityClass;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // The service also starts itself without an action; nothing to handle then
        if (action == null) {
            return START_NOT_STICKY;
        }
        CallInvite callInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE");
        // Used both as the startForeground notification id and as the PendingIntent request code;
        // a missing extra gives 0.
        int notificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);

        // Only these four actions do anything; any other action is ignored. For ACTION_CANCEL_CALL
        // the sender puts CANCELLED_CALL_INVITE instead, so callInvite is null there and goes
        // unused.
        switch(action) {
            case "ACTION_INCOMING_CALL": {
                handleIncomingCall(callInvite, notificationId);
                break;
            }
            case "ACTION_CANCEL_CALL": {
                handleCancelledCall(intent);
                break;
            }
            case "ACTION_ACCEPT": {
                accept(callInvite, notificationId);
                break;
            }
            case "ACTION_REJECT": {
                reject(callInvite);
                break;
            }
            default:
                break;
        }

        // If the system kills the service, it is not recreated until a new start intent arrives.
        return START_NOT_STICKY;
    }

    /////////////////////////////
    // Handle incoming call
    /////////////////////////////
    private void handleIncomingCall(CallInvite callInvite, int notificationId) {
        WhooCallInvite whooInvite = WhooCallInvite.Companion.fromCallInvite(callInvite);

        Intent lockscreen = new Intent(this, lockscreenActivityClass);
        lockscreen.putExtra("INCOMING_CALL_INVITE", whooInvite);
        lockscreen.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        // Extras take no part in PendingIntent matching, so the per-call request code keeps one
        // call's invite from being reused for another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, lockscreen, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = createNotification(callInvite.getFrom()
                + " is calling.", pendingIntent);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, a service started with startForegroundService must call
            // startForeground shortly after, which the next statement does.
            startForegroundService(new Intent(this, getClass()));
        } else {
            startService(new Intent(this, getClass()));
        }
        // Start the foreground notification
        startForeground(notificationId, notification);
    }

    ///////////////////////////
    // Foreground Service
    ///////////////////////////
    private Notification createNotification(String text, PendingIntent pendingIntent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel id keeps its earlier sound and importance, so edits
            // to the channel settings reach only new installs.
            createNotificationChannel();
        }
        // Before O the channel id is ignored and the high priority makes the notification pop up
        // instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(appIconResId)
                .setContentTitle("Incoming Call")
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true);

        return notificationBuilder.build();
    }

    /**
     * NotificationChannel exists only from O, so this is called only behind a version check.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Incoming Calls", importance);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
        );
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // getSystemService can return null, in which case no channel is created.
        if(notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /////////////////////////////
    // Handle call events
    /////////////////////////////
    /*
     * The call was accepted in the notification drawer
     */
    private void accept(CallInvite callInvite, int notificationId) {
        WhooCallInvite whooInvite = WhooCallInvite.Companion.fromCallInvite(callInvite);
        // Removes the ringing notification, then opens the intercoms activity with ACTION_ACCEPT.
        endForeground();

        Intent intercoms = new Intent(this, intercomsActivityClass);
        // SINGLE_TOP delivers the intent to an intercoms activity already on top instead of
        // stacking another; NEW_TASK is needed to start an activity from a service.
        intercoms.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intercoms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intercoms.putExtra("INCOMING_CALL_INVITE", whooInvite);
        intercoms.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        intercoms.setAction("ACTION_ACCEPT");
        startActivity(intercoms);
    }

    /*
     * The call was rejected in the notification drawer
     */
    private void reject(CallInvite callInvite) {
        endForeground();
        // The invite is rejected with the application context after the ringing notification is
        // gone.
        callInvite.reject(getApplicationContext());
    }

    /*
     * Send cancelled call invite to the Intercoms or Lockscreen activity to end the call
     */
    private void handleCancelledCall(Intent intent) {
        endForeground();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // The original intent is rebroadcast unchanged, so in-process receivers see action
        // ACTION_CANCEL_CALL with the CANCELLED_CALL_INVITE extra.
        broadcastManager.sendBroadcast(intent);
    }


    private void endForeground() {
        // Passing true also removes the notification; the service leaves foreground state but is
        // not stopped.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

}
