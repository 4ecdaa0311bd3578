// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point. Rooms live in this process only: every Room joined under the same name sees the
 * others as remote participants. All listener callbacks run on the main looper.
 */
public final class Video {
    private Video() {
    }

    /**
     * Returns the Room at once (state CONNECTING); the join and onConnected (or onConnectFailure)
     * follow on the main looper. The identity comes from the access token, the room name from
     * the options, or from the token when the options name none.
     */
    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        AccessToken token = AccessToken.parse(options.accessToken);
        String name = options.roomName;
        if (name == null && token != null) {
            name = token.room;
        }
        LocalParticipant localParticipant = token == null ? null : new LocalParticipant(token.identity,
                options.audioTracks, options.videoTracks, options.dataTracks);
        Room room = new Room(name == null ? "" : name, listener, localParticipant);
        if (token == null) {
            room.fail(new TwilioException(20101, "Invalid Access Token"));
        } else if (name == null || name.isEmpty()) {
            room.fail(new TwilioException(53000, "No room name in the connect options or the access token"));
        } else {
            room.join();
        }
        return room;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
