/*
 * Lists the sort orders label, assignment and manual. parse accepts only an exact constant name
 * and throws InvalidObjectException for anything else.
 */
package ai.whoo.lib.model

import ai.whoo.lib.logging.Parsable

import java.io.InvalidObjectException

enum class OrderBy: Parsable<OrderBy> {

    label,
    assignment,
    manual;


    override fun parse(value: String) : OrderBy {

        for (d in OrderBy.values()) {
            if (value == d.name)
                return d
        }
        throw InvalidObjectException("Value not supported: $value")
    }

}
