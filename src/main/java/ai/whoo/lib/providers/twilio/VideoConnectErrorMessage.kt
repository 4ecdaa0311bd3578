/*
 * Appends the exception's toString() to a fixed video-connect prefix on each invoke().
 */
package ai.whoo.lib.providers.twilio

class VideoConnectErrorMessage(private val e: Exception): Function0<String> {

    override fun invoke() = "Exception connecting to video: $e"
}
