/*
 * Prefixes the received data track string with a fixed label on each invoke().
 */
package ai.whoo.lib.providers.twilio

class DataTrackMessage(private val message: String): Function0<String> {

    override fun invoke() = "remoteDataTrack:didReceiveString: $message"
}
