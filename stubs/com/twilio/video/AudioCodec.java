// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

public abstract class AudioCodec {
    /** No media is encoded in process. */
    final String name;

    AudioCodec(String name) {
        this.name = name;
    }
}
