/*
 * Implements the mobile video controls by passing each call to a TwilioVideoAdapterMobile built
 * from the Activity, customer id and disconnect listener given here.
 */
package ai.whoo.lib.adapters

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.providers.twilio.TwilioVideoAdapterMobile

import android.app.Activity
import android.widget.FrameLayout

class WhooVideoAdapterMobile(private val context: Activity, private val customerId: CustomerId, private val listener: WhooVideoListener): IVideoAdapterMobile {
    /**
     * The listener goes to the Twilio adapter, so doorbellDidDisconnect callbacks come from there
     * and not from this class.
     */
    private val whooVideoAdapterMobile = TwilioVideoAdapterMobile(context, customerId, listener)

    override fun connect(clientLocationId: ClientLocationId) {
        whooVideoAdapterMobile.connect(clientLocationId)
    }

    override fun disconnect() {
        whooVideoAdapterMobile.disconnect()
    }

    override fun unlockDoor() {
        whooVideoAdapterMobile.unlockDoor()
    }

    override fun mute(on: Boolean) {
        whooVideoAdapterMobile.mute(on)
    }

    /**
     * Reads the mic state straight from the Twilio adapter; nothing is cached here, so mute and
     * toggleMic are reflected only as that adapter tracks them.
     */
    override fun isMicOn(): Boolean {
        return whooVideoAdapterMobile.isMicOn()
    }

    override fun toggleMic() {
        whooVideoAdapterMobile.toggleMic()
    }

    override fun assignView(view: FrameLayout) {
        whooVideoAdapterMobile.assignView(view)
    }
}
