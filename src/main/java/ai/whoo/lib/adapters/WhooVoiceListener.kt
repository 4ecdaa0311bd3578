/*
 * Reports a voice call as connected, identified by the caller's client location.
 */
package ai.whoo.lib.adapters

import ai.whoo.lib.communication.ClientLocationId

interface WhooVoiceListener {
    fun callDidConnect(from: ClientLocationId)
}
