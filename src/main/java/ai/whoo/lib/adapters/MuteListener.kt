/*
 * Receives mute changes and notice that a call has disconnected.
 */
package ai.whoo.lib.adapters

interface MuteListener {
    fun mute(on: Boolean)
    fun callDidDisconnect()
}
