/*
 * Formats a remote participant and its audio track publication for the unpublished-track event,
 * including the sid, the flags and the name.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant

class AudioTrackUnpublishedMessage(private val remoteParticipant: RemoteParticipant,
                                   private val remoteAudioTrackPublication: RemoteAudioTrackPublication): Function0<String> {

    /**
     * Every value is read at call time, so the flags show the publication's state when the text is
     * produced.
     */
    override fun invoke() = "onAudioTrackUnpublished: " +
            "[RemoteParticipant: identity=${remoteParticipant.identity}], " +
            "[RemoteAudioTrackPublication: sid=${remoteAudioTrackPublication.trackSid}, enabled=${remoteAudioTrackPublication.isTrackEnabled}, subscribed=${remoteAudioTrackPublication.isTrackSubscribed}, name=${remoteAudioTrackPublication.trackName}]"

}
