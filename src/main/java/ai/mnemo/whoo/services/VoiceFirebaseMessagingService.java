package ai.mnemo.whoo.services;

import ai.whoo.lib.services.VoiceFirebaseMessagingServiceExtend;

/**
 * <h1>VoiceFirebaseMessagingService</h1>
 *
 * Firebase messaging service of the app. Incoming FCM messages are handled by
 * {@link VoiceFirebaseMessagingServiceExtend}, which starts the
 * {@link IncomingCallNotificationService} for call invites and cancelled call invites.
 */
public class VoiceFirebaseMessagingService extends VoiceFirebaseMessagingServiceExtend {

    /**
     * The platform needs a no-argument constructor; this one routes every call invite and
     * cancellation to IncomingCallNotificationService.
     */
    public VoiceFirebaseMessagingService() {
        super(IncomingCallNotificationService.class);
    }
}
