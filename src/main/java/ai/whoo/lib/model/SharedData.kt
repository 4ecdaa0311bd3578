/*
 * Serves as the root of the shared-data tree, bound to AZURE_SERVER and /api/SharedData, and
 * exposes building settings plus the admin and resident arrays. registerGlobalVariable publishes
 * the instance in the file-level sharedData so that child nodes such as Resident can reach it. The
 * private initialized flag allows this registration only once.
 */
package ai.whoo.lib.model

import ai.whoo.lib.communication.LocalFileReadWriter
import ai.whoo.lib.logging.AZURE_SERVER
import ai.whoo.lib.logging.AbstractSharedDataArray
import ai.whoo.lib.logging.AbstractSharedRoot
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import java.io.InvalidObjectException

open class SharedData(localFileReadWriter: LocalFileReadWriter) : AbstractSharedRoot(AZURE_SERVER, "/api/SharedData", localFileReadWriter) {

    open override fun registerGlobalVariable() {
        if (initialized) {
            logger.error(EventType.INTERCOM) { "SharedData: Restarting because we tried to initialize the SharedData more than once." }
            // A second registration throws instead of replacing the published instance.
            throw InvalidObjectException("Cannot initialize more than once")
        }
        logger.error(EventType.INTERCOM) { "SharedData: Initialized." }
        // The flag is set before the global is assigned, and nothing in this file resets it.
        initialized = true
        sharedData = this
    }


    val buildingName: String
        get() = valueOrDefault("buildingName", "Building")

    val entranceName: String
        get() = valueOrDefault("entranceName", "Entrance")

    val admin: AbstractSharedDataArray<Resident>
        get() = valueOrDefaultChildren("admin") { CreateResident() }

    val residents: AbstractSharedDataArray<Resident>
        get() = valueOrDefaultChildren("residents") { CreateResident() }

    val door: Door
        get() = valueOrDefault("door", Door.A)

    fun CreateResident(): Resident {
        return Resident(this)
    }
}

val NO_PHONE_NUMBER = 0L

private var initialized = false

/**
 * Reading this before registerGlobalVariable runs throws UninitializedPropertyAccessException.
 */
lateinit var sharedData: SharedData
