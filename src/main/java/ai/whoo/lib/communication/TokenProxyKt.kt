@file:JvmName("TokenProxyKt")

package ai.whoo.lib.communication

/**
 * A plain val, not const, so Java reads it through a getter.
 */
val TWILIO_UNLOCK_DOOR = "UNLOCK_DOOR"
