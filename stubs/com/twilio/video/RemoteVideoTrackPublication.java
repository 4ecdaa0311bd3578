// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

/**
 * Has no track sid or enabled and subscribed checks, which Twilio's publication offers.
 */
public class RemoteVideoTrackPublication {
    private final String trackName;
    /** Null once unsubscribed. */
    volatile RemoteVideoTrack track;
    /** Whether the participant's listener has heard this track published and subscribed. */
    boolean announced;

    RemoteVideoTrackPublication(LocalVideoTrack source) {
        this.trackName = source.name;
        this.track = new RemoteVideoTrack(trackName, source.enabled);
    }

    public String getTrackName() {
        return trackName;
    }

    /** Null when the track is not subscribed. */
    public RemoteVideoTrack getRemoteVideoTrack() {
        return track;
    }
}
