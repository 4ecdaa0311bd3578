/*
 * Enumerates door combinations. parse accepts only an exact, case-sensitive constant name and
 * throws InvalidObjectException otherwise.
 */
package ai.whoo.lib.model

import ai.whoo.lib.logging.Parsable

import java.io.InvalidObjectException

enum class Door: Parsable<Door> {

    A,
    B,
    C,
    D,
    AB,
    AC,
    AD,
    BC,
    CD,
    ABC,
    ABD,
    ABCD,
    none,
    /**
     * Resident.getDoor treats same as deferring to the building's door.
     */
    same;

    override fun parse(value: String) : Door {

        for (d in Door.values()) {
            if (value == d.name)
                return d
        }
        throw InvalidObjectException("Value not supported: $value")
    }

}
