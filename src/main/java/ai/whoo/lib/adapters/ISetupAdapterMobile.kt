/*
 * Declares the mobile pairing contract: a pairing call made with a code reports an error, a
 * location id and a text through one callback.
 */
package ai.whoo.lib.adapters

import ai.whoo.lib.communication.ClientLocationId

interface ISetupAdapterMobile {
    fun performPairingCall(code: String, completionHandler: (Error?, ClientLocationId?, String?) -> Unit)
    fun disconnect()
    fun logMessage(messageText: String)
    fun extractClientLocationId(message: String): Int
    fun confirmPairing()
}
