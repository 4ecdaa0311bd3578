/*
 * Wraps one resident node, reading each field by key with a default and exposing its contacts as a
 * child array built by CreateContact. Door choice and call eligibility combine its own values, its
 * contacts and the global sharedData root.
 */
package ai.whoo.lib.model

import ai.whoo.lib.logging.AbstractSharedData
import ai.whoo.lib.logging.AbstractSharedDataArray

open class Resident(parent: AbstractSharedData) : AbstractSharedData(parent) {

    val overrideDoor: Door
        get() = valueOrDefault("door", Door.same)

    var label: String
        get() = valueOrDefault("label", "")
        set(value) {
            share("label", value)
        }

    val labelColor: String
        get() = valueOrDefault("labelColor", "#ffffff")

    val isKeylessOnly: Boolean
        get() = valueOrDefault("isKeylessOnly", false)

    val isIncognito: Boolean
        get() = valueOrDefault("isIncognito", false)

    val keylessLabel: String
        get() = valueOrDefault("keylessLabel", "")

    val assignment: String
        get() = valueOrDefault("assignment", "")

    val order: String
        get() = valueOrDefault("order", "0")


    val contacts: AbstractSharedDataArray<Contact>
        get() = valueOrDefaultChildren("contacts") { CreateContact() }

    fun CreateContact(): Contact {
        return Contact(this)
    }

    fun getDoor(): Door {

        val localOverride = overrideDoor

        // Reads the global lateinit sharedData, so this throws if registerGlobalVariable has not
        // run yet.
        val defaultDoor = sharedData.door

        // A stored AB yields AB. A stored same, or no stored door at all, yields sharedData.door,
        // which is A unless set.
        return if (localOverride == Door.same) defaultDoor else localOverride
    }

    fun isAnyPaired(): Boolean {
        return contacts.any { it.isPaired }
    }

    val hasContactsToCall: Boolean
        get() {

            // True if any contact is paired, or failing that any unpaired contact has a phone
            // number. With no contacts it returns false.
            if (isAnyPaired())
                return true

            return contacts.any { it.hasPhoneNumberAndIsNotPaired() }
        }

}
