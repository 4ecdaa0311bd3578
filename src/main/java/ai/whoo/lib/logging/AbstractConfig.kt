/*
 * Polls a remote config endpoint and gives subclasses typed settings read from the key/value map
 * it returns. start() schedules runBlocking at the rate from getPollRateAndLog. On HTTP 200,
 * runBlocking takes the "Entries" object as a string map, keeps it in latestData and saves it
 * through localFileReadWriter. Thrown errors are counted in PreviousFailures, and once
 * shouldGiveUp holds, the device is rebooted. The typed accessors read through getData, which
 * falls back to the locally saved map when no fetch has succeeded, so one poll feeds every
 * accessor.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter
import ai.whoo.lib.extensions.Clock
import ai.whoo.lib.extensions.Response
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.add
import ai.whoo.lib.extensions.dispatch_every
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.extensions.toStringMap
import ai.whoo.lib.logging.EventType.COMMUNICATIONS
import ai.whoo.lib.logging.EventType.CONFIG_PROBLEM
import ai.whoo.lib.logging.EventType.INTERCOM

import java.net.InetAddress

import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject

/**
 * The receiver's value is ignored; it only picks the parser type. toBoolean gives true only for
 * "true" in any case, and false for anything else.
 */
public fun Boolean.asParsable(): Parsable<Boolean> = object: Parsable<Boolean> {
    override fun parse(value: String): Boolean {
        return value.toBoolean()
    }
}
public fun LocalDateTime.asParsable(): Parsable<LocalDateTime> = object: Parsable<LocalDateTime> {
    override fun parse(value: String): LocalDateTime {
        // Expects month/day/year then a 12-hour time with an AM/PM marker, read as UTC; other
        // shapes throw an IllegalArgumentException.
        return LocalDateTime.parse(value, DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss a").withZoneUTC())
    }
}
public fun DateTime.asParsable(): Parsable<DateTime> = object: Parsable<DateTime> {
    override fun parse(value: String): DateTime {
        return DateTime.parse(value, DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss a").withZoneUTC())
    }
}
public fun Int.asParsable(): Parsable<Int> = object: Parsable<Int> {
    override fun parse(value: String): Int {
        return value.toInt()
    }
}
public fun Long.asParsable(): Parsable<Long> = object: Parsable<Long> {
    override fun parse(value: String): Long {
        return value.toLong()
    }
}
public fun Double.asParsable(): Parsable<Double> = object: Parsable<Double> {
    override fun parse(value: String): Double {
        return value.toDouble()
    }
}
public fun String.asParsable(): Parsable<String> = object: Parsable<String> {
    override fun parse(value: String): String {
        return value
    }

}

abstract class AbstractConfig(
    val source: String,
    val path: String,
    val localFileReadWriter: LocalFileReadWriter,
    val clientLocationId: ClientLocationId,
    val customerId: CustomerId) {

    val clientLocationId_TEMPORARY_hardCodedToWhooAppID = ClientLocationId(61)

    /**
     * Added to the current clock time in getData to set how long a waiting read polls before it
     * tries the local file.
     */
    private val TIMEOUT = TimeSpan(0, 0, 0, 30)
    private val paramParser = ParamParser()
    /**
     * Starting value that usePollRate returns unless a subclass overrides it; getPollRateAndLog
     * also compares against it to detect changes.
     */
    private var previousPollRate = TimeSpan(60)
    private var deadline: LocalDateTime? = null
    private var previousFailures = PreviousFailures()
    open fun usePollRate(): TimeSpan = previousPollRate

    /**
     * Stays null until a 200 response is stored or getData loads a non-empty local file;
     * waitForData and blocking reads spin on it.
     */
    var latestData: Map<String, String>? = null

    fun start() {
        // Passes getPollRateAndLog as the rate source, a condition that is always true and
        // runBlocking as the work, so the poll rate is looked up through the logging path.
        dispatch_every(
            { getPollRateAndLog() },
            { true },
            { runBlocking() }
        )
    }

    protected fun runBlocking() {
        // Read again on every poll, so a changed limit applies at once. It sits outside the try,
        // so LibConfig.libConfig must be set before the first poll.
        previousFailures.allowedNumberOfFailures = LibConfig.libConfig!!.allowedNumberOfConfigFailures

        val params = mapOf(
            "clientLocationId" to clientLocationId.toString(),
            "customerId" to customerId.toString())

        val url = source + path

        try {
            val response = khttp().get(url,
                headers = mapOf("api_key" to "test"),
                params = params)

            // Two DNS lookups made after the request; they only add a warning and do not change
            // the outcome.
            if (isInternetAvailable().not()) {
                getLogger().warn(COMMUNICATIONS, { "AbstractConfig sensed that the Internet is not available."})
            }

            // A non-200 status is counted as a failure but, unlike a thrown error, is not checked
            // against shouldGiveUp here.
            if(response.statusCode == 200) {
                processResponse(null, response)
            } else {
                val message = "Failed to get config data: HTTP ${response.statusCode}"
                getLogger().error(COMMUNICATIONS, { message })

                previousFailures.add(Exception(message))
            }

            // Logs the stored failures once after data is present again, then resets the count so
            // later errors start from zero.
            if (previousFailures.hasUnreportedFailure && latestData != null) {
                getLogger().error(COMMUNICATIONS, { "AbstractConfig recovered from polling errors." })
                getLogger().error(COMMUNICATIONS, previousFailures.getThrowable()!!)
                previousFailures.reset()
            }
        }
        catch (throwable: Throwable) {
            // Covers network errors and anything thrown by setData, such as a missing "Entries"
            // object or a failed local save.
            previousFailures.add(throwable)

            if (previousFailures.shouldGiveUp) {
                reboot("Too many failures in AbstractConfig: ${previousFailures.allowedNumberOfFailures}. Last: ${throwable.message}")
            }
            else {
                getLogger().error(COMMUNICATIONS, { "AbstractConfig encountered an error: ${throwable.message}" })
            }
        }
    }

    /**
     * Runs one synchronous fetch outside the schedule, with the same failure counting.
     */
    public fun hack_readConfig() {
        runBlocking()
    }

    private fun processResponse(exception: Exception?, response: Response) {
        // The one call passes a null exception, so a 200 response always goes to setData.
        if (exception == null) {
            setData(response.jsonObject)
        } else {
            getLogger().error(CONFIG_PROBLEM, { "${exception}." })
        }
    }

    open fun setData(json: JSONObject) {
        // For now, assume this is a string
        val entries = json.getJSONObject("Entries")
        val map : Map<String, String> = entries.toStringMap()

        setLatestData(map)

        getLogger().audit(COMMUNICATIONS, { "WHOO_HEART_BEET: map.count() = ${map.count()}" })
    }

    /**
     * Memory is updated before the file write, so if saving throws, latestData already holds the
     * new map.
     */
    internal fun setLatestData(data: Map<String, String>) {
        latestData = data
        localFileReadWriter.saveConfig(data)
    }

    /** If waitForData is true, blocks until there is some data.  Otherwise, returns the latest or locally saved data. */
    private fun getData(waitForData: Boolean): Map<String, String> {
        // Reset on every call, so each blocking read gets its own full TIMEOUT window.
        deadline = Clock.now().add(TIMEOUT)

        if (waitForData.not()) {
            // Without waiting, the local file is read on each call while latestData is null, and
            // its result is not cached.
            return latestData ?: localFileReadWriter.loadConfig()
        }

        // Checks once per second. After the deadline, each pass also sleeps 5 s and retries the
        // local file; if that file stays empty, the loop continues until runBlocking stores data.
        while (latestData == null)
        {
            Thread.sleep(1000L)
            if (deadline!!.isBefore(Clock.now()))
            {
                // Goes to standard output, not to the logger.
                print("AbstractConfig cannot connect to $source$path.  Perhaps you are missing a WIFI connection.")
                Thread.sleep(5000L)
                val readLocalData = localFileReadWriter.loadConfig()
                if (readLocalData.isNotEmpty()) {
                    latestData = readLocalData
                }
            }
        }

        // Non-null here, because the loop exits only once latestData is set.
        return latestData!!
    }

    fun getPollRateAndLog(): TimeSpan {
        // Subclasses may override usePollRate; a changed value is audited once and then becomes
        // the new baseline.
        val newPollRate = usePollRate()
        if (previousPollRate != newPollRate) {
            getLogger().audit(CONFIG_PROBLEM, { "PollRate changed from $previousPollRate to $newPollRate" })
            previousPollRate = newPollRate
        }

        return newPollRate
    }

    companion object {
        const val logAuditLevel : String = "logAuditLevel"
        const val logAuditOverride : String = "logAuditOverride"
        const val logLocalLevel : String = "logLocalLevel"
        const val logLocalOverride : String = "logLocalOverride"

        /**
         * The finally block runs the reboot command even if logging or the sleep throws; the
         * one-second pause comes before it.
         */
        fun reboot (reason: String) {
            try {
                getLogger().warn(INTERCOM, { "About to reboot this doorphone because: $reason" })
                Thread.sleep(1000)
            } finally {
                Runtime.getRuntime ().exec("reboot")
            }
        }

        private fun isNetworkConnected(context : android.content.Context) : Boolean {
            val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }


        fun isInternetAvailable(): Boolean {
            // Both hosts must resolve. && stops after the first failure, so the second host is
            // then neither looked up nor logged.
            return (isInternetAvailableAndLog("google.com") && isInternetAvailableAndLog(AZURE))
        }

        fun isInternetAvailableAndLog(host: String): Boolean {
            val isConnected = isInternetAvailable(host)
            if (isConnected.not()) {
                getLogger().warn(COMMUNICATIONS, { "VideoRoomRequester had trouble resolving the ip Address of $host." })
            }
            return isConnected
        }

        fun isInternetAvailable(host: String): Boolean {
            try {
                val inetAddress = InetAddress.getByName(host)
                // An InetAddress never equals a String, so any successful lookup returns true; any
                // exception falls through to false.
                return inetAddress.equals("").not()
            } catch (ex: Exception) {}

            return false
        }
    }

    /**
     * Here the default value also serves as its own parser, since T must be Parsable of itself.
     */
    protected fun <T: Parsable<T>> valueOrDefault(key: String, defaultValue: T, waitForData: Boolean = false): T {
        return readValueOrDefault(key, defaultValue, defaultValue, waitForData)
    }

    protected fun <T: Parsable<T>> valueOrDefault(key: String, defaultValue: List<T>, waitForData: Boolean = false): List<T> {
        // The first default element is the parsing prototype, so defaultValue must not be empty or
        // this throws.
        return tokenizeAndParse(key, defaultValue[0], defaultValue, waitForData)
    }

    protected fun stringsOrDefault(key: String, defaultValue: List<String>, waitForData: Boolean = false): List<String> {
        return tokenizeAndParse(key, defaultValue[0].asParsable(), defaultValue, waitForData)
    }

    protected fun intsOrDefault(key: String, defaultValue: List<Int>, waitForData: Boolean = false): List<Int> {
        return tokenizeAndParse(key, defaultValue[0].asParsable(), defaultValue, waitForData)
    }

    protected fun valueOrDefault(key: String, defaultValue: Boolean, waitForData: Boolean = false): Boolean {
        return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
    }

    protected fun valueOrDefault(key: String, defaultValue: Int, waitForData: Boolean = false): Int {
        return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
    }

    protected fun valueOrDefault(key: String, defaultValue: Long, waitForData: Boolean = false): Long {
        return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
    }

    protected fun valueOrDefault(key: String, defaultValue: Double, waitForData: Boolean = false): Double {
        return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
    }

    protected fun valueOrDefault(key: String, defaultValue: String, waitForData: Boolean = false): String {
        return readValueOrDefault(key, defaultValue.asParsable(), defaultValue, waitForData)
    }

    /** Parses the raw value stored under key like the prototype, falling back to defaultValue. */
    internal fun <T> readValueOrDefault(key: String, prototype: Parsable<T>, defaultValue: T, waitForData: Boolean): T {
        // The map is fetched on every read, so a read with waitForData set can block as getData
        // does.
        val data = getData(waitForData)
        val rawValue = data[key]

        // The !! throws if ParamParser yields null for this key.
        return paramParser.readValueOrDefault(key, rawValue, prototype, defaultValue)!!
    }

    internal fun <T> tokenizeAndParse(key: String, prototype: Parsable<T>, defaultValue: List<T>, waitForData: Boolean): List<T> {
        val data = getData(waitForData)
        val rawValue = data[key]

        return paramParser.tokenizeAndParse(key, rawValue, prototype, defaultValue)
    }

    fun waitForData() {
        // Polls every 100 ms with no deadline and no file fallback; it returns only once a fetch
        // or a getData fallback has set latestData.
        while (latestData == null)
            Thread.sleep(100L)
    }
}
