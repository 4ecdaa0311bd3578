/*
 * Each invoke() builds a log text that includes the given contact's customerId.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.model.Contact

class ActivatingAudioMessage(private val contact: Contact): Function0<String> {

    override fun invoke() = "This is calling: audioSwitch.activate() for contact: ${contact.customerId} in connect(...)"
}
