/*
 * startCapture looks up the first camera facing the way the chosen Source asks. It logs that
 * camera's id together with the width, height and frame rate it was asked for. stopCapture logs
 * the end of capture for the same source.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import com.twilio.video.VideoCapturer

/**
 * Captures the door-phone's local video from the camera that IHardWare chooses; LocalVideoTrack
 * starts it and TwilioVideoAdapter stops it when the last room ends.
 */
class CameraCapturerCompat(context: Context, private val source: Source) : VideoCapturer {

    /**
     * Each source carries the camera2 LENS_FACING value that startCapture compares against.
     */
    enum class Source(val lensFacing: Int) {
        FRONT_CAMERA(CameraCharacteristics.LENS_FACING_FRONT),
        BACK_CAMERA(CameraCharacteristics.LENS_FACING_BACK)
    }

    /**
     * Fetched once, from the context given at construction.
     */
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        // The first camera facing the chosen way; a device without one logs "none".
        val cameraId = cameraManager.cameraIdList.firstOrNull {
            // Reads each camera's characteristics in cameraIdList order, and the first match wins.
            // With ids "0" facing back and "1" facing front, FRONT_CAMERA gives "1".
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == source.lensFacing
        }
        logger.info(EventType.CAMERA) { "Capturing ${width}x$height at $framerate fps from $source (camera ${cameraId ?: "none"})" }
    }

    override fun stopCapture() {
        logger.info(EventType.CAMERA) { "Stopped capturing from $source" }
    }
}
