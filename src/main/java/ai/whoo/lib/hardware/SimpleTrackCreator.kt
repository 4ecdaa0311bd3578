/*
 * Builds a local Twilio video track that starts enabled, from the given capturer and name. No
 * VideoFormat is passed, so no capture size or frame rate is requested.
 */
package ai.whoo.lib.hardware

import ai.whoo.lib.providers.twilio.CameraCapturerCompat

import android.app.Activity

import com.twilio.video.LocalVideoTrack

class SimpleTrackCreator : IVideTrackCreator {
    override fun createLocalVideoTrack(context: Activity, cameraCapturerCompat: CameraCapturerCompat, localVideoTrackName: String) : LocalVideoTrack {
        return LocalVideoTrack.create (
                context,
                true,
                cameraCapturerCompat,
                localVideoTrackName)
    }
}
