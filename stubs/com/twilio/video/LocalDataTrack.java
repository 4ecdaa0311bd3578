// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalDataTrack {
    final String name = UUID.randomUUID().toString();
    /** The tracks other participants receive this track's messages on. */
    final List<RemoteDataTrack> remoteTracks = new CopyOnWriteArrayList<>();

    private LocalDataTrack() {
    }

    public static LocalDataTrack create(Context context) {
        return new LocalDataTrack();
    }

    /** Delivers the message to each other participant's RemoteDataTrack.Listener. */
    public void send(String message) {
        for (RemoteDataTrack track : remoteTracks) {
            track.deliver(message);
        }
    }

    /** No native resources are held in process. */
    public void release() {
    }
}
