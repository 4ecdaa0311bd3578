/*
 * Two flags, loaded and playing, decide when the loop starts. playRinging and the load-complete
 * callback each start it only when the other condition already holds, so the order of load and
 * request does not matter. stopRinging clears playing, so a load that finishes late no longer
 * starts the sound.
 */
package ai.whoo.lib.helpers

import ai.whoo.lib.R

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/**
 * Plays the incoming-call sound in a loop while a call invite rings. SoundPool loads the sound
 * asynchronously, so a ring asked for before the load completes starts once it has.
 */
class SoundPoolManager(context: Context) {
    /**
     * Limited to a single stream, so the ring never plays over itself.
     */
    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(1)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
        .build()
    private var loaded = false
    private var playing = false
    private var ringingStreamId = 0
    private val ringingSoundId: Int

    init {
        soundPool.setOnLoadCompleteListener { _, _, status ->
            loaded = status == 0
            if (loaded && playing) {
                ringingStreamId = soundPool.play(ringingSoundId, 1f, 1f, 1, -1, 1f)
            }
        }
        // The listener is registered before load is called, so the completion cannot arrive
        // unheard.
        ringingSoundId = soundPool.load(context, R.raw.incoming, 1)
    }

    fun playRinging() {
        if (playing) return
        playing = true
        if (loaded) {
            // Loop -1 repeats until stop. The arguments give full volume on both sides, priority 1
            // and normal rate.
            ringingStreamId = soundPool.play(ringingSoundId, 1f, 1f, 1, -1, 1f)
        }
    }

    fun stopRinging() {
        if (!playing) return
        playing = false
        // Stops the stream id saved by the last play.
        soundPool.stop(ringingStreamId)
    }

    fun release() {
        stopRinging()
        soundPool.release()
    }
}
