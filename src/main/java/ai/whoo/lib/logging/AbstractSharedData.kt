package ai.whoo.lib.logging

/**
 *  Shared data node addressed by an xpath built from the keys of its ancestors, e.g. `.a[0].b`.
 *  Values are read from the raw config tree, or collected in [unsentData] to be logged.
 */
open class AbstractSharedData internal constructor(
  internal var parent: AbstractSharedData?,
) : MyEncodable {
  private val paramParser = ParamParser()
  /** General data wishing to be logged */
  internal var unsentData = mutableMapOf<String, Any>()

  internal fun clearUnsentData() {
    // A new map is assigned, so a reference taken earlier keeps its entries.
    unsentData = mutableMapOf()
  }

  var key: String? = null
  var xpath: String? = null

  /** Looks up this node's branch within the parent's branch. */
  internal open fun getRawBranch(): Branch? {
    return parent?.getRawBranch()?.let { parentRaw ->
      if (parentRaw.children.containsKey(key!!)) parentRaw.children[key!!] as? Branch else null
    }
  }

  // This is used by the .share functions
  private fun attachBranchIfNeeded(parentBranch: Branch, childKey: String): Branch {
    if (childKey !in parentBranch.children.keys) {
      val new = Branch(mapOf())
      // The children map is copied and reassigned rather than mutated in place.
      parentBranch.children =
        parentBranch.children
          .toMutableMap()
          .apply { this[childKey] = new }
      return new
    } else {
      return parentBranch.children[childKey] as Branch
    }
  }

  // This is used by the .share functions
  internal open fun fillRawBranch(): Branch {
    // In this base version, a node without a parent gets a new empty Branch.
    return parent?.fillRawBranch()
      ?.let { parentBranch -> attachBranchIfNeeded(parentBranch, key!!) }
      ?: Branch(mapOf())
  }

  /** Sub classes should override this */
  internal open fun waitIfAppropriate(waitForData: Boolean) {
    parent?.waitIfAppropriate(waitForData)
  }

  /** Sub-routine are located under a root */
  internal open fun getRoot(): AbstractSharedRoot {
    return parent!!.getRoot()
  }

  fun <A : AbstractSharedData> valueOrDefault(
    key: String,
    child: A,
    waitForData: Boolean = false,
  ): A {
    this.waitIfAppropriate(waitForData)
    child.key = key
    // A parent xpath ".a" and key "b" give ".a.b". A null parent xpath gives ".b".
    child.xpath = "${xpath ?: ""}.$key" // hierarchical memory path
    return child
  }

  fun <T : AbstractSharedData> valueOrDefaultChildren(
    key: String,
    waitForData: Boolean = false,
    children: () -> T,
  ): AbstractSharedDataArray<T> {
    this.waitIfAppropriate(waitForData)
    val syntheticSelf: SyntheticArray =
      this.valueOrDefault(key, SyntheticArray(children.invoke().parent!!), waitForData = false)
    val returnThis: AbstractSharedDataArray<T> =
      AbstractSharedDataArray<T>(syntheticSelf, arrayListOf<T>())
    // Children are sorted by their key read as an integer, so "10" follows "9" rather than "1". A
    // non-numeric element key throws NumberFormatException.
    syntheticSelf.getRawBranch()?.let { rawBranch ->
      for (entry in rawBranch.children.toSortedMap(compareBy { it.toInt() })) {
        returnThis.appendInternal(
          children.invoke().also {
            it.parent = syntheticSelf
            it.key = entry.key
            it.xpath = "${syntheticSelf.xpath ?: ""}[${entry.key}]" // hierarchical memory path
          }
        )
      }
    }
    return returnThis
  }

  /** Helper method with handling metadata reading of leaf values */
  protected fun valueOrDefault(
    key: String,
    defaultValue: String,
    waitForData: Boolean = false,
  ): String {
    return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
  }

  /** Helper method with handling metadata reading */
  protected fun valueOrDefault(key: String, defaultValue: Int, waitForData: Boolean = false): Int {
    return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
  }

  /** Helper method with handling metadata reading */
  protected fun valueOrDefault(key: String, defaultValue: Long, waitForData: Boolean = false): Long {
    return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
  }

  /** Helper method with handling metadata reading */
  protected fun valueOrDefault(
    key: String,
    defaultValue: Double,
    waitForData: Boolean = false,
  ): Double {
    return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
  }

  /** Helper method with handling metadata reading */
  protected fun valueOrDefault(
    key: String,
    defaultValue: Boolean,
    waitForData: Boolean = false,
  ): Boolean {
    return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
  }

  /** Helper method with handling metadata reading of options */
  protected fun <T : Parsable<T>> valueOrDefault(
    key: String,
    defaultValue: T,
    waitForData: Boolean = false,
  ): T {
    return readValueOrDefault(key, defaultValue, defaultValue, waitForData)
  }

  /** Helper method with handling metadata reading of options */
  protected fun <T : Parsable<T>> valueOrDefault(
    key: String,
    defaultValue: List<T>,
    waitForData: Boolean = false,
  ): List<T> {
    // The first default element is the parse prototype, so the default list must be non-empty. It
    // is read outside the try, so an empty list throws.
    return this.tokenizeAndParse(key, defaultValue[0], defaultValue, waitForData)
  }

  internal fun <T> readValueOrDefault(
    key: String,
    prototype: Parsable<T>,
    defaultValue: T,
    waitForData: Boolean,
  ): T {
    // Any failure, including the !! assertions, is logged and yields the default.
    return try {
      waitIfAppropriate(waitForData)
      val raw = getRawBranch();
      if (raw == null) {
        // Without a branch the value is looked up by this node's key and the child key
        paramParser.readValueOrDefault("${this.key}.$key", null, prototype, defaultValue)!!
      } else {
        val rawValue = (raw.children[key] as? Leaf)?.value
        paramParser.readValueOrDefault(key, rawValue, prototype, defaultValue)!!
      }
    } catch (e: Exception) {
      logger.error(EventType.CONFIG_PROBLEM) {
        "Error reading $xpath.$key  Returning default $defaultValue"
      }
      logger.error(EventType.CONFIG_PROBLEM, e);
      defaultValue
    }
  }

  internal fun <T> tokenizeAndParse(
    key: String,
    prototype: Parsable<T>,
    defaultValue: List<T>,
    waitForData: Boolean,
  ): List<T> {
    return try {
      this.waitIfAppropriate(waitForData)
      // A missing branch throws here and so falls back to the default.
      val value =
        getRawBranch()!!.children[key]
          .let { item -> if (item is Leaf) item.value else item as String? }

      paramParser.tokenizeAndParse(key, value, prototype, defaultValue)

    } catch (e: Exception) {
      logger.error(EventType.CONFIG_PROBLEM) {
        "Error reading $xpath.$key  Returning default $defaultValue"
      }
      logger.error(EventType.CONFIG_PROBLEM, e);
      defaultValue
    }
  }

  fun <T : AbstractSharedData> share(
    key: String,
    value: AbstractSharedDataArray<T>,
  ) {
    // An xpath starting with "$" is written into the raw tree and shared. Any other xpath is kept in
    // unsentData until toJSONData drains it.
    if ("${xpath ?: ""}.${key}".startsWith("$")) {
      print("value = $value")
      for (item in value) {
        // Elements with nothing to send are skipped. The rest go under the array key, keyed by the
        // element's own key.
        if (item.unsentData.isNotEmpty()) {
          val itemKey = item.key!!
          attachBranchIfNeeded(fillRawBranch(), key).let { attachedBranch ->
            attachedBranch.children =
              attachedBranch.children
                .toMutableMap()
                .apply { this[itemKey] = toTree(item.unsentData) }
          }
        }
      }
      shareWithServer()
    } else unsentData[key] = value
  }

  fun <T> share(
    key: String,
    value: T,
  ) {
    if ("${xpath ?: ""}.${key}".startsWith("$")) {
      fillRawBranch().let { branch ->
        branch.children =
          branch.children.toMutableMap().apply { this[key] = Leaf(value.toString()) }
      }
      shareWithServer()
    } else unsentData[key] = value as Any
  }

  /** Hands the edited tree to the root's config, which sends what differs to the server. */
  private fun shareWithServer() {
    getRoot().let { root -> root.underlyingConfig.share(root.fillRawBranch()) }
  }

  override fun toJSONData(): MutableMap<String, Any> {
    val map = mutableMapOf<String, Any>()
    unsentData.entries.forEach { (key, value) -> map[key] = if (value is MyEncodable) value.toJSONData() else value.toString() }
    // Reading drains the pending data, so a second call returns an empty map. Values are sent as
    // strings, and a shared array as its elements' data.
    this.clearUnsentData()
    return map
  }
}
