package ai.whoo.lib.providers.twilio

import com.twilio.video.CameraCapturer

internal class CameraSourceListener : CameraCapturer.Listener{

    // CameraCapturer.Listener ------------------------------------------------------------------------

    /**
     * Notify when the CameraCapturer encounters an error.
     */
    override fun onError(errorCode: Int) {
        TODO("not implemented")
    }

    /**
     * Notify listener of the first frame received by the [CameraCapturer].
     */
    override fun onFirstFrameAvailable() {
        TODO("not implemented")
    }

    /**
     * Notify listener when the camera is switched.
     */
    override fun onCameraSwitched(newCameraId: String) {
        TODO("not implemented")
    }
}
