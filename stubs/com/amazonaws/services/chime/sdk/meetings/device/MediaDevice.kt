// Stand-in for the Amazon Chime SDK for Android (not served): a camera or audio device.
package com.amazonaws.services.chime.sdk.meetings.device

/**
 * This stub carries only a label, unlike the Chime SDK's MediaDevice, which also has a device
 * type.
 */
data class MediaDevice(val label: String) {
    override fun toString(): String = label
}
