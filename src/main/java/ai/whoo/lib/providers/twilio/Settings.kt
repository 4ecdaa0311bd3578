/*
 * Fixes the Twilio media preferences to one PCMA audio codec and one H.264 video codec, each
 * offered as a one-element list, with a shared top-level instance for callers.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.AudioCodec
import com.twilio.video.EncodingParameters
import com.twilio.video.H264Codec
import com.twilio.video.PcmaCodec
import com.twilio.video.VideoCodec

class Settings {
        fun getVideoCodecs(): MutableList<VideoCodec> {
            return mutableListOf(videoCodec)
        }

        fun getAudioCodecs(): MutableList<AudioCodec> {
            return mutableListOf(audioCodec)
        }

        /**
         * The custom getter builds a new codec object on every read instead of reusing one.
         */
        val audioCodec: AudioCodec;  get() {
            return PcmaCodec()
        }

        val videoCodec: VideoCodec;  get() {
            return H264Codec()
        }

        // No custom encoding parameters; the SDK defaults are used.
        val encodingParameters: EncodingParameters?;  get() {
            return null
        }
    }

val settings = Settings()
