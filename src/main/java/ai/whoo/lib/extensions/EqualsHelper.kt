/*
 * Chains field comparisons into one equality result; each and() folds one pair in, and done()
 * reads the accumulated answer.
 */
package ai.whoo.lib.extensions

class EqualsHelper {
    private var result: Boolean = true

    private class Usage {
        private var a: Int = 0

        override fun equals(other: Any?): Boolean {
            if(other !is Usage) return false
            return EqualsHelper().and(a, other.a).done()
        }
    }

    fun and(lhs:Any, rhs:Any):EqualsHelper {
        // Once the result is false, && skips the remaining equals calls.
        result = result && (lhs.equals(rhs))
        return this
    }

    fun done():Boolean {
        return result
    }
}
