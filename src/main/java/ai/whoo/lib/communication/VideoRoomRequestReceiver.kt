/*
 * Each poll fetches the location's queued request strings and splits each one into a prefix and a
 * customer id. It finds that id among usersProvider's users and calls the listener method the
 * prefix selects. An error of any kind during a poll goes to previousFailures. The next successful
 * poll logs those errors and clears them, and too many of them end the whole process through
 * restartDoorphoneApp.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.extensions.Response
import ai.whoo.lib.extensions.dispatch_every
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.hardware.IHardWare
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.PreviousFailures
import ai.whoo.lib.logging.logger
import ai.whoo.lib.model.UsersProvider

import android.os.Process

/**
 * The door-phone's end of VideoRoomRequester: polls config.source + path for the requests that
 * phones queue for this location, from the moment it is built, and turns each into the listener's
 * call for the matching user: "room_42", "ring_42", "relabel_42 = Front" and "UNLOCK_DOOR_42".
 */
class VideoRoomRequestReceiver(
    private val config: LibConfig,
    hw: IHardWare,
    private val path: String,
    private val usersProvider: UsersProvider,
) {
    /**
     * Null until the owner attaches one. Each request is dispatched to whatever listener is set at
     * the moment it is handled.
     */
    var listener: VideoRoomRequestListener? = null
    /**
     * Collects polling errors until a later successful poll reports them and resets them.
     */
    private val previousFailures = PreviousFailures()

    init {
        // The rate is handed over as a lambda over config, not as a copied number.
        dispatch_every({ config.pollVideoRoomRate }, { true }) { poll() }
    }

    private fun poll() {
        // Requests stay queued on the server until there is a listener to take them.
        if (listener == null) return
        // Refreshed on every poll, so a changed allowance applies from the next failure onward.
        previousFailures.allowedNumberOfFailures = config.allowedNumberOfRequestedFailures
        try {
            val response: Response = khttp().get(
                "${config.source}$path",
                headers = mapOf("api_key" to "test"),
                params = mapOf("clientLocationId" to config.clientLocationId.toString()),
            )
            // A non-200 status is thrown into the same catch as network and JSON errors, so it
            // counts toward the allowance like them.
            if (response.statusCode != 200) {
                throw IllegalStateException("Failed to get video room requests: HTTP ${response.statusCode}")
            }
            // A body without a Requests array makes getJSONArray throw, which counts as a failure.
            // An empty array handles nothing and still counts as a successful poll.
            val requests = response.jsonObject.getJSONArray("Requests")
            for (i in 0 until requests.length()) {
                // Requests are handled in the order the server listed them. If handle throws, the
                // requests after it are skipped in this poll and the error counts as a failure.
                handle(requests.getString(i))
            }
            // Only the first good poll after errors logs them, as the recovery line plus the
            // collected throwable, and then starts the count afresh.
            if (previousFailures.hasUnreportedFailure) {
                logger.error(EventType.COMMUNICATIONS) { "VideoRoomRequestReceiver recovered from polling errors." }
                logger.error(EventType.COMMUNICATIONS, previousFailures.getThrowable()!!)
                previousFailures.reset()
            }
        } catch (x: Exception) {
            previousFailures.add(x)
            // Once the allowance is used up, the process ends, taking this receiver and its
            // polling with it.
            if (previousFailures.shouldGiveUp) {
                logger.error(EventType.COMMUNICATIONS) { "Too many failures polling video room requests: ${previousFailures.allowedNumberOfFailures}. Last: ${x.message}" }
                restartDoorphoneApp()
            }
        }
    }

    private fun handle(message: String) {
        logger.info(EventType.INTERCOM) { "Video room request: $message" }
        // "relabel_42 = Front" carries its label after " = "; the part before names the user.
        val request = message.substringBefore(" = ")
        // The id is the text after the last underscore. "ring_42" gives 42, and a non-numeric tail
        // gives null.
        val customerId = request.substringAfterLast('_').toLongOrNull()
        // The user list is fetched anew for each request, and the first user with a matching
        // customerId is taken.
        val user = usersProvider.getUsers().firstOrNull { it.customerId == customerId }
        if (user == null) {
            logger.warn(EventType.INTERCOM) { "No user for video room request: $message" }
            return
        }
        // The prefix is cut at the last underscore, so a prefix that itself contains underscores
        // stays whole: "UNLOCK_DOOR_42" gives "UNLOCK_DOOR".
        when (request.substringBeforeLast('_')) {
            "room" -> listener?.videoRoomRequestedFor(user)
            "ring" -> listener?.placeCall(user, false)
            "relabel" -> listener?.relabel(user, message.substringAfter(" = "))
            TWILIO_UNLOCK_DOOR -> listener?.unlockRequested(user)
            else -> logger.warn(EventType.INTERCOM) { "Unknown video room request: $message" }
        }
    }

    companion object {
        /**
         * After an error that leaves audio or camera unusable: ends this process, and the
         * door-phone's system starts the app afresh.
         */
        fun restartDoorphoneApp() {
            // Logged before the kill, because nothing in this process runs once killProcess is
            // called on its own pid.
            logger.error(EventType.INTERCOM) { "Restarting the doorphone app." }
            Process.killProcess(Process.myPid())
        }
    }
}
