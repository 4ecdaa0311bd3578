/*
 * Combines a remote participant, the publication that failed, and the TwilioException into one log
 * line.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.TwilioException

class AudioTrackSubscriptionFailedMessage(private val remoteParticipant: RemoteParticipant,
                                          private val remoteAudioTrackPublication: RemoteAudioTrackPublication,
                                          private val twilioException: TwilioException): Function0<String> {

    /**
     * The publication and exception brackets are joined with no separator, giving
     * "...name=x][TwilioException: code=...". A null exception message prints as "null" through
     * the string template.
     */
    override fun invoke() = "onAudioTrackSubscriptionFailed: " +
            "[RemoteParticipant: identity=${remoteParticipant.identity}], " +
            "[RemoteAudioTrackPublication: sid=${remoteAudioTrackPublication.trackSid}, name=${remoteAudioTrackPublication.trackName}]" +
            "[TwilioException: code=${twilioException.code}, message=${twilioException.message}]"
}
