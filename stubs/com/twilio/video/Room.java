// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One participant's connection to a named room. All connected Rooms of the same name form one
 * room: each sees the others' local participants as RemoteParticipants.
 */
public class Room {
    public enum State {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        /**
         * Never called in this stub, which has no network connection to lose; Twilio's Room calls
         * onReconnecting and onReconnected when its connection drops and comes back.
         */
        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        /**
         * Nothing records in this stub, so these two are never called.
         */
        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    /** Guards the registry and every change to participants, publications and track links. */
    static final Object LOCK = new Object();
    /** Connected rooms by name. */
    private static final Map<String, List<Room>> ROOMS = new HashMap<>();

    private final String name;
    private final Listener listener;
    private final LocalParticipant localParticipant;
    private final List<RemoteParticipant> remoteParticipants = new CopyOnWriteArrayList<>();
    private volatile State state = State.CONNECTING;

    Room(String name, Listener listener, LocalParticipant localParticipant) {
        this.name = name;
        this.listener = listener;
        this.localParticipant = localParticipant;
    }

    /**
     * Twilio's Room also has getSid; this stub has only the name.
     */
    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    /** Null when the access token could not be read. */
    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants);
    }

    /**
     * Leaves the room. The others hear their tracks from this participant unsubscribed and
     * unpublished, then onParticipantDisconnected; this room's listener hears onDisconnected.
     */
    public void disconnect() {
        synchronized (LOCK) {
            if (state == State.DISCONNECTED) {
                return;
            }
            boolean wasConnected = state == State.CONNECTED;
            state = State.DISCONNECTED;
            if (wasConnected) {
                List<Room> members = ROOMS.get(name);
                members.remove(this);
                if (members.isEmpty()) {
                    ROOMS.remove(name);
                }
                for (RemoteParticipant participant : remoteParticipants) {
                    participant.unlink();
                }
                remoteParticipants.clear();
                for (Room other : members) {
                    other.participantLeft(localParticipant);
                }
            }
        }
        Video.post(() -> listener.onDisconnected(this, null));
    }

    void fail(TwilioException exception) {
        Video.post(() -> {
            synchronized (LOCK) {
                if (state != State.CONNECTING) {
                    return;
                }
                state = State.DISCONNECTED;
            }
            listener.onConnectFailure(this, exception);
        });
    }

    /** Joins on the main looper, so the caller's code after Video.connect runs first. */
    void join() {
        Video.post(() -> {
            synchronized (LOCK) {
                if (state != State.CONNECTING) {
                    return;
                }
                List<Room> members = ROOMS.computeIfAbsent(name, key -> new ArrayList<>());
                List<Room> others = new ArrayList<>(members);
                members.add(this);
                state = State.CONNECTED;
                for (Room other : others) {
                    remoteParticipants.add(new RemoteParticipant(other.localParticipant, this));
                }
                for (Room other : others) {
                    other.participantJoined(localParticipant);
                }
            }
            listener.onConnected(this);
        });
    }

    /** Called under LOCK. */
    private void participantJoined(LocalParticipant source) {
        RemoteParticipant participant = new RemoteParticipant(source, this);
        remoteParticipants.add(participant);
        Video.post(() -> {
            if (state == State.CONNECTED) {
                listener.onParticipantConnected(this, participant);
            }
        });
    }

    /** Called under LOCK. */
    private void participantLeft(LocalParticipant source) {
        for (RemoteParticipant participant : remoteParticipants) {
            if (participant.source == source) {
                remoteParticipants.remove(participant);
                participant.leave();
                Video.post(() -> {
                    if (state == State.CONNECTED) {
                        listener.onParticipantDisconnected(this, participant);
                    }
                });
            }
        }
    }
}
