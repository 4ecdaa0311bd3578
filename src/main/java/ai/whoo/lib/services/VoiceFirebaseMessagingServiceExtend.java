package ai.whoo.lib.services;

import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import java.util.Map;

/**
 * <h1>VoiceFirebaseMessagingServiceExtend</h1>
 *
 * This class extends a {@link FirebaseMessagingService} and listens for incoming FCM messages.
 * Upon receiving a new message, {@link Voice} handles the FCM message and reports it to a
 * {@link MessageListener}. When onCallInvite is invoked, the service starts the given
 * notification service to handle the call invite. If onCancelledCallInvite is received, the
 * cancelled call invite is passed on to the same service.
 */
public class VoiceFirebaseMessagingServiceExtend extends FirebaseMessagingService {

    private static final String TAG = "VoiceFCMService";
    private Class<?> serviceClass;

    /**
     * serviceClass must handle ACTION_INCOMING_CALL and ACTION_CANCEL_CALL start intents.
     */
    public VoiceFirebaseMessagingServiceExtend(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    @Override
    public void onCreate () {
        super.onCreate();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Received onMessageReceived()");
        Log.d(TAG, "Bundle data: " + remoteMessage.getData());
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            final Map<String, String> data = remoteMessage.getData();

            /*
             * Passing a new instance of a MessageListener allows the
             * Voice SDK to handle the incoming message and return events
             * through the instance of MessageListener
             */
            boolean valid = Voice.handleMessage(this, data, new MessageListener() {
                @Override
                public void onCallInvite(final CallInvite callInvite) {
                    // The cast keeps the low 32 bits of the time, so the id can be negative or,
                    // rarely, 0; for example 4294967301 ms gives 5. Invites a millisecond apart
                    // get different ids.
                    final int notificationId = (int) System.currentTimeMillis();
                    handleInvite(callInvite, notificationId);
                }

                @Override
                public void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @androidx.annotation.Nullable CallException callException) {
                    handleCanceledCallInvite(cancelledCallInvite);
                }
            });

            // false means the data was not a Twilio Voice payload and no listener method runs.
            if (!valid) {
                Log.e(TAG, "The message was not a valid Twilio Voice SDK payload: " +
                        remoteMessage.getData());
            }
        }
    }

    /*
     * Send the CallInvite to the incoming call notification service
     */
    private void handleInvite(CallInvite callInvite, int notificationId) {
        Intent intent = new Intent(this, serviceClass);
        intent.setAction("ACTION_INCOMING_CALL");
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        intent.putExtra("INCOMING_CALL_INVITE", callInvite);
        // permitAll stays in force on this thread after the service is started.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        startService(intent);
    }

    /*
     * Send the cancelled CancelledCallInvite to the incoming call notification service
     */
    private void handleCanceledCallInvite(CancelledCallInvite cancelledCallInvite) {
        Intent intent = new Intent(this, serviceClass);
        intent.setAction("ACTION_CANCEL_CALL");
        // The invite is stored under CANCELLED_CALL_INVITE, so the receiving service finds no
        // INCOMING_CALL_INVITE and its notification id defaults to 0.
        intent.putExtra("CANCELLED_CALL_INVITE", cancelledCallInvite);
        startService(intent);
    }
}
