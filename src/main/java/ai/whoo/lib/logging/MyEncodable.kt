/*
 * Lets a type expose its contents as a map of string keys to values through toJSONData.
 */
package ai.whoo.lib.logging

interface MyEncodable {
    fun toJSONData(): Map<String, Any>
}
