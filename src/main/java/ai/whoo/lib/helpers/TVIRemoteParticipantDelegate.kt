/*
 * Implements every RemoteParticipant.Listener callback with a single info log under
 * ANDROID_CLIENT, so a subclass overrides only the events it needs and the rest stay logged. Audio
 * events log through typed message objects. Video and data events build their text inline from the
 * participant's identity and either the track name or the exception's code and message. An
 * override that does not call super drops that event's log line.
 */
package ai.whoo.lib.helpers

import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger
import ai.whoo.lib.providers.twilio.AudioTrackDisabledMessage
import ai.whoo.lib.providers.twilio.AudioTrackEnabledMessage
import ai.whoo.lib.providers.twilio.AudioTrackPublishedMessage
import ai.whoo.lib.providers.twilio.AudioTrackSubscribedMessage
import ai.whoo.lib.providers.twilio.AudioTrackSubscriptionFailedMessage
import ai.whoo.lib.providers.twilio.AudioTrackUnpublishedMessage
import ai.whoo.lib.providers.twilio.AudioTrackUnsubscribedMessage
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.TwilioException

/**
 * Every participant event is only logged here, like TVIRoomDelegate does for room events, and
 * subclasses add behaviour by overriding.
 */
abstract class TVIRemoteParticipantDelegate : RemoteParticipant.Listener {
    /**
     * The remote side announced an audio track. No audio reaches this client until the subscribed
     * callback fires.
     */
    override fun onAudioTrackPublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT, AudioTrackPublishedMessage(remoteParticipant, remoteAudioTrackPublication))
    }

    /**
     * Logs the same participant and publication pair as the published event, so the two lines can
     * be matched up in the log.
     */
    override fun onAudioTrackUnpublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT, AudioTrackUnpublishedMessage(remoteParticipant, remoteAudioTrackPublication))
    }

    /**
     * Logs the RemoteAudioTrack itself rather than the publication, since only this callback and
     * the unsubscribed one carry the track.
     */
    override fun onAudioTrackSubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack) {
        logger.info(EventType.ANDROID_CLIENT, AudioTrackSubscribedMessage(remoteParticipant, remoteAudioTrack))
    }

    /**
     * Logged at info level like every other event, not as an error. The TwilioException goes into
     * the message object.
     */
    override fun onAudioTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, twilioException: TwilioException) {
        logger.info(EventType.ANDROID_CLIENT, AudioTrackSubscriptionFailedMessage(remoteParticipant, remoteAudioTrackPublication, twilioException))
    }

    /**
     * Carries the track object again. From here on, that track's audio no longer reaches this
     * client.
     */
    override fun onAudioTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack) {
        logger.info(EventType.ANDROID_CLIENT, AudioTrackUnsubscribedMessage(remoteParticipant, remoteAudioTrack))
    }

    /**
     * The remote participant switched the published audio track back on.
     */
    override fun onAudioTrackEnabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT, AudioTrackEnabledMessage(remoteParticipant, remoteAudioTrackPublication))
    }

    /**
     * The remote participant switched the audio track off while keeping it published.
     */
    override fun onAudioTrackDisabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT, AudioTrackDisabledMessage(remoteParticipant, remoteAudioTrackPublication))
    }

    /**
     * Video events build inline text: the participant's identity plus the publication's trackName.
     */
    override fun onVideoTrackPublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT) {"onVideoTrackPublished: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteVideoTrackPublication: name=${remoteVideoTrackPublication.trackName}], "}
    }

    /**
     * Uses the same text layout as onVideoTrackPublished, with its own event name, so the two can
     * be paired.
     */
    override fun onVideoTrackUnpublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT) {"onVideoTrackUnpublished: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteVideoTrackPublication: name=${remoteVideoTrackPublication.trackName}], "}
    }

    /**
     * Names the subscribed RemoteVideoTrack, which is at hand here, instead of the publication's
     * trackName.
     */
    override fun onVideoTrackSubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack) {
        logger.info(EventType.ANDROID_CLIENT) {"onVideoTrackSubscribed: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteVideoTrack: name=${remoteVideoTrack.name}], "}
    }

    /**
     * Logs the exception's code and message in place of a track name.
     */
    override fun onVideoTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, twilioException: TwilioException) {
        logger.info(EventType.ANDROID_CLIENT) {"onVideoTrackSubscriptionFailed: [RemoteParticipant: identity=${remoteParticipant.identity}], [TwilioException: code=${twilioException.code}, message=${twilioException.message}], "}
    }

    /**
     * Like the subscribed event, names the RemoteVideoTrack that stops delivering frames to this
     * client.
     */
    override fun onVideoTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack) {
        logger.info(EventType.ANDROID_CLIENT) {"onVideoTrackUnsubscribed: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteVideoTrack: name=${remoteVideoTrack.name}], "}
    }

    /**
     * The remote side turned its video track back on; logged with the publication's trackName.
     */
    override fun onVideoTrackEnabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT) {"onVideoTrackEnabled: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteVideoTrackPublication: name=${remoteVideoTrackPublication.trackName}], "}
    }

    /**
     * The remote side turned video off while the track stays published.
     */
    override fun onVideoTrackDisabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT) {"onVideoTrackDisabled: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteVideoTrackPublication: name=${remoteVideoTrackPublication.trackName}], "}
    }

    /**
     * Data tracks carry messages rather than media; their publication is logged the same way as
     * video publications.
     */
    override fun onDataTrackPublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT) {"onDataTrackPublished: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteDataTrackPublication: name=${remoteDataTrackPublication.trackName}], "}
    }

    /**
     * Uses the same text layout as the data-track publish line, with its own event name.
     */
    override fun onDataTrackUnpublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication) {
        logger.info(EventType.ANDROID_CLIENT) {"onDataTrackUnpublished: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteDataTrackPublication: name=${remoteDataTrackPublication.trackName}], "}
    }

    /**
     * A subclass that wants the track's messages overrides this to attach a listener to
     * remoteDataTrack; unless it calls super, this line goes unlogged.
     */
    override fun onDataTrackSubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack) {
        logger.info(EventType.ANDROID_CLIENT) {"onDataTrackSubscribed: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteDataTrack: name=${remoteDataTrack.name}], "}
    }

    /**
     * Logs the same code and message as the video failure, under its own event name.
     */
    override fun onDataTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, twilioException: TwilioException) {
        logger.info(EventType.ANDROID_CLIENT) {"onDataTrackSubscriptionFailed: [RemoteParticipant: identity=${remoteParticipant.identity}], [TwilioException: code=${twilioException.code}, message=${twilioException.message}], "}
    }

    /**
     * Names the data track whose subscription ended.
     */
    override fun onDataTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack) {
        logger.info(EventType.ANDROID_CLIENT) {"onDataTrackUnsubscribed: [RemoteParticipant: identity=${remoteParticipant.identity}], [RemoteDataTrack: name=${remoteDataTrack.name}], "}
    }
}
