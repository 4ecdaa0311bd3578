/*
 * Builds toString text by appending " name = value," for each and() call, running the value lambda
 * at once, and done() drops the final comma, so and("a"){0}.and("b"){1}.done() gives "[Usage:  a =
 * 0, b = 1]".
 */
package ai.whoo.lib.extensions

class ToStringHelper(val className: String) {
    private var result: String = ""

    fun and(name: String, value: () -> Any): ToStringHelper {
        result = result + " " + name + " = " + value() + ","
        return this
    }

    fun done(): String {
        if (result.endsWith(",")) {
            result = result.dropLast(1)
        }
        return "[$className: $result]"
    }

    // Example usage:
    private class Usage {
        private var a: Int = 0
        override fun toString(): String {
            return ToStringHelper("Usage").and("a") { a }.done()
        }
    }
}
