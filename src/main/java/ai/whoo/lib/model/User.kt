/*
 * Pairs a resident with one of its contacts as a single user, forwarding each property to
 * whichever object owns it. Writes to label and isPaired go back into the shared data.
 */
package ai.whoo.lib.model

import ai.whoo.lib.constants.CallPreference

class User(val resident: Resident, val contact: Contact) {

    val isKeylessOnly: Boolean
        get() = resident.isKeylessOnly


    val assignment: String
        get() = resident.assignment

    val door: Door
        get() = resident.getDoor()

    var label: String
        get() = resident.label
    set(value) { resident.label = value }

    val roomName: String
        get() = contact.roomName

    val customerId: Long
        get() = contact.customerId

    val phoneNumber : String
        get() = contact.phoneNumber.toString()

    val accessCode: String
        get() = contact.accessCode

    val destination: String
        get() = contact.destination

    var isPaired: Boolean
        get() = contact.isPaired
        set(value) {contact.setPaired(value)}

    val callPreference: CallPreference
        get() = contact.callPreference

    fun isPairedWithPhone() : Boolean  {
        // Returns true only when the contact is unpaired and has a phone number other than
        // NO_PHONE_NUMBER.
        return contact.hasPhoneNumberAndIsNotPaired()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is User)
            return false

        // Equal room names imply equal customerId, so users match by contact alone, regardless of
        // resident.
        return roomName == other.roomName
    }
}
