// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import java.nio.ByteBuffer;

public class RemoteDataTrack {
    public interface Listener {
        void onMessage(RemoteDataTrack remoteDataTrack, ByteBuffer messageBuffer);

        void onMessage(RemoteDataTrack remoteDataTrack, String message);
    }

    private final String name;
    /** The room that receives this track's messages. */
    private final Room room;
    private volatile Listener listener;

    RemoteDataTrack(String name, Room room) {
        this.name = name;
        this.room = room;
    }

    public String getName() {
        return name;
    }

    /** Messages that arrive while no listener is set are dropped. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void deliver(String message) {
        Video.post(() -> {
            Listener current = listener;
            if (current != null && room.getState() == Room.State.CONNECTED) {
                current.onMessage(this, message);
            }
        });
    }
}
