/*
 * Implements the mobile voice lifecycle by passing each call to a TwilioVoiceAdapterMobile built
 * from the Activity, customer id and voice listener.
 */
package ai.whoo.lib.adapters

import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.providers.twilio.TwilioVoiceAdapterMobile

import android.app.Activity
import android.content.Intent

class WhooVoiceAdapterMobile(context: Activity, customerId: CustomerId, listener: WhooVoiceListener): IVoiceAdapterMobile {
    /**
     * The constructor arguments are not kept as properties, so only this Twilio adapter holds
     * them.
     */
    private val whooVoiceAdapterMobile = TwilioVoiceAdapterMobile(context, customerId, listener)
    override fun ensurePermissions() {
        whooVoiceAdapterMobile.ensurePermissions()
    }

    override fun onDestroy() {
        whooVoiceAdapterMobile.onDestroy()
    }

    override fun assignIntent(intent: Intent) {
        whooVoiceAdapterMobile.assignIntent(intent)
    }
}
