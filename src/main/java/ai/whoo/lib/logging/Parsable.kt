/*
 * Declares how a string is converted into a value of type T.
 */
package ai.whoo.lib.logging

interface Parsable<T> {
    fun parse(value: String): T
}
