/*
 * Ties a branch to the xpath string that locates it.
 */
package ai.whoo.lib.logging

class AdjustmentItem(
    val xpath: String,
    val branch: Branch
)
