package ai.whoo.lib.communication

import ai.whoo.lib.extensions.Response
import ai.whoo.lib.extensions.dispatch_now
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.logging.AZURE_SERVER

import android.util.Log

/**
 * Instances come only from decode. valid is false when the server's parity check fails.
 */
class ClientLocationIdProxy private constructor (val clientLocationId: ClientLocationId, val valid: Boolean) {

    companion object {
        /**
         * Decodes an encoded client location identifier asynchronously.
         *
         * @param encodedClientLocationId The encoded ID to decode.
         * @param onCompletion A callback function that receives the result.
         */
        fun decode(encodedClientLocationId: Int, onCompletion: (ClientLocationIdProxy?, Exception?) -> Unit) {
            // Runs through dispatch_now. onCompletion gets either a proxy or an exception: a proxy
            // on HTTP 200, and null with an error on a non-200 status or a thrown exception.
            dispatch_now("ClientLocationIdCoder") {
                try {
                    val url = "$AZURE_SERVER/api/ClientLocationIdCoder"
                    // The id is sent with a "v2x" prefix, so 42 is sent as "v2x42".
                    val response: Response = khttp().get(
                        url,
                        headers = mapOf("api_key" to "test"),
                        params = mapOf("encodedClientLocationId" to "v2x"+encodedClientLocationId),
                    )

                    // Check if the request was successful
                    if (response.statusCode == 200) {
                        val json = response.jsonObject
                        Log.i("TAG", "json " + json)

                        // getInt throws JSONException if a key is missing or not numeric. The
                        // catch below turns that into a failed decode.
                        val parityCheck = json.getInt("parityCheck")
                        val clientLocationId = json.getInt("clientLocationId")

                        // A failed parity check yields an invalid proxy with a fallback id.
                        val result = if (parityCheck == 0) {
                            ClientLocationIdProxy(ClientLocationId(clientLocationId), true)
                        } else {
                            ClientLocationIdProxy(ClientLocationId(1), false)
                        }

                        onCompletion(result, null)
                    } else {
                        // Handle HTTP errors.
                        val errorDescription = "Failed to decode: HTTP ${response.statusCode}"
                        Log.e("TAG", errorDescription)
                        onCompletion(null, Exception(errorDescription))
                    }
                } catch (e: Exception) {
                    // Handle exceptions that may occur during the request.
                    Log.e("TAG", "Exception during decoding: ${e.message}")
                    onCompletion(null, e)
                }
            }
        }
    }

    /**
     * Signals that this ID no longer needs to be replaced.
     *
     * @param onCompletion A callback function to handle completion.
     */
    fun noLongerNeedsReplacement(onCompletion: () -> Unit) {
        // This is the only caller of encode, so markAsReplaced is always sent as true.
        encode(true, onCompletion)
    }

    /**
     * Encodes the client location ID asynchronously.
     *
     * @param markAsReplaced The flag to mark the ID as replaced.
     * @param onCompletion A callback function to call upon completion.
     */
    private fun encode(markAsReplaced: Boolean, onCompletion: () -> Unit) {
        // onCompletion runs on success, on an HTTP error and on an exception alike, so the caller
        // cannot tell whether the server accepted the change. durationSec is always sent as "0".
        dispatch_now("ClientLocationIdCoder") {
            try {
                val url = "$AZURE_SERVER/api/ClientLocationIdCoder"
                val response: Response = khttp().get(
                    url,
                    headers = mapOf("api_key" to "test"),
                    params = mapOf(
                        "clientLocationId" to clientLocationId.toString(),
                        "durationSec" to "0",
                        "markAsReplaced" to markAsReplaced.toString()
                    ),
                )
                if (response.statusCode == 200) {
                    val json = response.jsonObject
                    Log.i("TAG", "json " + json)
                    // The response body is only logged, never parsed.
                    onCompletion()
                } else {
                    Log.e("TAG", "Failed to retrieve data: HTTP ${response.statusCode}")
                    onCompletion()
                }
            } catch (e: Exception) {
                Log.e("TAG", "Exception during request: ${e.message}")
                onCompletion()
            }
        }
    }
}
