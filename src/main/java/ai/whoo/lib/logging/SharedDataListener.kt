/*
 * Callback that dataChanged hands the current Branch tree.
 */
package ai.whoo.lib.logging

interface SharedDataListener {
    fun dataChanged(currentTree: Branch)
}
