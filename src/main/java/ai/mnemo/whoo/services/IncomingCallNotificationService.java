package ai.mnemo.whoo.services;

import ai.mnemo.whoo.R;
import ai.mnemo.whoo.activities.IntercomsActivity;
import ai.mnemo.whoo.activities.LockscreenActivity;
import ai.whoo.lib.services.IncomingCallNotificationServiceExtendLockScreen;

/**
 * Incoming call notification service of the app, built on
 * {@link IncomingCallNotificationServiceExtendLockScreen} with the app's icon, the
 * {@link IntercomsActivity} and the {@link LockscreenActivity}.
 * The {@link IncomingCallNotificationService} is started from
 * {@link VoiceFirebaseMessagingService} when a call invite or a cancelled call invite is received.
 */
public class IncomingCallNotificationService extends IncomingCallNotificationServiceExtendLockScreen {

    /**
     * The platform creates services through a no-argument constructor, so the icon and the two
     * activity classes are fixed here and handed to the lock screen base service.
     */
    public IncomingCallNotificationService() {
        super(R.drawable.ic_call_end_white_24dp,
                IntercomsActivity.class,
                LockscreenActivity.class);
    }

}
