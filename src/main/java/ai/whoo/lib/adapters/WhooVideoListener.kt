/*
 * Tells the app that the doorbell side of a video call disconnected.
 */
package ai.whoo.lib.adapters

interface WhooVideoListener {
    fun doorbellDidDisconnect()
}
