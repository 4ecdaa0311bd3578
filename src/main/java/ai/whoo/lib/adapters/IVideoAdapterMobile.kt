/*
 * Declares the mobile video controls: connect to a client location, render into a FrameLayout,
 * unlock the door and manage the microphone.
 */
package ai.whoo.lib.adapters

import ai.whoo.lib.communication.ClientLocationId

import android.widget.FrameLayout

interface IVideoAdapterMobile {
    fun connect(clientLocationId: ClientLocationId)
    fun disconnect()
    fun unlockDoor()
    fun mute(on: Boolean)
    fun isMicOn(): Boolean
    fun toggleMic()
    fun assignView(view: FrameLayout)
}
