// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

public class RemoteAudioTrack {
    private final String name;
    volatile boolean enabled;

    RemoteAudioTrack(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Playback is never turned off in process. */
    public boolean isPlaybackEnabled() {
        // A fixed value: Twilio's RemoteAudioTrack has enablePlayback to turn this off, which this
        // stub lacks.
        return true;
    }
}
