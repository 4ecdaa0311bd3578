/*
 * Describes one device model: where recordings and screenshots are stored, the text of shell
 * commands for ADB, screenshots and upgrades, the camera source to use, microphone sensitivity
 * values, and which track creator builds its video.
 */
package ai.whoo.lib.hardware

import ai.whoo.lib.providers.twilio.CameraCapturerCompat

interface IHardWare {
    fun updateNow()
    fun recordingFileLocation(): String
    fun screenshotFileLocation(): String
    /**
     * The enable flag selects which command text is returned.
     */
    fun commandToEnableADB(enable: Boolean) : String
    fun commandToScreenshot(): String
    fun commandToChangeScreenshotMod(): String
    fun commandToUpgradeNow(): String
    fun cameraCapturerCompatSource(): CameraCapturerCompat.Source

    fun getDefaultMonoMicrophoneSensitivity() : Int
    fun getDefaultStereoMicrophoneSensitivity() : Int
    fun setStereoMicrophoneSensitivity(sensitivity: Int)
    fun setMonoMicrophoneSensitivity(sensitivity: Int)
    /**
     * Lets each device pick its own track creator.
     */
    fun getVideoTrackCreator(): IVideTrackCreator
}
