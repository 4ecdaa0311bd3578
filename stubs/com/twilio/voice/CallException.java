// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

/**
 * Not a Throwable: the callers only read it, and TwilioVoiceAdapter calls getMessage(), which
 * Kotlin does not allow on a Throwable (there it is only the property message).
 */
public class CallException {
    private final int errorCode;
    private final String message;

    public CallException(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CallException(" + errorCode + ", " + message + ")";
    }
}
