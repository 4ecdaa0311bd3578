// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

/**
 * No track sid or subscribed check here, unlike Twilio's publication, which offers getTrackSid and
 * isTrackSubscribed.
 */
public class RemoteDataTrackPublication {
    final LocalDataTrack source;
    private final String trackName;
    /** Null once unsubscribed. */
    volatile RemoteDataTrack track;
    /** Whether the participant's listener has heard this track published and subscribed. */
    boolean announced;

    /** Called under Room.LOCK. */
    RemoteDataTrackPublication(RemoteParticipant participant, LocalDataTrack source) {
        this.source = source;
        this.trackName = source.name;
        this.track = new RemoteDataTrack(trackName, participant.room);
        source.remoteTracks.add(track);
    }

    public String getTrackName() {
        return trackName;
    }

    /** Null when the track is not subscribed. */
    public RemoteDataTrack getRemoteDataTrack() {
        return track;
    }
}
