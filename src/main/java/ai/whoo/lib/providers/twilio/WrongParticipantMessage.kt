/*
 * Logs a mismatch between the stored participant and the reporting one; selfRemoteParticipant is
 * nullable, and when it is null the template prints "null".
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.RemoteParticipant

class WrongParticipantMessage(private val selfRemoteParticipant: RemoteParticipant?,
                              private val remoteParticipant: RemoteParticipant): Function0<String> {

    override fun invoke() = "Something is really wrong... I got a disabledAudioTrack from the wrong participant: self.remoteParticipant = $selfRemoteParticipant != remoteParticipant = $remoteParticipant"
}
