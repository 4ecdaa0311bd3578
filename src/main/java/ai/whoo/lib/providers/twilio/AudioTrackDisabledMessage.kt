/*
 * Turns a remote participant and its audio track publication into one log line for the
 * disabled-track event.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant

class AudioTrackDisabledMessage(private val remoteParticipant: RemoteParticipant,
                                private val remoteAudioTrackPublication: RemoteAudioTrackPublication): Function0<String> {

    /**
     * The properties are read when invoke() runs, not at construction, so the subscribed and
     * enabled flags show their state at that moment.
     */
    override fun invoke() = "onAudioTrackDisabled: " +
            "[RemoteParticipant: identity=${remoteParticipant.identity}], " +
            "[RemoteAudioTrackPublication: isTrackSubscribed=${remoteAudioTrackPublication.isTrackSubscribed}, isTrackEnabled=${remoteAudioTrackPublication.isTrackEnabled}, trackName=${remoteAudioTrackPublication.trackName}]"
}
