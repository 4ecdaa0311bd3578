/*
 * Holds an ordered list of shared-data children under a SyntheticArray and serializes them as a
 * map from each child's key to that child's JSON data. add gives a child the next numeric key,
 * links it to the parent and appends it, then shares the whole array through the parent's own
 * parent under the parent's key. remove drops the child by key from both the list and the parent's
 * raw branch.
 */
package ai.whoo.lib.logging

import kotlin.math.max

class AbstractSharedDataArray<A:AbstractSharedData>(private val parent: SyntheticArray, private var values:ArrayList<A>)
    : MyEncodable, Collection<A> {
    override val size
        get() = values.size

    override fun containsAll(elements: Collection<A>) = values.containsAll(elements)

    override fun contains(element: A) = values.contains(element)

    override fun isEmpty() = values.isEmpty()

    operator fun get(i: Int): A = values[i]

    override fun iterator(): Iterator<A> = values.iterator()

    /**
     * Appends as is, with no key, parent or xpath assigned and no sharing.
     */
    internal fun appendInternal(child: A) {
        doAppend(child)
    }

    fun add(child: A) {
        val newKey = createNextKey(values)

        child.parent = parent
        child.key = newKey
        child.xpath = "${parent.xpath ?: ""}[${newKey}]"

        doAppend(child)
        doHackToShareDelta()
    }

    private fun doAppend(child: A) {
        values.size
        values.add(child)
    }

    fun remove(child: A) {
        values.removeAll { it.key == child.key }
        val dataBranch = parent.getRawBranch()!!
        dataBranch.children = dataBranch.children.toMutableMap().apply { remove(child.key!!) }
    }

    private fun keyOf(child: A): Int {
        val key = child.key
        return key?.toInt() ?: -1
    }

    /**
     * Keys "0" and "3" give "4", and an empty list gives "0".
     */
    private fun createNextKey(values: ArrayList<A>): String {
        var result = -1
        values.forEach { result = max(keyOf(it), result) }
        return (result + 1).toString()
    }

    override fun toJSONData(): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        for(value in values) {
            result[value.key!!] = value.toJSONData()
        }
        return result
    }

    private fun doHackToShareDelta() {
        val syntheticArray = parent
        val syntheticRoot = syntheticArray.parent!!
        syntheticRoot.share(syntheticArray.key!!, this)
    }
}
