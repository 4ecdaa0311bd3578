/*
 * Result of one divergence step; a result with no change has an empty xpath and an empty branch.
 */
package ai.whoo.lib.logging

@Suppress("EXPERIMENTAL_API_USAGE")
internal class FlaggedAdjustmentItem(
    val xpath: String,
    val branch: Branch,
    val hasChanges: Boolean
)
