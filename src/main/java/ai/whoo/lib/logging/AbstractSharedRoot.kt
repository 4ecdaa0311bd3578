/*
 * Acts as the root of a shared-data tree, with xpath "$" and data drawn from an ISharedDataConfig.
 * The tree is cached in workingTree on first read and cleared by dataChanged, so the next read
 * fetches the config's current tree. Construction registers this root as a listener, then calls
 * registerGlobalVariable before any subclass property initializers run. Refreshes run on a
 * background coroutine and are dropped when too little time has passed since the last accepted
 * one.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.LocalFileReadWriter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.InvalidObjectException
import java.util.concurrent.atomic.AtomicLong

abstract class AbstractSharedRoot
  @Throws(InvalidObjectException::class)
  constructor(internal val underlyingConfig: ISharedDataConfig) : AbstractSharedData(null), SharedDataListener {

  @Throws(InvalidObjectException::class)
  constructor(source: String, path: String, localFileReadWriter: LocalFileReadWriter)
    : this(CompositeConfig(source, path, localFileReadWriter,
                            localFileReadWriter.loadClientLocationId(), localFileReadWriter.loadCustomerId()))

  var workingTree: Branch? = null
  // Milliseconds of the last accepted refresh; starting at 0 lets the first request through.
  val lastRequestTime = AtomicLong(0)
  val clientLocationId: ClientLocationId
    get() = underlyingConfig.clientLocationId

  init {
    xpath = "$"
    underlyingConfig.addListener(this)
    registerGlobalVariable()
  }

  @Throws(InvalidObjectException::class)
  abstract fun registerGlobalVariable()
  override fun getRawBranch(): Branch? {
    if (workingTree == null) {
      workingTree = underlyingConfig.currentTree
    }
    return workingTree
  }


  override fun fillRawBranch(): Branch {
    return getRawBranch()!!
  }

  override fun waitIfAppropriate(waitForData: Boolean) {
    underlyingConfig.waitIfAppropriate(waitForData)
  }

  fun addListener(listener: SharedDataListener) {
    underlyingConfig.addListener(listener)
  }

  public fun refresh() {
    throttleRefresh();
  }

  fun throttleRefresh() {
    val currentLibConfig = LibConfig.libConfig!!
    val minRefreshDelay = currentLibConfig.minRefreshDelaySharedDataMilliSecs

    GlobalScope.launch {
      val currentTime = System.currentTimeMillis().toLong()

      // With a 500 ms minimum and a last request at 1000, a call at 1400 is dropped and one at
      // 1500 is accepted.
      if (currentTime - lastRequestTime.get() >= minRefreshDelay) {
        lastRequestTime.set(currentTime)
        underlyingConfig.refresh()
      } else {
        println("Request dropped. Too many requests in a short period.")
      }
    }
  }

  override fun dataChanged(currentTree: Branch) {
    workingTree = null
  }

  override fun getRoot(): AbstractSharedRoot {
    return this
  }
}
