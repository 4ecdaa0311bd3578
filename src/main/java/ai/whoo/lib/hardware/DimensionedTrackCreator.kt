/*
 * Builds a local Twilio video track that starts enabled, from the given camera capturer and name,
 * with a fixed 1080p, 30 frames per second format.
 */
package ai.whoo.lib.hardware

import ai.whoo.lib.providers.twilio.CameraCapturerCompat

import android.app.Activity

import com.twilio.video.LocalVideoTrack
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFormat

class DimensionedTrackCreator : IVideTrackCreator {
    override fun createLocalVideoTrack(context: Activity, cameraCapturerCompat: CameraCapturerCompat, localVideoTrackName: String) : LocalVideoTrack {
        // Passing a VideoFormat fixes both capture size and frame rate for this track.
        return LocalVideoTrack.create (
                context,
                true,
                cameraCapturerCompat,
                VideoFormat(VideoDimensions.HD_1080P_VIDEO_DIMENSIONS, 30), localVideoTrackName)
    }
}
