/*
 * Implements the mobile pairing contract by passing each call, with its arguments and result
 * unchanged, to a TwilioSetupAdapterMobile built from the given Activity.
 */
package ai.whoo.lib.adapters

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.providers.twilio.TwilioSetupAdapterMobile

import android.app.Activity

class WhooSetupAdapterMobile(private val context: Activity) : ISetupAdapterMobile {
    /**
     * The adapter is created once per instance, so every call goes to the same Twilio adapter and
     * reaches whatever state it keeps between pairing and confirmation.
     */
    private val whooSetupAdapterMobile = TwilioSetupAdapterMobile(context)
    
    /**
     * The handler is passed on as it is, so the Twilio adapter decides which values arrive and
     * when.
     */
    override fun performPairingCall(code: String, completionHandler: (Error?, ClientLocationId?, String?) -> Unit) {
        whooSetupAdapterMobile.performPairingCall(code, completionHandler)
    }

    override fun disconnect() {
        whooSetupAdapterMobile.disconnect()
    }

    override fun logMessage(messageText: String) {
        whooSetupAdapterMobile.logMessage(messageText)
    }

    override fun extractClientLocationId(message: String): Int {
        return whooSetupAdapterMobile.extractClientLocationId(message)
    }

    override fun confirmPairing() {
        whooSetupAdapterMobile.confirmPairing()
    }
}
