/*
 * A singleton whose invoke() returns the same fixed camera-switched text on every call.
 */
package ai.whoo.lib.providers.twilio

object CameraSwitchedMessage: Function0<String> {

    override fun invoke() = "onCameraSwitched()"
}
