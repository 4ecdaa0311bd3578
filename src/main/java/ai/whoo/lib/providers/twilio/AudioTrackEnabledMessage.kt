/*
 * Turns a remote participant and its audio track publication into one log line for the
 * enabled-track event.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant

class AudioTrackEnabledMessage(private val remoteParticipant: RemoteParticipant,
                               private val remoteAudioTrackPublication: RemoteAudioTrackPublication): Function0<String> {

    /**
     * The properties are read at call time, so the flags reflect the publication when the text is
     * built, not when it was wrapped.
     */
    override fun invoke()= "onAudioTrackEnabled: " +
            "[RemoteParticipant: identity=${remoteParticipant.identity}], " +
            "[RemoteAudioTrackPublication: isTrackSubscribed=${remoteAudioTrackPublication.isTrackSubscribed}, isTrackEnabled=${remoteAudioTrackPublication.isTrackEnabled}, trackName=${remoteAudioTrackPublication.trackName}]"
}
