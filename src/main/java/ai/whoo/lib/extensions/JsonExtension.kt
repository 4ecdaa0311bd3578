/*
 * Converts org.json objects into Kotlin maps and back; nested objects become nested maps, while
 * other values are read as strings.
 */
package ai.whoo.lib.extensions

import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun JSONObject.toStringMap(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    for (currentKey in keys()) {
        // getString checks internally for nil
        val value = getString(currentKey)
        map[currentKey] = value
    }
    return map
}

@Throws(JSONException::class)
fun JSONObject.toNestedMap(): Map<String, Any> {
    val map = mutableMapOf<String, Any>()
    for (currentKey in keys()) {
        val value = get(currentKey)
        if (value is JSONObject) {
            // Recursion follows object nesting only; arrays and other values go through getString
            // below.
            map[currentKey] = value.toNestedMap()
        } else {
            map[currentKey] = getString(currentKey)
        }
    }
    return map
}

fun JSONObject.fromNestedMap(map: Map<String, Any>): JSONObject {
    // The receiver's contents are not read; the result comes only from map.
    return JSONObject(map)
}
