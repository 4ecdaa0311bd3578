/*
 * Configuration tree node holding one string; leaves are equal when their values are, and print as
 * that value.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.extensions.EqualsHelper

class Leaf(val value: String)
    : ConfigNode()
{
    override fun equals(other: Any?): Boolean {
        return if (other !is Leaf) {
            false
        } else EqualsHelper().
            and(this.value, other.value).
            done()
    }
    override fun toString(): String {
        return value
    }
}
