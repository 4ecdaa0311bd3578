// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Another participant's local participant as one Room sees it. Its tracks are subscribed as soon
 * as it is in the room; a listener, when set, first hears onXTrackPublished and onXTrackSubscribed
 * for every track it has not been told about yet.
 */
public class RemoteParticipant {
    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackUnpublished(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        /**
         * This stub never calls any of the subscription-failed callbacks, because every track is
         * subscribed as soon as the participant is seen; Twilio's SDK reports failed subscriptions
         * through them.
         */
        void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException);

        void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackEnabled(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackDisabled(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onVideoTrackPublished(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackUnpublished(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        /**
         * This stub never calls onVideoTrackEnabled or onVideoTrackDisabled, since a video track's
         * enabled flag is fixed when it is created; Twilio's SDK calls them when the other side
         * turns its video on or off.
         */
        void onVideoTrackEnabled(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackDisabled(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onDataTrackPublished(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackUnpublished(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackSubscribed(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);

        void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException);

        void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);
    }

    /** The local participant this one mirrors. */
    final LocalParticipant source;
    /** The room that sees this participant. */
    final Room room;
    private final String identity;
    private final List<RemoteAudioTrackPublication> audioTracks = new CopyOnWriteArrayList<>();
    private final List<RemoteVideoTrackPublication> videoTracks = new CopyOnWriteArrayList<>();
    private final List<RemoteDataTrackPublication> dataTracks = new CopyOnWriteArrayList<>();
    private volatile Listener listener;

    /** Called under Room.LOCK; links each of the source's tracks to a subscribed publication. */
    RemoteParticipant(LocalParticipant source, Room room) {
        this.source = source;
        this.room = room;
        this.identity = source.getIdentity();
        for (LocalAudioTrack track : source.audioTracks) {
            audioTracks.add(new RemoteAudioTrackPublication(this, track));
        }
        for (LocalVideoTrack track : source.videoTracks) {
            videoTracks.add(new RemoteVideoTrackPublication(track));
        }
        for (LocalDataTrack track : source.dataTracks) {
            dataTracks.add(new RemoteDataTrackPublication(this, track));
        }
    }

    /**
     * Twilio's RemoteParticipant also has getSid; this stub keeps only the identity.
     */
    public String getIdentity() {
        return identity;
    }

    public List<RemoteAudioTrackPublication> getRemoteAudioTracks() {
        return new ArrayList<>(audioTracks);
    }

    public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        return new ArrayList<>(videoTracks);
    }

    public List<RemoteDataTrackPublication> getRemoteDataTracks() {
        return new ArrayList<>(dataTracks);
    }

    public List<RemoteVideoTrackPublication> getVideoTracks() {
        return getRemoteVideoTracks();
    }

    public void setListener(Listener listener) {
        synchronized (Room.LOCK) {
            this.listener = listener;
            if (listener == null) {
                return;
            }
            for (RemoteAudioTrackPublication publication : audioTracks) {
                if (!publication.announced) {
                    publication.announced = true;
                    RemoteAudioTrack track = publication.track;
                    notifyListener(l -> l.onAudioTrackPublished(this, publication));
                    notifyListener(l -> l.onAudioTrackSubscribed(this, publication, track));
                }
            }
            for (RemoteVideoTrackPublication publication : videoTracks) {
                if (!publication.announced) {
                    publication.announced = true;
                    RemoteVideoTrack track = publication.track;
                    notifyListener(l -> l.onVideoTrackPublished(this, publication));
                    notifyListener(l -> l.onVideoTrackSubscribed(this, publication, track));
                }
            }
            for (RemoteDataTrackPublication publication : dataTracks) {
                if (!publication.announced) {
                    publication.announced = true;
                    RemoteDataTrack track = publication.track;
                    notifyListener(l -> l.onDataTrackPublished(this, publication));
                    notifyListener(l -> l.onDataTrackSubscribed(this, publication, track));
                }
            }
        }
    }

    /** Posts an event for the listener set when it runs, while the seeing room is connected. */
    void notifyListener(Consumer<Listener> event) {
        Video.post(() -> {
            Listener current = listener;
            if (current != null && room.getState() == Room.State.CONNECTED) {
                event.accept(current);
            }
        });
    }

    /** Called under Room.LOCK: the source's tracks no longer reach this participant. */
    void unlink() {
        for (RemoteAudioTrackPublication publication : audioTracks) {
            publication.source.publications.remove(publication);
        }
        for (RemoteDataTrackPublication publication : dataTracks) {
            publication.source.remoteTracks.remove(publication.track);
        }
    }

    /**
     * Called under Room.LOCK when the source leaves: every track is unsubscribed and unpublished,
     * and the listener hears it for the tracks it was told about.
     */
    void leave() {
        unlink();
        for (RemoteAudioTrackPublication publication : audioTracks) {
            RemoteAudioTrack track = publication.track;
            publication.track = null;
            if (publication.announced) {
                notifyListener(l -> l.onAudioTrackUnsubscribed(this, publication, track));
                notifyListener(l -> l.onAudioTrackUnpublished(this, publication));
            }
        }
        for (RemoteVideoTrackPublication publication : videoTracks) {
            RemoteVideoTrack track = publication.track;
            publication.track = null;
            if (publication.announced) {
                notifyListener(l -> l.onVideoTrackUnsubscribed(this, publication, track));
                notifyListener(l -> l.onVideoTrackUnpublished(this, publication));
            }
        }
        for (RemoteDataTrackPublication publication : dataTracks) {
            RemoteDataTrack track = publication.track;
            publication.track = null;
            if (publication.announced) {
                notifyListener(l -> l.onDataTrackUnsubscribed(this, publication, track));
                notifyListener(l -> l.onDataTrackUnpublished(this, publication));
            }
        }
        audioTracks.clear();
        videoTracks.clear();
        dataTracks.clear();
    }
}
