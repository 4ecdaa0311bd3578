/*
 * Gives typed access to the app's remote settings on top of AbstractConfig. Each property getter
 * calls valueOrDefault (or stringsOrDefault or intsOrDefault) with a key and a fallback on every
 * read, so a changed setting shows on the next access with nothing cached here. Building any
 * LibConfig stores the result of registerLogger in the companion field, which makes it the shared
 * instance. Logger reads the logging thresholds and overrides from here on each call, and the two
 * top-level host values are read once from the whoo.server system property.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter
import ai.whoo.lib.extensions.TimeSpan

abstract class LibConfig constructor(source: String, path: String, localFileReadWriter: LocalFileReadWriter, clientLocationId: ClientLocationId, customerId: CustomerId) : AbstractConfig(source, path, localFileReadWriter, clientLocationId, customerId) {

    companion object {
        /**
         * Holds whatever the most recently built LibConfig's registerLogger returned; it stays
         * null until one is built, and each new instance replaces it.
         */
        internal var libConfig: LibConfig? = null
    }

    init {
        // This runs in the base class's init block, before any subclass property initializers, so
        // a registerLogger override must not depend on subclass fields being set yet.
        LibConfig.libConfig = registerLogger()
    }

    abstract fun registerLogger(): LibConfig

    /**
     * The poll rate is re-read on each call, so with no setting it is TimeSpan(10.0).
     */
    override fun usePollRate(): TimeSpan {
        return pollRate
    }

    fun isTestCustomerId(): Boolean {
        // testCustomerIds is a comma-separated list such as "101,202"; only a whole entry matches.
        return testCustomerIds.split(",").any { it.trim() == customerId.toString() }
    }

    val testCustomerIds: String
        get() = valueOrDefault("testCustomerIds", "")

    /**
     * This throws IllegalStateException, with the enum's toString as its message, only when the
     * configured list contains the given value; otherwise it returns without effect.
     */
    fun throwExceptionWhenTesting(emulatedException: EmulatedException) {
        if (emulateExceptions.contains(emulatedException)) {
            throw IllegalStateException(emulatedException.toString())
        }
    }

    val emulateExceptions: List<EmulatedException>
        get() = valueOrDefault("emulateExceptions", listOf(EmulatedException.NONE))

    /**
     * The setting is stored in seconds as a Double and wrapped in a TimeSpan, so pollRateSecs =
     * 2.5 yields TimeSpan(2.5).
     */
    val pollRate: TimeSpan
    get() = TimeSpan(valueOrDefault("pollRateSecs", 10.0))

    val pollVideoRoomRate: TimeSpan
    get() = TimeSpan(valueOrDefault("pollVideoRoomRateSecs", 2.0))

    val allowedNumberOfRequestedFailures: Int
    get() = valueOrDefault("allowedNumberOfRequestedFailures", 800)

    val allowedNumberOfPlaceCallFailures: Int
    get() = valueOrDefault("allowedNumberOfPlaceCallFailures", 5)

    val maxIdleConnections: Int
    get() = valueOrDefault("maxIdleConnections", 2)

    val keepAliveDurationSecs: Long
    get() = valueOrDefault("keepAliveDurationSecs", 30L)
    val connectTimeoutSecs: Long
    get() = valueOrDefault("connectTimeoutSecs", 10L)
    val writeTimeoutSecs: Long
    get() = valueOrDefault("writeTimeoutSecs", 10L)
    val readTimeoutSecs: Long
    get() = valueOrDefault("readTimeoutSecs", 10L)

    val disableIpCaching: Boolean
    get() = valueOrDefault("disableIpCaching", false)

    val howOftenToClearIpCache: Int
    get() = valueOrDefault("howOftenToClearIpCache", 100)


    // LOGGING
    val logLocalLevel: LogLevel
    get() = valueOrDefault("logLocalLevel", LogLevel.info)

    val logAuditLevel: LogLevel
    get() = valueOrDefault("logAuditLevel", LogLevel.warn)

    val logLocalOverride: List<EventType>
    get() = valueOrDefault("logLocalOverride", listOf(EventType.UNLIKELY_EXCEPTION))

    val logAuditOverride: List<EventType>
    get() = valueOrDefault("logAuditOverride", listOf(EventType.UNLIKELY_EXCEPTION))

    val allowedNumberOfConfigFailures: Int
    get() = valueOrDefault("allowedNumberOfConfigFailures", 100)

    val numberOfDoors: Int
    get() = valueOrDefault("numberOfDoors", 1)

    val requiresPairing: Boolean
    get() = valueOrDefault("requiresPairing", true)

    val googlePlayLinkWhoo: String
    get() = valueOrDefault("googlePlayLinkWhoo", "https://play.google.com/store/apps/details?id=com.example.entryapp")

    val minimumVersionIOSClient: Int
    get() = valueOrDefault("minimumVersionIOSClient", 11)

    val minimumVersionAndroidClient: Int
    get() = valueOrDefault("minimumVersionAndroidClient", 11)

    /**
     * Names are matched to effectiveClientLocationIds by position, and zip drops any extra entries
     * on the longer side. For example, ids [5, 7] with the default names give only 5 -> "Front
     * Door".
     */
    private val rawEffectiveEntranceNames: List<String>
    get() = stringsOrDefault("effectiveEntranceNames", listOf("Front Door"))

    /**
     * With no setting, this is a one-element list holding this config's own location id, so
     * effectiveEntranceNames then has exactly one entry.
     */
    private val rawEffectiveClientLocationIds: List<Int>
    get() = intsOrDefault("effectiveClientLocationIds", listOf(clientLocationId.id))

    val effectiveClientLocationIds: List<ClientLocationId>
    get() = rawEffectiveClientLocationIds.map { ClientLocationId(it) }

    // Pairs each effective location with the entrance name at the same position
    val effectiveEntranceNames: Map<ClientLocationId, String>
    get() = effectiveClientLocationIds.zip(rawEffectiveEntranceNames).toMap()



    val minRefreshDelaySharedDataMilliSecs: Long
    get() = valueOrDefault("minRefreshDelaySharedDataMilliSecs", 2000L)

    val enableTwilioVoiceDebugLog: Boolean
    get() = valueOrDefault("enableTwilioVoiceDebugLog", false, true)

    val maxCallDuration: TimeSpan
    get() = TimeSpan(valueOrDefault("maxCallDurationSecs", 30.0))

    val thirdPartyNotifyResidenceContact: String
    get() = valueOrDefault("thirdPartyNotifyResidenceContact", "SmartRentProd")

    val placeAppCallsWithWebHook: Boolean
    get() = valueOrDefault("placeAppCallsWithWebHook", false)

    val notifyContactOfVideoInParallel: Boolean
    get() = valueOrDefault("notifyContactOfVideoInParallel", false)

    val webHookCallDelay: TimeSpan
    get() = TimeSpan(valueOrDefault("webHookCallDelaySecs", 0.0))

    /**
     * The caller's argument is the fallback, so the result equals param whenever the key is not
     * set.
     */
    fun stereoMicrophoneSensitivity(param: Int): Int = valueOrDefault("stereoMicrophoneSensitivity", param)
    fun monoMicrophoneSensitivity(param: Int): Int = valueOrDefault("monoMicrophoneSensitivity", param)

    /**
     * This is a fixed value and is not read from configuration, so it is false whatever the
     * settings hold.
     */
    val recordCalls: Boolean
    get() = false
}

/**
 * Reachability of this host decides whether audits go remote. The setting whoo.server (a system
 * property such as http://127.0.0.1:8080) points the code at another server; its host is used here.
 */
val AZURE = System.getProperty("whoo.server")?.let { java.net.URI(it).host } ?: "audit-host.example"

/**
 * Same host with the https scheme, or the whoo.server setting when it is given.
 */
val AZURE_SERVER = System.getProperty("whoo.server") ?: ("https://" + "audit-host.example")
