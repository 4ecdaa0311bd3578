/*
 * Gives a location's integer id a type of its own that Java serialization can carry between
 * components.
 */
package ai.whoo.lib.communication

import java.io.Serializable

/**
 * The id of an intercom's location. Equal by id, so it serves as a map key; its text form is the
 * bare number, as the server expects it in the clientLocationId parameter.
 */
data class ClientLocationId(val id: Int) : Serializable {
    override fun toString(): String = id.toString()
}
