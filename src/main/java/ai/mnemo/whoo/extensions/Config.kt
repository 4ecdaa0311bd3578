/*
 * Exposes remote settings, fetched through LibConfig from the "/api/Config" path, as typed
 * properties, each read through valueOrDefault with a fallback for when the key is absent.
 * Construction runs start(), and registerLogger publishes the instance into the top-level config
 * variable and hands it to the logger.
 */
package ai.mnemo.whoo.extensions

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.logging.AZURE_SERVER
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger

class Config(localFileReadWriter: LocalFileReadWriter, clientLocationId: ClientLocationId, customerId: CustomerId) : LibConfig(AZURE_SERVER,"/api/Config", localFileReadWriter, clientLocationId, customerId) {

    /**
     * Reads the client location and customer ids from local storage, so the saved pairing decides
     * which ids the primary constructor receives.
     */
    constructor(localFileReadWriter: LocalFileReadWriter) :
            this(localFileReadWriter, localFileReadWriter.loadClientLocationId(), localFileReadWriter.loadCustomerId())

    /**
     * Runs right after the superclass constructor, so every Config calls start() without callers
     * having to do it.
     */
    init {
        start()
    }

    /**
     * Assigns the file-level config before registering, so code reading config sees this instance
     * from then on.
     */
    override fun registerLogger(): LibConfig { config = this; logger.register(config); return config }

    /**
     * The key names seconds, and a missing value gives 2.0, which becomes TimeSpan(2.0).
     */
    val relayDuration: TimeSpan
        get() { val value = valueOrDefault("relayDurationSecs", 2.0); return TimeSpan(value) }
    val disableVisitorPasses: Boolean
        get() { return valueOrDefault("disableVisitorPasses", true) }
    val buildingName: String
        get() { return valueOrDefault("buildingName", "Acme") }
    val residenceLabel: String
        get() { return valueOrDefault("residenceLabel", "") }
    val customerPinCode: String
        get() { return valueOrDefault("customerPinCode", "0000") }
    val urlReferral: String
        get() { return valueOrDefault("urlReferral", "https://acme.example") }
    val urlWhereToBuy: String
        get() { return valueOrDefault("urlWhereToBuy", "https://acme.example") }
    val urlWhoo: String
        get() { return valueOrDefault("urlWhoo", "https://acme.example") }

}

/**
 * Shared instance assigned in registerLogger; reading it before that throws
 * UninitializedPropertyAccessException.
 */
lateinit var config: Config
