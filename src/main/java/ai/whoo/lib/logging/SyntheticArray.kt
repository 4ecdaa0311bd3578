/*
 * Shared-data node that adds nothing beyond passing its parent upward.
 */
package ai.whoo.lib.logging

class SyntheticArray internal constructor(
        parent: AbstractSharedData
) : AbstractSharedData(parent)
