/*
 * Records microphone audio into an AAC file through one Android MediaRecorder and, when recording
 * stops, hands off to FileUpload to send a recording to the server. The recorder field is the only
 * state: startRecording fills it, and stopRecording stops, releases and clears it before
 * uploading.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.hardware.IHardWare
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger

import android.media.MediaRecorder

import java.io.IOException

class CallRecorder(
    val config: LibConfig,
    val hw: IHardWare
    ) {
    /**
     * Null when no recording is active, but still set after a failed prepare, because apply
     * returns the recorder even when the try block catches.
     */
    private var mediaRecorder: MediaRecorder? = null
    private val fileUpload = FileUpload(config, hw)

    fun startRecording(outputFilePath: String) {
        // Starting over an active recording stops it first, which also uploads the previous file.
        if (mediaRecorder != null) {
            logger.warn(EventType.USER_INTERACTION) { "Recording is already in progress. Stopping, then starting new recording." }
            stopRecording()
        }

        mediaRecorder = MediaRecorder().apply {
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, all before prepare.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setOutputFile(outputFilePath)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // The limit is given in whole milliseconds; once it is reached, MediaRecorder stops
            // recording by itself.
            setMaxDuration(config.maxCallDuration.asMilliseconds.toInt())
            try {
                logger.info(EventType.USER_INTERACTION) { "Starting to record mic input to local file" }
                prepare()
                start()
            } catch (e: IOException) {
                logger.error(EventType.USER_INTERACTION) { "Failed to start recording: ${e.message}" }
                logger.debug(EventType.USER_INTERACTION) { e.stackTraceToString() }
            }
        }
    }

    fun stopRecording() {
        mediaRecorder?.apply {
            try {
                stop()
            } catch (e: RuntimeException) {
                // A recorder that failed to start, or got no audio yet, throws on stop.
                logger.error(EventType.USER_INTERACTION) { "Failed to stop recording: ${e.message}" }
            }
            // Release runs even when stop throws, so the native recorder is freed in both cases.
            release()
        }
        mediaRecorder = null
        logger.info(EventType.USER_INTERACTION) { "Stop and upload recording to server" }
        try {
            // The upload reads hw.recordingFileLocation(), not the path given to startRecording,
            // and runs even when no recorder was active.
            fileUpload.sendRecording()
        } catch (e: Exception) {
            logger.error(EventType.USER_INTERACTION) { "Failed to upload recording: ${e.message}" }
            logger.debug(EventType.USER_INTERACTION) { e.stackTraceToString() }
        }
    }
}
