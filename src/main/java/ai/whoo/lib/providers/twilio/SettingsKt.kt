@file:JvmName("SettingsKt")

package ai.whoo.lib.providers.twilio

/**
 * One shared top-level instance; Settings holds no state of its own.
 */
val settings = Settings()
