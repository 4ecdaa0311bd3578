/*
 * Implements the doorbell video contract by passing every method, with the same arguments and
 * results, to one ChimeVideoAdapter. No state is kept here apart from that adapter. The context,
 * listener and status reporter setters therefore take effect inside it, and IOException or
 * JSONException from connect or attachPstnClient pass straight to the caller. Anything that must
 * happen before connecting, such as initialize, is up to the Chime adapter and not checked here.
 */
package ai.whoo.lib.adapters

import ai.whoo.lib.IDoorbellVideoListener
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.constants.CallStatus
import ai.whoo.lib.model.Contact
import ai.whoo.lib.providers.aws.ChimeVideoAdapter

import android.content.Context

import java.io.IOException

import org.json.JSONException

class WhooVideoAdapter: IVideoAdapter {
    /**
     * There is one Chime adapter per instance, so values set through the setters are seen by later
     * connect, mute and disconnect calls on the same object.
     */
    private val videoAdapter = ChimeVideoAdapter()

    override fun setContext(context: Context) {
        videoAdapter.setContext(context)
    }

    override fun setListener(listener: IDoorbellVideoListener) {
        videoAdapter.setListener(listener)
    }

    override fun setCallStatusReporter(callStatusReporter: (CallStatus) -> Unit) {
        videoAdapter.setCallStatusReporter(callStatusReporter)
    }
    
    override fun initialize() {
        videoAdapter.initialize()
    }

    @Throws(IOException::class, JSONException::class)
    override fun connect(contact: Contact, clientLocationId: ClientLocationId, onCompletion: (Contact?) -> Unit) {
        videoAdapter.connect(contact, clientLocationId, onCompletion)
    }

    @Throws(IOException::class, JSONException::class)
    override fun attachPstnClient(phoneNumber: String) {
        videoAdapter.attachPstnClient(phoneNumber)
    }

    override fun disconnect(meeting: IMeetingId) {
        videoAdapter.disconnect(meeting)
    }

    override fun disconnect(contact: Contact) {
        videoAdapter.disconnect(contact)
    }

    /**
     * The nullable result is returned as it is; null is not turned into false here.
     */
    override fun isConnected(): Boolean? {
        return videoAdapter.isConnected()
    }

    override fun isPairing(): Boolean {
        return videoAdapter.isPairing()
    }

    override fun mute(on: Boolean) {
        videoAdapter.mute(on)
    }

    override fun sendMessage(msg: String) {
        videoAdapter.sendMessage(msg)
    }
}
