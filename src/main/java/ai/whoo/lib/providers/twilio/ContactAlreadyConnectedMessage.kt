/*
 * Builds a text naming the contact's customerId for a connection attempt to a contact that is
 * already connected.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.model.Contact

class ContactAlreadyConnectedMessage(private val contact: Contact): Function0<String> {

    override fun invoke() = "Attempted to connect to apartment ${contact.customerId} but it was already connected (this is normal if doorphone initiated the call)."
}
