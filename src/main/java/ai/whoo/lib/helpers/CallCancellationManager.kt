package ai.whoo.lib.helpers

import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import ai.whoo.lib.model.Contact
import ai.whoo.lib.model.Resident

import java.util.concurrent.CancellationException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keeps track of the number of calls and cancellations in progress, so that a cancellation
 * requested before a call is actually placed causes that call placement to be omitted.  Once a
 * call is connected, a timeout ends it after the configured maximum call duration.
 *
 * This item is not meant to be synchronous across multiple processes.
 */
object CallCancellationManager {
    /**
     * This number is indicative of the number of outgoing calls that are either started or in the
     * process of starting.
     */
    internal var numberOfCallsInProgress: Int = 0
    /**
     * This number is indicative of the number of cancellations that have been attempted that have
     * not yet been completed.
     */
    internal var numberOfCancellationsInProgress: Int = 0
    /**
     * This is an object capable of cancelling the call.
     */
    internal var callCanceler: CallCanceler? = null
    /**
     * This job is the timer that, once connected, will end the call after some time.
     */
    private var callTimeoutJob: Job? = null





    /**
     * This function should be called directly before attempting to start a call.  It performs a
     * little bit of cleanup and updates the information.
     */
    fun startingCallToContactsOfResident(resident: Resident, contacts: List<Contact>, callCanceler: CallCanceler) {
        // Resetting the counters here discards any cancellation registered before this call
        // started, so counts begin from zero.
        cleanupBeforeCall()
        this.callCanceler = callCanceler
        numberOfCallsInProgress ++
        logger.debug(EventType.USER_INTERACTION) { "CallCancellationManager.startingCallToContactsOfResident. Calls in progress: $numberOfCallsInProgress. Cancellations in progress: $numberOfCancellationsInProgress" }
    }

    /**
     * This is called just before actually initiating a call.  If a cancellation is pending, the
     * block is not performed and the pending cancellation is consumed instead.
     */
    fun actuallyMakingCallToContact(contact: Contact, onComplete: () -> Unit) {
        // A pending cancellation consumes this placement: counters of 1 and 1 both drop to 0 and
        // onComplete is skipped.
        if(numberOfCancellationsInProgress > 0) {
            numberOfCallsInProgress --
            numberOfCancellationsInProgress --
            logger.debug(EventType.USER_INTERACTION) { "CallCancellationManager.actuallyMakingCallToContact omitted. Calls in progress: $numberOfCallsInProgress. Cancellations in progress: $numberOfCancellationsInProgress" }
        } else {
            logger.debug(EventType.USER_INTERACTION) { "CallCancellationManager.actuallyMakingCallToContact. Calls in progress: $numberOfCallsInProgress" }
            // Only runs when no cancellation is pending; the call count stays until disconnect
            // resets it.
            onComplete()
        }
    }

    /**
     * Called when the call reaches the connected state.  This adds a timeout so the call will
     * eventually automatically complete itself.
     */
    fun onConnectedToContact(contact: Contact) {
        logger.debug(EventType.USER_INTERACTION) { "CallCancellationManager.onConnectedToContact" }
        // GlobalScope keeps the timer alive beyond any caller's scope; only the latest job is
        // kept, so connecting again cancels and replaces the earlier one.
        callTimeoutJob?.cancel()
        callTimeoutJob = GlobalScope.launch {
            try {
                // Needs LibConfig.libConfig set before any call connects, otherwise the non-null
                // assertion throws.
                delay(LibConfig.libConfig!!.maxCallDuration.asMilliseconds)
                // Guards against a cancellation that arrives just as the delay finishes.
                if(this.isActive) {
                    callCanceler?.cancelCall()
                    logger.debug(EventType.USER_INTERACTION) { "Automatic call cancellation after 2 minutes." }
                }
            } catch(e: CancellationException) {
                logger.debug(EventType.USER_INTERACTION) { "Call cancellation timeout was cancelled." }
            }
        }
    }

    /**
     * Called when the current call is disconnected.  Stops the timeout and, when a contact is
     * given, resets the counters.
     */
    fun onDisconnected(contact: Contact?) {
        // Stops the automatic timeout whether or not a contact is given.
        callTimeoutJob?.cancel()
        // With a null contact the counters are kept, so a pending cancellation still applies to
        // the next placement.
        if(contact != null) {
            cleanupAfterCall()
        }
        logger.debug(EventType.USER_INTERACTION) { "CallCancellationManager.onDisconnected. Calls in progress: $numberOfCallsInProgress" }
    }

    /**
     * Registers a pending cancellation, so the next call placement is omitted, then invokes
     * onComplete.
     */
    fun cancelCall(resident: Resident, contacts: List<Contact>, onComplete: () -> Unit) {
        // Counts even when no placement is waiting; it is consumed by the next placement unless a
        // new call start resets it first.
        numberOfCancellationsInProgress ++
        logger.debug(EventType.USER_INTERACTION) { "CallCancellationManager.cancelCall. Calls in progress: $numberOfCallsInProgress. Cancellations in progress: $numberOfCancellationsInProgress" }
        // Runs straight away; this only marks the cancellation and does not end a connected call.
        onComplete()
    }




    private fun cleanupBeforeCall() {
        cleanup()
    }

    private fun cleanupAfterCall() {
        cleanup()
    }

    private fun cleanup() {
        numberOfCallsInProgress = 0
        numberOfCancellationsInProgress = 0
        callTimeoutJob = null
    }

    private enum class CallState {
        INITIATED,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        CANCELING,
        CANCELED
    }
}
