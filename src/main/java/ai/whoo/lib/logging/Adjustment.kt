/*
 * Pairs an optional update with an optional delete, each an xpath-addressed branch.
 */
package ai.whoo.lib.logging

class Adjustment(
    val update: AdjustmentItem? = null,
    val delete: AdjustmentItem? = null
)
