/*
 * Formats a remote participant and a subscribed RemoteAudioTrack into one log line.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteParticipant

class AudioTrackSubscribedMessage(private val remoteParticipant: RemoteParticipant,
                                  private val remoteAudioTrack: RemoteAudioTrack): Function0<String> {

    /**
     * Shows both isEnabled and isPlaybackEnabled, read when invoke() runs.
     */
    override fun invoke() = "onAudioTrackSubscribed: " +
            "[RemoteParticipant: identity=${remoteParticipant.identity}], " +
            "[RemoteAudioTrack: enabled=${remoteAudioTrack.isEnabled}, playbackEnabled=${remoteAudioTrack.isPlaybackEnabled}, name=${remoteAudioTrack.name}]"
}
