/*
 * Names the two pass kinds and parses them from text by exact, case-sensitive match on the
 * constant name.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.logging.Parsable
import java.io.InvalidObjectException

enum class TypeOfPass : Parsable<TypeOfPass> {
    MultiUse,
    OneTimeUse,
    ;

    override fun parse(value: String): TypeOfPass {
        for (pass in entries) {
            if (value == pass.name) {
                return pass
            }
        }

        // Unknown text, including different casing, throws rather than falling back to a default.
        throw InvalidObjectException("Value not supported: $value")
    }
}
