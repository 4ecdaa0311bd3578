/*
 * Lists the exception cases that can be emulated and parses a constant from its name, which must
 * match exactly; any other text throws InvalidObjectException.
 */
package ai.whoo.lib.logging

import java.io.InvalidObjectException

@Suppress("EXPERIMENTAL_API_USAGE")
enum class EmulatedException : Parsable<EmulatedException> {
    CREATE_AUDIO_AND_VIDEO_TRACKS,
    AUDIO_SWITCH_ACTIVATE,
    NULL_POINTER_IN_SHARED_DATA,
    NONE;

    override fun parse(value: String): EmulatedException {
        for (exception in EmulatedException.values()) {
            if (value == exception.name) {
                return exception
            }
        }
        throw InvalidObjectException("Value not supported: $value")
    }
}
