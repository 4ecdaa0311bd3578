/*
 * Repeat options; parse returns the constant whose name equals the text exactly and throws for
 * anything else.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.logging.Parsable
import java.io.InvalidObjectException

enum class Repeats : Parsable<Repeats> {
    never, daily, M, T, W, H, F, S, D;

    override fun parse(value: String): Repeats {
        for(repeat in values()) {
            if (value == repeat.name) { return repeat }
        }
        throw InvalidObjectException("Value not supported: $value")
    }
}
