/*
 * Pairs relay wiring modes with their output levels for the activated and relaxed states. Each
 * long name has an abbreviation with the same values.
 */
package ai.whoo.lib.hardware

import ai.whoo.lib.logging.Parsable

import java.io.InvalidObjectException

enum class RelayWiring(val activated: Int, val relaxed: Int) : Parsable<RelayWiring> {
    NormallyOpen    (1, 0),
    NO              (1, 0),
    NormallyClosed  (0, 1),
    NC              (0, 1);

    /**
     * Matching is exact and case-sensitive: "NC" gives activated 0, relaxed 1, and any unknown
     * string throws.
     */
    override fun parse(value: String) : RelayWiring {
        for(wiring in RelayWiring.values()) {
            if(value == wiring.name) return wiring
        }
        throw InvalidObjectException("Value not supported: $value")
    }
}
