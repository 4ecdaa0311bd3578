/*
 * Merges two HierarchicalConfig sources, a primary and a secondary, into one ISharedDataConfig
 * view. Reads give an empty branch when neither has a tree, the present tree when only one has it,
 * and combine's result when both do. Writes go only to the secondary, while listeners, waits and
 * refreshes pass to both, primary first.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter

class CompositeConfig
  constructor(val source: String, val path: String, val localFileReadWriter: LocalFileReadWriter, override
  val clientLocationId: ClientLocationId, val customerId: CustomerId) :
    ISharedDataConfig {


  private val secondaryConfig = HierarchicalConfig("secondaryConfig.json", source, path,
      localFileReadWriter, clientLocationId, customerId)
  // Must follow secondaryConfig, since its client location id comes from the secondary's
  // primaryClientLocationId.
  private val primaryConfig =  HierarchicalConfig("primaryConfig.json", source, path,
      localFileReadWriter, secondaryConfig.primaryClientLocationId, customerId)

  init {
        logger.info(EventType.COMMUNICATIONS) { "CompositeConfig primaryClientLocationId = ${primaryConfig.clientLocationId} secondaryClientLocationId = ${secondaryConfig.clientLocationId}"}
  }

  override val currentTree: Branch?
    get() {
      // Each read fetches both trees anew, so the result tracks the latest state of either source.
      return if (primaryConfig.currentTree == null && secondaryConfig.currentTree == null) {
        Branch(mapOf())
      } else if(primaryConfig.currentTree == null) {
        secondaryConfig.currentTree
      } else if(secondaryConfig.currentTree == null) {
        primaryConfig.currentTree
      } else {
        // With both trees present the result is whatever combine(primary, secondary) returns.
        combine(primaryConfig.currentTree!!, secondaryConfig.currentTree!!)
      }
    }

  override fun share(updatedTree: Branch) {
    // write back to secondary
    secondaryConfig.share(updatedTree)
  }

  override fun addListener(listener: SharedDataListener) {
    // A listener registered here is told of changes from either source.
    primaryConfig.addListener(listener)
    secondaryConfig.addListener(listener)
  }

  override fun waitIfAppropriate(waitForData: Boolean) {
    primaryConfig.waitIfAppropriate(waitForData)
    secondaryConfig.waitIfAppropriate(waitForData)
  }

  override fun refresh() {
    primaryConfig.refresh()
    secondaryConfig.refresh()
  }
}
