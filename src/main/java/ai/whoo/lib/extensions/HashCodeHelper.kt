/*
 * Builds a hash by folding values in call order, so the same fields in another order give another
 * hash.
 */
package ai.whoo.lib.extensions

class HashCodeHelper {
    private var result: Int = 13

    /**
     * Example of how to use the helper in hashCode().
     */
    private class Usage {
        private var a:Int = 0

        override fun hashCode(): Int {
            return HashCodeHelper()
                .and(a)
                .done()
        }
    }

    fun and(value: Any): HashCodeHelper {
        // For one Int 5: 37 * 13 + 5 = 486.
        result = 37 * result + value.hashCode()
        return this
    }

    fun done(): Int = result
}
