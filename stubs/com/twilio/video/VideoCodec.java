// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

public abstract class VideoCodec {
    /** Kept for ConnectOptions; no media is encoded in process. */
    final String name;

    VideoCodec(String name) {
        this.name = name;
    }
}
