// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectOptions {
    final String accessToken;
    final String roomName;
    final List<LocalAudioTrack> audioTracks;
    final List<LocalVideoTrack> videoTracks;
    final List<LocalDataTrack> dataTracks;
    /** Kept as given; no media is encoded in process. */
    final List<VideoCodec> preferredVideoCodecs;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
        audioTracks = builder.audioTracks;
        videoTracks = builder.videoTracks;
        dataTracks = builder.dataTracks;
        preferredVideoCodecs = builder.preferredVideoCodecs;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalAudioTrack> audioTracks = Collections.emptyList();
        private List<LocalVideoTrack> videoTracks = Collections.emptyList();
        private List<LocalDataTrack> dataTracks = Collections.emptyList();
        private List<VideoCodec> preferredVideoCodecs = Collections.emptyList();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        /** Null entries (a track that was never created) are left out. */
        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            this.audioTracks = present(audioTracks);
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            this.videoTracks = present(videoTracks);
            return this;
        }

        public Builder dataTracks(List<LocalDataTrack> dataTracks) {
            this.dataTracks = present(dataTracks);
            return this;
        }

        /**
         * Only video codecs can be preferred here; Twilio's builder also has preferAudioCodecs and
         * encodingParameters, which this stub lacks.
         */
        public Builder preferVideoCodecs(List<VideoCodec> videoCodecs) {
            this.preferredVideoCodecs = present(videoCodecs);
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }

        private static <T> List<T> present(List<T> items) {
            List<T> result = new ArrayList<>();
            if (items != null) {
                for (T item : items) {
                    if (item != null) {
                        result.add(item);
                    }
                }
            }
            return Collections.unmodifiableList(result);
        }
    }
}
