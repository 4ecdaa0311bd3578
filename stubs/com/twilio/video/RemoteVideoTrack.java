// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteVideoTrack {
    private final String name;
    private final boolean enabled;
    /** The views this track renders to; no frames flow in process. */
    private final List<VideoView> sinks = new CopyOnWriteArrayList<>();

    RemoteVideoTrack(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only a VideoView is accepted here, where Twilio's addSink takes any VideoSink; no frames are
     * drawn.
     */
    public void addSink(VideoView sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoView sink) {
        sinks.remove(sink);
    }
}
