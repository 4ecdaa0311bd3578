/*
 * Queues a video room request with an HTTP PUT to the VideoRoomRequests endpoint under
 * config.source, sending the location id and the message as query parameters. The outcome is only
 * logged: nothing is returned or rethrown, so callers cannot tell whether queuing succeeded.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.extensions.Response
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger

class VideoRoomRequester(val config: LibConfig) {
    fun queueVideoRoomRequest(
        to: ClientLocationId,
        message: String,
    ) {
        try {
            val waTwilioUrl = "${config.source}/api/VideoRoomRequests"

            // The message is sent under the accessPointName key, the same key the token request
            // uses for the access point name.
            val response: Response =
                khttp().put(
                    waTwilioUrl,
                    headers = mapOf("api_key" to "test"),
                    params =
                        mapOf(
                            "clientLocationId" to to.id.toString(),
                            "accessPointName" to message,
                        ),
                )

            // Both 200 and 201 count as success, unlike the token fetch, which accepts only 200.
            if (response.statusCode == 200 || response.statusCode == 201) {
                logger.info(EventType.CLIENT_ID) {
                    "Video room request queued successfully for clientLocationId = ${to.id}, " +
                        "accessPointName = $message"
                }
            } else {
                val error = "Failed to queue video room request: HTTP ${response.statusCode}"
                logger.error(EventType.COMMUNICATIONS) { error }
            }
        } catch (e: Exception) {
            // The exception is swallowed after logging.
            logger.error(EventType.COMMUNICATIONS) { "Exception during video room request: ${e.message}" }
        }
    }
}
