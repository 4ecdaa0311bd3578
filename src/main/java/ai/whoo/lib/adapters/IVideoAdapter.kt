/*
 * Declares the doorbell-side video contract, which covers setting a context, a listener and a
 * call-status reporter, then initializing, connecting a contact at a client location and attaching
 * a PSTN phone number.
 */
package ai.whoo.lib.adapters

import ai.whoo.lib.IDoorbellVideoListener
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.constants.CallStatus
import ai.whoo.lib.model.Contact

import android.content.Context

import java.io.IOException

import org.json.JSONException

interface IVideoAdapter {
    fun setContext(context: Context)
    fun setListener(listener: IDoorbellVideoListener)
    fun setCallStatusReporter(callStatusReporter: (CallStatus) -> Unit)
    fun initialize()
    @Throws(IOException::class, JSONException::class)
    fun connect(contact: Contact, clientLocationId: ClientLocationId, onCompletion: (Contact?) -> Unit)
    @Throws(IOException::class, JSONException::class)
    fun attachPstnClient(phoneNumber: String)
    /**
     * The two overloads end a session either by meeting id or by contact.
     */
    fun disconnect(meeting: IMeetingId)
    fun disconnect(contact: Contact)
    fun isConnected(): Boolean?
    fun isPairing(): Boolean
    fun mute(on: Boolean)
    fun sendMessage(msg: String)
}
