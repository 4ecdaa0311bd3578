/*
 * Contract for a shared configuration tree that callers read, refresh, observe and share edits of.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.communication.ClientLocationId

interface ISharedDataConfig {
    val clientLocationId: ClientLocationId
    val currentTree: Branch?

    fun addListener(listener: SharedDataListener)
    fun refresh()

    fun share(updatedTree: Branch)

    fun waitIfAppropriate(waitForData: Boolean)
}
