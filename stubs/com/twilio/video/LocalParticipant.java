// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import java.util.List;

/**
 * Tracks are fixed when the room is joined here; Twilio's LocalParticipant can also publish and
 * unpublish tracks later.
 */
public class LocalParticipant {
    private final String identity;
    final List<LocalAudioTrack> audioTracks;
    final List<LocalVideoTrack> videoTracks;
    final List<LocalDataTrack> dataTracks;

    LocalParticipant(String identity, List<LocalAudioTrack> audioTracks, List<LocalVideoTrack> videoTracks,
            List<LocalDataTrack> dataTracks) {
        this.identity = identity;
        this.audioTracks = audioTracks;
        this.videoTracks = videoTracks;
        this.dataTracks = dataTracks;
    }

    public String getIdentity() {
        return identity;
    }
}
