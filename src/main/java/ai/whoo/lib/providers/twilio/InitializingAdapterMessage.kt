/*
 * A singleton whose invoke() returns a fixed initialization text on every call.
 */
package ai.whoo.lib.providers.twilio

object InitializingAdapterMessage: Function0<String> {

    override fun invoke() = "initializing TwilioVideoAdapter"
}
