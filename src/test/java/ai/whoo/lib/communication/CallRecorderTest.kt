/*
 * Tests that `CallRecorder` uploads a recording to the backend and deletes the local file
 * afterwards. The recording file is written directly, in place of microphone input, between
 * `startRecording` and `stopRecording`. The second test shadows `MediaRecorder` so that `stop`
 * throws, and checks that an upload still happens.
 */
package ai.whoo.lib.communication

import ai.mnemo.whoo.freshStart
import ai.whoo.lib.DoorPhoneConfig
import ai.whoo.lib.DoorPhoneHardware
import android.media.MediaRecorder
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CallRecorderTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    @Test
    fun recordedCallIsUploadedToTheServerAndRemovedFromTheDoorPhone() {
        val app = RuntimeEnvironment.getApplication()
        // The location id is saved before the config is built; the uploaded blob's name starts
        // with it ("61-").
        val files = LocalFileReadWriter(app).apply { saveClientLocationId(ClientLocationId(61)) }
        val hw = DoorPhoneHardware(app)
        val recorder = CallRecorder(DoorPhoneConfig(files), hw)
        val recording = File(hw.recordingFileLocation())

        recorder.startRecording(recording.path)
        // The bytes are written after `startRecording`, so they are what `stopRecording` uploads.
        recording.writeBytes(byteArrayOf(1, 2, 3, 4)) // the microphone's audio, as MediaRecorder writes it
        recorder.stopRecording()

        val blob = BackendServer.uploads().keys.single()
        // The blob name has the form "61-…-recording.aac": the location id, then something the
        // test does not check, then the file's own name.
        assertTrue(blob, blob.startsWith("61-") && blob.endsWith("-recording.aac"))
        // The uploaded content must match the four bytes exactly.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), BackendServer.uploadedBytes(blob))
        // After a successful upload the local file is gone.
        assertFalse(recording.exists())
    }

    @Test
    @Config(shadows = [NoAudioMediaRecorder::class])
    fun callStoppedBeforeAnyAudioIsStillUploaded() {
        val app = RuntimeEnvironment.getApplication()
        val hw = DoorPhoneHardware(app)
        val recorder = CallRecorder(DoorPhoneConfig(LocalFileReadWriter(app).apply { saveClientLocationId(ClientLocationId(61)) }), hw)

        recorder.startRecording(hw.recordingFileLocation())
        File(hw.recordingFileLocation()).writeBytes(byteArrayOf(1))
        // `stopRecording()` must deal with the throwing `stop()` and still upload the file.
        recorder.stopRecording()

        assertEquals(1, BackendServer.uploads().size)
    }
}

/** A recorder that has received no audio yet: stop throws, as Android's MediaRecorder does then. */
@Implements(MediaRecorder::class)
class NoAudioMediaRecorder : ShadowMediaRecorder() {
    /**
     * Throws on every call, so any code path that stops the recorder sees the failure.
     */
    @Implementation
    override fun stop() { throw RuntimeException("stop failed") }
}
