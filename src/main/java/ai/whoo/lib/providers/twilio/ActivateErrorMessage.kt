/*
 * Wraps a Throwable so that invoke() builds the restart notice for the audio activation failure,
 * ending with the throwable's toString().
 */
package ai.whoo.lib.providers.twilio

class ActivateErrorMessage(private val e: Throwable): Function0<String> {

    override fun invoke() = "audioSwitch.activate(): Looks like we hit an error that used to leave us in an unrecoverable state.  Restarting the app to get us out of it. See previous error and check comment in TwilioVideoAdapter. $e"
}
