/*
 * Builds the published-track log line from a remote participant and its audio track publication,
 * including the publication's track sid.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant

class AudioTrackPublishedMessage(private val remoteParticipant: RemoteParticipant,
                                 private val remoteAudioTrackPublication: RemoteAudioTrackPublication): Function0<String> {

    /**
     * Unlike the enabled and disabled texts, this one adds trackSid, which identifies the track
     * even when two publications share a trackName.
     */
    override fun invoke() = "onAudioTrackPublished: " +
            "[RemoteParticipant: identity=${remoteParticipant.identity}], " +
            "[RemoteAudioTrackPublication: sid=${remoteAudioTrackPublication.trackSid}, enabled=${remoteAudioTrackPublication.isTrackEnabled}, subscribed=${remoteAudioTrackPublication.isTrackSubscribed}, name=${remoteAudioTrackPublication.trackName}]"
}
