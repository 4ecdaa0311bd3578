/*
 * Models a config tree node mapping names to child nodes, comparing by children and converting to
 * JSON or a readable string. Nested branches become nested JSON objects, and any other child is
 * stored as its toString text.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.extensions.EqualsHelper
import ai.whoo.lib.extensions.ToStringHelper
import org.json.JSONObject

class Branch(var children: Map<String, ConfigNode>) : ConfigNode() {
  override fun equals(other: Any?): Boolean {
    if (other !is Branch) {
      return false
    }

    // Sizes are compared before the maps themselves.
    return EqualsHelper()
        .and(children.size, other.children.size)
        .and(children, other.children)
        .done()
  }

  fun toJSONData(): JSONObject {
    val result = JSONObject()
    // Map keys are unique, so accumulate stores one value per key and never builds an array.
    children.forEach {
      val valueAsBranch = it.value
      if (valueAsBranch is Branch) {
        result.accumulate(it.key, valueAsBranch.toJSONData())
      } else {
        result.accumulate(it.key, it.value.toString())
      }
    }
    return result
  }

  override fun toString(): String {
    val toStringHelper = ToStringHelper("Branch")

    children.forEach {
      toStringHelper.and(it.key) {
        it.value
      }
    }
    return toStringHelper.done()
  }
}
