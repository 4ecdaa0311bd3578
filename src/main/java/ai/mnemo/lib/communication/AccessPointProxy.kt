/*
 * Checks an encoded pairing code locally, asks the server at config.source plus path to resolve
 * it, and reports the outcome through a callback. The GET is made inline, so the callback runs on
 * the calling thread once the response is in. Any refusal passes an exception, ClientLocationId(0)
 * and an empty name. Success passes a null exception, the server's location id and the access
 * point name.
 */
package ai.mnemo.lib.communication

import ai.mnemo.whoo.helpers.ValidatePairingCode
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger

class AccessPointProxy(
    private val config: LibConfig,
    private val path: String
) {

    fun executeWithDecoded(
        encodedAccessPoint: String,
        onCompletion: (Exception?, ClientLocationId, String) -> Unit) {
        // Codes that fail the local check never reach the network.
        if(!ValidatePairingCode.validatePairingCode(encodedAccessPoint)) {
            onCompletion(Exception("Invalid pairing code"), ClientLocationId(0), "")
            return
        }
        val url = "${config.source}$path"
        val response = khttp().get(
            url,
            headers = mapOf("api_key" to "test"),
            params = mapOf("encodedAccessPoint" to encodedAccessPoint)

        )
        // A code the server refuses is reported like an invalid one.
        if (response.statusCode != 200) {
            onCompletion(Exception("Pairing code refused: HTTP ${response.statusCode}"), ClientLocationId(0), "")
            return
        }
        val obj = response.jsonObject
        // Like the expirationTime read below, these reads fail on a missing field, so onCompletion
        // is then never reached.
        val accessPointName = obj.getString("accessPointName")
        val clientLocationId = obj.getInt("clientLocationId")
        // Required field: fails when the response carries no expiration time
        obj.getString("expirationTime")

        logger.info(EventType.CLIENT_ID) { "Activating with: clientLocationId = $clientLocationId and accessPointName = $accessPointName" }

        onCompletion(null, ClientLocationId(clientLocationId), accessPointName)
    }

}
