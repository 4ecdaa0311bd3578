// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

/**
 * Unlike Twilio's publication, this stub has no public getRemoteAudioTrack; a caller gets the
 * subscribed track from onAudioTrackSubscribed.
 */
public class RemoteAudioTrackPublication {
    final RemoteParticipant participant;
    final LocalAudioTrack source;
    private final String trackSid;
    private final String trackName;
    private volatile boolean trackEnabled;
    /** Null once unsubscribed. */
    volatile RemoteAudioTrack track;
    /** Whether the participant's listener has heard this track published and subscribed. */
    boolean announced;

    /** Called under Room.LOCK. */
    RemoteAudioTrackPublication(RemoteParticipant participant, LocalAudioTrack source) {
        this.participant = participant;
        this.source = source;
        this.trackSid = source.sid;
        this.trackName = source.name;
        this.trackEnabled = source.isEnabled();
        this.track = new RemoteAudioTrack(trackName, trackEnabled);
        source.publications.add(this);
    }

    public String getTrackSid() {
        return trackSid;
    }

    public String getTrackName() {
        return trackName;
    }

    public boolean isTrackEnabled() {
        return trackEnabled;
    }

    public boolean isTrackSubscribed() {
        return track != null;
    }

    /** Called under Room.LOCK when the local track is enabled or disabled. */
    void setTrackEnabled(boolean enabled) {
        trackEnabled = enabled;
        RemoteAudioTrack current = track;
        if (current != null) {
            current.enabled = enabled;
        }
        if (announced) {
            if (enabled) {
                participant.notifyListener(l -> l.onAudioTrackEnabled(participant, this));
            } else {
                participant.notifyListener(l -> l.onAudioTrackDisabled(participant, this));
            }
        }
    }
}
