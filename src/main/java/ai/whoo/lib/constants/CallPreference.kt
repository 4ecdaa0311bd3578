/*
 * Defines call media choices and maps a stored name back to its constant.
 */
package ai.whoo.lib.constants

import ai.whoo.lib.logging.Parsable
import java.io.InvalidObjectException

enum class CallPreference : Parsable<CallPreference> {
    None,
    Audio,
    Video,
    Both;

    override fun parse(value: String): CallPreference {
        for (callPreference in CallPreference.values()) {
            if (value == callPreference.name) {
                return callPreference
            }
        }
        // Matching is exact and case-sensitive, so "audio" reaches this throw.
        throw InvalidObjectException("Value not supported: $value")
    }
}
