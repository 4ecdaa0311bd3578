// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

/** Only the listener interface is used by the project. */
public final class CameraCapturer {
    public interface Listener {
        void onFirstFrameAvailable();

        void onCameraSwitched(String newCameraId);

        void onError(int errorCode);
    }

    /**
     * The constructor is private, so no capturer can be made in this stub, unlike Twilio's
     * CameraCapturer, which is built from a Context and a camera id.
     */
    private CameraCapturer() {
    }
}
