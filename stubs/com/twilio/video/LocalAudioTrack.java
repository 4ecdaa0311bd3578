// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** One track may be published in several rooms; every remote view of it follows its state. */
public class LocalAudioTrack {
    final String sid = "MT" + UUID.randomUUID().toString().replace("-", "");
    final String name = UUID.randomUUID().toString();
    /** The publications other participants see of this track. */
    final List<RemoteAudioTrackPublication> publications = new CopyOnWriteArrayList<>();
    private volatile boolean enabled;
    private volatile boolean released;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The context is unused and no microphone is opened here, whereas Twilio's create starts
     * capturing audio from the device.
     */
    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    /** The other participants see the change and hear onAudioTrackEnabled or onAudioTrackDisabled. */
    public void enable(boolean enabled) {
        synchronized (Room.LOCK) {
            if (released || this.enabled == enabled) {
                return;
            }
            this.enabled = enabled;
            for (RemoteAudioTrackPublication publication : publications) {
                publication.setTrackEnabled(enabled);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Gives the microphone back: the track is disabled, as the others see, and stays so. */
    public void release() {
        synchronized (Room.LOCK) {
            enable(false);
            released = true;
        }
    }
}
