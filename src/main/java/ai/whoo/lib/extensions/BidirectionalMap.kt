/*
 * Keeps a one-to-one mapping that can be looked up from either side, backed by two mirrored hash
 * maps that every mutating method updates together.
 */
package ai.whoo.lib.extensions

class BidirectionalMap<K, V>(pairs: List<Pair<K, V>>? = null) {
    private val keyToValueMap = mutableMapOf<K, V>()
    private val valueToKeyMap = mutableMapOf<V, K>()

    init {
        // Each initial pair goes through put, so later duplicates replace earlier ones, and every
        // pair is printed to standard output.
        pairs?.forEach { put(it.first, it.second);println(("BidirectionalMap ${it.first}, ${it.second}")) }
    }

    constructor(vararg keyValuePairs: Pair<K, V>) : this(keyValuePairs.toList())

    fun put(key: K, value: V) {
        // Clearing both old links first keeps the maps exact inverses: after put(a,1) then
        // put(b,1), a is gone and size is 1.
        removeByKey(key)
        removeByValue(value)
        keyToValueMap[key] = value
        valueToKeyMap[value] = key
    }

    fun getKey(value: V?): K? {
        return valueToKeyMap[value]
    }

    fun getValue(key: K?): V? {
        return keyToValueMap[key]
    }

    fun removeByKey(key: K?): V? {
        val value: V? = keyToValueMap.remove(key)
        if (value != null) {
            valueToKeyMap.remove(value)
        }
        return value
    }

    fun removeByValue(value: V?): K? {
        val key = valueToKeyMap.remove(value)
        if (key != null) {
            keyToValueMap.remove(key)
        }
        return key
    }

    val size: Int
        get() {
            return keyToValueMap.size
        }

    fun clear() {
        keyToValueMap.clear()
        valueToKeyMap.clear()
    }

    fun containsKey(key: K): Boolean {
        return keyToValueMap.containsKey(key)
    }

    fun containsValue(value: V?): Boolean {
        return valueToKeyMap.containsKey(value)
    }
}
