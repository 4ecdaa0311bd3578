/*
 * Gives a resident's Long id its own type that Java serialization can pass along.
 */
package ai.whoo.lib.communication

import java.io.Serializable

/**
 * The id of a resident (customer). Its text form is the bare number, as the server expects it in
 * the customerId parameter and in the ring_ and room_ requests.
 */
data class CustomerId(val id: Long) : Serializable {
    override fun toString(): String = id.toString()
}
