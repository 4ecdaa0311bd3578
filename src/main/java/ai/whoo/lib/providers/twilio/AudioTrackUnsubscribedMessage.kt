/*
 * Formats a remote participant and an unsubscribed RemoteAudioTrack into one log line.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteParticipant

class AudioTrackUnsubscribedMessage(private val remoteParticipant: RemoteParticipant,
                                    private val remoteAudioTrack: RemoteAudioTrack): Function0<String> {

    /**
     * The enabled and playback flags are read when invoke() runs, not when this object is made.
     */
    override fun invoke() = "onAudioTrackUnsubscribed: " +
            "[RemoteParticipant: identity=${remoteParticipant.identity}], " +
            "[RemoteAudioTrack: enabled=${remoteAudioTrack.isEnabled}, playbackEnabled=${remoteAudioTrack.isPlaybackEnabled}, name=${remoteAudioTrack.name}]"
}
