/*
 * Exposes one contact's stored fields as properties over AbstractSharedData, each falling back to
 * a default when its key is absent. Routing values such as roomName, destination and accessCode
 * are derived from those fields.
 */
package ai.whoo.lib.model

import ai.whoo.lib.constants.CallPreference
import ai.whoo.lib.logging.AbstractSharedData

open class Contact(parent: Resident): AbstractSharedData(parent) {

    val customerId: Long
        get() = valueOrDefault("customerId", -1L)

    val isPaired: Boolean
        get() = valueOrDefault("isPaired", false)

    val phoneNumber: Long
        get() = valueOrDefault("phoneNumber",NO_PHONE_NUMBER)

    val email: String
        get() = valueOrDefault("email", "")

    val name: String
        get() = valueOrDefault("name", "")

    val pinCode: String
        get() = valueOrDefault("pinCode", "NO PIN")

    val callPreference: CallPreference
        get() = valueOrDefault("callPreference", CallPreference.Both)

    fun setPaired(value:Boolean) {
        share("isPaired", value)
    }

    val roomName: String
        get() = "room_$customerId"

    val destination: String
        get() = when {
            // A raw number is dialled only for an unpaired contact that has a number. Otherwise
            // the destination is whoo_<customerId>.
            hasPhoneNumberAndIsNotPaired() -> phoneNumber.toString()
            else -> "whoo_$customerId"
        }

    fun hasPhoneNumberAndIsNotPaired(): Boolean {
        return !isPaired && NO_PHONE_NUMBER != phoneNumber
    }

    val accessCode: String
        get() {
            // Takes the last four characters of the room name, so customerId 123456 gives
            // room_123456 and code 3456.
            return roomName.substring(roomName.length - 4) }
}
