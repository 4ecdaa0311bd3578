/*
 * Fetches a token with an HTTP GET to config.source joined with path, sending the location id,
 * access point and intercom device as query parameters. On success the token is read from the
 * AdditionalInformation field of the JSON body and passed to the callback. A non-200 status or any
 * thrown exception calls the callback with an error and a null token instead.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.extensions.Response
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger

class TokenProxy(private val config: LibConfig, private val path: String) {
    fun executeWithToken(
        accessPoint: String,
        clientLocationId: ClientLocationId,
        intercomDevice: String,
        onCompletion: (Exception?, String?) -> Unit,
    ) {
        try {
            val waTwilioUrl = "${config.source}$path"

            val response: Response =
                khttp().get(
                    waTwilioUrl,
                    headers = mapOf("api_key" to "test"),
                    params =
                        mapOf(
                            "clientLocationId" to clientLocationId.toString(),
                            "accessPointName" to accessPoint,
                            "intercomDeviceName" to intercomDevice,
                        ),
                )

            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // goes to the error branch.
            if (response.statusCode == 200) {
                val accessToken =
                    response.jsonObject.getString("AdditionalInformation")
                logger.warn(EventType.TEMPORARY) { "Access token received" }

                // The callback runs inside the try, so an exception it throws is caught below and
                // the callback runs a second time with that exception.
                onCompletion(null, accessToken)
            } else {
                val error = "Failed to retrieve token: HTTP ${response.statusCode}"
                logger.error(EventType.COMMUNICATIONS) { error }
                onCompletion(Exception(error), null)
            }
        } catch (e: Exception) {
            logger.error(EventType.COMMUNICATIONS) { "Exception during token retrieval: ${e.message}" }
            onCompletion(e, null)
        }
    }
}

val TWILIO_UNLOCK_DOOR = "UNLOCK_DOOR"
