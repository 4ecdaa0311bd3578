/*
 * A singleton whose invoke() returns a fixed first-frame text on every call.
 */
package ai.whoo.lib.providers.twilio

object FirstFrameMessage: Function0<String> {

    override fun invoke() = "onFirstFrameAvailable()"
}
