// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

/**
 * A source of camera frames for LocalVideoTrack.create. LocalVideoTrack.create starts it; its
 * owner stops it.
 */
public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture();
}
