/*
 * Keeps a configuration tree that is cached in a local file and synced with a remote service, and
 * sends local edits back to that service. currentTree is loaded lazily from the file, while origin
 * holds the last tree received through setData. The two are compared, ignoring the top-level
 * LastModifiedOn key, to decide whether to adopt the remote tree and notify listeners. share diffs
 * an edited tree against origin and sends one POST for an update and one DELETE per removed list
 * index. clearLatestData, also run after each completed share request, drops origin and schedules
 * retrieveData three seconds later.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter
import ai.whoo.lib.extensions.Response
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.extensions.dispatch_every
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.extensions.subtract
import ai.whoo.lib.extensions.toNestedMap
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.json.JSONException
import org.json.JSONObject
import java.io.FileNotFoundException

class HierarchicalConfig(val fileName: String,
                         source: String,
                         path: String,
                         localFileReadWriter: LocalFileReadWriter,
                         clientLocationId: ClientLocationId,
                         customerId: CustomerId)
    : AbstractConfig(source,
                     path,
                     localFileReadWriter,
                     clientLocationId,
                     customerId),
        ISharedDataConfig {
    /**
     * Backing field for currentTree, filled from the local file on first read and replaced by a
     * clone of origin in setData.
     */
    private var _currentTree: Branch? = null
    private var deadline: LocalDateTime? = null
    @Suppress("CanBePrimaryConstructorProperty")
    override val currentTree: Branch?
        get() {
            // The file is read only while the cache is null, so once setData has filled it the
            // file is not read again.
            if (_currentTree == null) {
                _currentTree = toTree(localFileReadWriter.loadHierarchicalConfig(fileName))
            }
            return _currentTree
        }

    val primaryClientLocationId: ClientLocationId
        get() {
            (currentTree?.children?.get("primaryClientLocationId") as Leaf?)?.let {
                val temp = it.value.toIntOrNull()
                return if (temp != null) {
                    ClientLocationId(temp)
                }
                else {
                    clientLocationId
                }
            }
            return clientLocationId
        }

    init {
        // A fetch is scheduled only when AZURE is reachable; otherwise currentTree stays on the
        // local file here.
        if (AbstractConfig.isInternetAvailable(AZURE)) {
            getFreshData()
        }
        logger.debug(EventType.COMMUNICATIONS) {"Started HierarchicalConfig load thread."}
    }

    private val TIMEOUT = TimeSpan(0, 0, 0, 30)
    private var origin: Branch? = null
    private val listeners: MutableList<SharedDataListener> = mutableListOf()

    fun getFreshData() {
        clearLatestData()
    }

    override fun addListener(listener: SharedDataListener) {
        listeners.add(listener)
    }

    private fun notifyListeners() {
        listeners.forEach{listener -> listener.dataChanged(origin!!)}
    }

    fun clearLatestData() {
        // While origin is null, share refuses to send and localDataIsSameAsRemote returns false;
        // the fetch follows three seconds later on the "responsiveness" queue.
        synchronized(originMutex) {
            origin = null
        }
        dispatch_after(TimeSpan(3), "responsiveness") {
            retrieveData()
        }
    }

    override fun refresh() {
        clearLatestData()
    }

    private fun cloneOrigin(): Branch? {
        synchronized(originMutex) {
            if (origin != null) {
                return clone(origin!!)
            }
            else {
                return null
            }
        }
    }

    internal fun localDataIsSameAsRemote(): Boolean {
        // Returns true only when both origin and currentTree exist and findAdjustment finds
        // neither an update nor a delete between them; LastModifiedOn is stripped from clones
        // first, so a changed timestamp alone does not count as a difference.
        run {
            val givenOrigin = cloneOrigin()
            if (givenOrigin != null && currentTree != null) {
                val currentTreeClone = clone(currentTree!!)
                val lastModifiedOn = "LastModifiedOn"
                val currentTreeChildrenLastModifiedOnRemoved
                        = currentTreeClone.children.toMutableMap().filterKeys { it != lastModifiedOn }
                currentTreeClone.children = currentTreeChildrenLastModifiedOnRemoved
                val givenOriginChildrenLastModifiedOnRemoved
                        = givenOrigin.children.toMutableMap().filterKeys { it != lastModifiedOn }
                givenOrigin.children = givenOriginChildrenLastModifiedOnRemoved
                val adjustment = findAdjustment(currentTreeClone, givenOrigin)
                return (adjustment.delete == null && adjustment.update == null)
            }
            else {
                return false
            }
        }
    }

    fun retrieveData() {
        // Gives dispatch_every a ten-second interval and a predicate that is true while local and
        // remote differ, with runBlocking as the work.
        dispatch_every({ TimeSpan(10.0) }, { !localDataIsSameAsRemote() })
        {
            runBlocking()
        }
    }

    @Throws(FileNotFoundException::class, JSONException::class)
    override fun setData(json: JSONObject) {
        setData(json.toNestedMap())
    }

    @Throws(FileNotFoundException::class)
    fun setData(responseDictionary: Map<String, Any?>) {
        logger.debug(EventType.COMMUNICATIONS) {"<-- get_Config responseDictionary = $responseDictionary"}
        // Under the lock, so a share's clearLatestData on another thread cannot clear origin
        // between here and its use below.
        synchronized(originMutex) {
            // The response becomes origin and is also written to the same file that currentTree is
            // lazily loaded from.
            origin = toTree(responseDictionary)
            localFileReadWriter.saveHierarchicalConfig(fileName, responseDictionary)
            // Only a real difference adopts a clone of origin and notifies listeners, which run
            // while the lock is held and receive origin itself rather than the clone.
            if (!localDataIsSameAsRemote()) {
                _currentTree = clone(origin!!)
                notifyListeners()
            }
        }
    }

    override fun share(updatedTree: Branch) {
        // Read once under the lock, as a clearLatestData on another thread may clear it.
        val origin = synchronized(originMutex) { origin }
        if (origin == null) {
            logger.warn(EventType.COMMUNICATIONS) {"sharing this update of the HierarchicalConfig failed because we don't have an origin!"}
            return
        }
        // The result holds at most one update and one deletion, each carrying an xpath and a
        // branch.
        val adjustment = findAdjustment(origin, updatedTree)
        val update = adjustment.update
        if (update != null) {
            doShare(update.xpath, update.branch)
        }
        val deletion = adjustment.delete
        if (deletion != null) {
            deletion.branch.children.keys.forEach {
                // the keys of a deletion have to be list indices
                it.toInt()
                // With xpath "/doors" and keys "0" and "2", DELETEs go to "/doors[0]" and
                // "/doors[2]"; a non-numeric key makes toInt throw out of share, after any earlier
                // deletes were already sent.
                val key = "[" + it + "]"
                doShareDelete(deletion.xpath + key)
            }
        }
    }

    @Throws(FileNotFoundException::class)
    fun hook_setData(data: Map<String, Any?>) {
        setData(data)
    }

    val hook_origin: Branch?
        get() = origin

    private fun doShare(commandXPath: String, value: Branch) {
        doShareJson(commandXPath, value.toJSONData())
    }

    private fun doShareJson(commandXPath: String, json: JSONObject) {
        try {
            val response: Response = khttp().post(source + path,
                                                   mapOf("api_key" to "test"),
                                                   mapOf("clientLocationId" to clientLocationId.id.toString(),
                                                         "xpath" to commandXPath,
                                                         "notes" to "Updated by doorphone"),
                                                   json)
            // Only 200 and 201 count as success; in either case origin is cleared afterwards, but
            // not when the request throws.
            if (response.statusCode != 200 && response.statusCode != 201) {
                val errorMessage = "Failed to share data: HTTP " + response.statusCode
                logger.error(EventType.COMMUNICATIONS) {errorMessage}
            }
            else {
                logger.debug(EventType.TEMPORARY) {"Response to sharing SharedData: $response"}
            }
            clearLatestData()
        }
        catch (e: Exception) {
            logger.error(EventType.COMMUNICATIONS) {"Exception during data sharing: ${e.message}"}
        }
    }

    internal fun doShareDelete(commandXPath: String) {
        try {
            val response: Response = khttp().delete(source + path,
                                                     mapOf("api_key" to "test"),
                                                     mapOf("clientLocationId" to clientLocationId.id.toString(),
                                                           "xpath" to commandXPath,
                                                           "notes" to "Updated by doorphone"))
            // Here 200 and 204 count as success.
            if (response.statusCode != 200 && response.statusCode != 204) {
                val errorMessage = "Failed to delete data: HTTP " + response.statusCode
                logger.error(EventType.COMMUNICATIONS) {errorMessage}
            }
            else {
                logger.debug(EventType.TEMPORARY) {"Delete request successful: $response"}
            }
            clearLatestData()
        }
        catch (e: Exception) {
            logger.error(EventType.COMMUNICATIONS) {"Exception during delete request: ${e.message}"}
        }
    }

    override fun waitIfAppropriate(waitForData: Boolean) {
    }

    /**
     * Empty type whose single instance, originMutex, serves as the lock.
     */
    class OriginMutex
}

/**
 * Declared at top level, so one lock guards origin for every HierarchicalConfig instance.
 */
private val originMutex = HierarchicalConfig.OriginMutex()

private operator fun DateTime.minus(rhs: TimeSpan): DateTime {
    return this.subtract(rhs)
}
