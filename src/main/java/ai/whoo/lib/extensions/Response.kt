/*
 * Pairs a JSON body with a status code; the hook pretty-prints with two-space indent.
 */
package ai.whoo.lib.extensions

import org.json.JSONException
import org.json.JSONObject

data class Response (val jsonObject: JSONObject, val statusCode:Int) {

    @Throws(JSONException::class)
    fun hook_responseJsonObjectToString():String {
        return jsonObject.toString(2)
    }

}
