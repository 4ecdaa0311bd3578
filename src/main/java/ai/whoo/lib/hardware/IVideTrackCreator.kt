/*
 * Abstracts how a local video track is built from an activity, a camera capturer and a name.
 */
package ai.whoo.lib.hardware

import ai.whoo.lib.providers.twilio.CameraCapturerCompat

import android.app.Activity

import com.twilio.video.LocalVideoTrack

interface IVideTrackCreator {
    fun createLocalVideoTrack(context: Activity, cameraCapturerCompat: CameraCapturerCompat, localVideoTrackName: String) : LocalVideoTrack
}
