// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.twilio.video.AccessToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Entry point. Calls are placed in process (no media); listener callbacks run on the main looper.
 *
 * Push data read by handleMessage (all values strings):
 *   "twi_message_type": "twilio.voice.call" for an invite, "twilio.voice.cancel" for a cancellation;
 *   "twi_call_sid": the call's sid (required);
 *   "twi_to": the callee (required);
 *   "twi_from": the caller; the project reads it as its clientLocationId, e.g. "17" (optional).
 */
public final class Voice {
    public enum RegistrationChannel {
        FCM
    }

    static final String MESSAGE_TYPE = "twi_message_type";
    static final String CALL_MESSAGE = "twilio.voice.call";
    static final String CANCEL_MESSAGE = "twilio.voice.cancel";
    static final String CALL_SID = "twi_call_sid";
    static final String FROM = "twi_from";
    static final String TO = "twi_to";

    /** Registered push tokens by identity. */
    private static final Map<String, String> REGISTRATIONS = new HashMap<>();
    private static volatile LogLevel logLevel = LogLevel.ERROR;

    private Voice() {
    }

    /**
     * Only stored and read back; this stub logs nothing, while the real SDK applies the level to
     * its own logging.
     */
    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Turns a push data map into a CallInvite or CancelledCallInvite for the listener, on the
     * calling thread. Returns false, calling nothing, for a map that is no call message.
     */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        if (data == null) {
            return false;
        }
        String type = data.get(MESSAGE_TYPE);
        String callSid = data.get(CALL_SID);
        String to = data.get(TO);
        String from = data.get(FROM);
        if (callSid == null || to == null) {
            return false;
        }
        if (CALL_MESSAGE.equals(type)) {
            listener.onCallInvite(new CallInvite(callSid, from, to));
            return true;
        }
        if (CANCEL_MESSAGE.equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(callSid, from, to), null);
            return true;
        }
        return false;
    }

    /** Records the push token under the access token's identity. */
    public static void register(String accessToken, RegistrationChannel channel, String registrationToken,
            RegistrationListener listener) {
        // Nothing is sent to Twilio here, unlike the real SDK; the outcome is only posted to the
        // listener on the main looper.
        AccessToken token = AccessToken.parse(accessToken);
        if (token == null) {
            RegistrationException error = new RegistrationException(20101, "Invalid Access Token");
            post(() -> listener.onError(error, accessToken, registrationToken));
            return;
        }
        if (registrationToken == null || registrationToken.isEmpty()) {
            RegistrationException error = new RegistrationException(31301, "Missing registration token");
            post(() -> listener.onError(error, accessToken, registrationToken));
            return;
        }
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(token.identity, registrationToken);
        }
        post(() -> listener.onRegistered(accessToken, registrationToken));
    }

    /**
     * Places a call to the "To" param. Its listener hears onRinging, then onConnected, or
     * onConnectFailure when the access token cannot be read.
     */
    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        AccessToken token = AccessToken.parse(options.accessToken);
        Call call = new Call(newCallSid(), token == null ? null : token.identity, options.params.get("To"), listener);
        if (token == null) {
            call.fail(new CallException(20101, "Invalid Access Token"));
        } else {
            call.place();
        }
        return call;
    }

    static String newCallSid() {
        return "CA" + UUID.randomUUID().toString().replace("-", "");
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
