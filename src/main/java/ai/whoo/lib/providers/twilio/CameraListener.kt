package ai.whoo.lib.providers.twilio

import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import com.twilio.video.CameraCapturer

/**
 * Only logs each camera callback under EventType.INTERCOM; no capturer state is read or changed.
 */
internal class CameraListener : CameraCapturer.Listener{

    // CameraCapturer.Listener ------------------------------------------------------------------------

    /**
     * Notify when the CameraCapturer encounters an error.
     */
    override fun onError(errorCode: Int) {

        // The code is captured in the message object; the text is built only if the logger invokes
        // it.
        logger.error(EventType.INTERCOM, CameraErrorMessage(errorCode))
    }

    /**
     * Notify listener when the camera is switched.
     */
    override fun onCameraSwitched(newCameraId: String) {

        // The new camera id is not part of the logged text.
        logger.info(EventType.INTERCOM, CameraSwitchedMessage)
    }

    /**
     * Notify listener of the first frame received by the [CameraCapturer].
     */
    override fun onFirstFrameAvailable() {

        logger.info(EventType.INTERCOM, FirstFrameMessage)
    }
}
