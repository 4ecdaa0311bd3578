/*
 * Coordinates a doorphone's calls by building the list of callable users from the shared residents
 * and admins data. placeCall routes each button press to video rooms, voice calls or webhook
 * notifications, according to each contact's call preference. Remote requests arrive through the
 * VideoRoomRequestReceiver listener wired in init and become video connections, unlock events,
 * calls or relabels. Door openings from remote users and from the local camera manager go to the
 * IDoorbellVideoListener, and are dropped until setDelegateForSetup or setDoorbellVideoDelegate
 * sets it. setLocalCameraManager must run before start, and one instance is shared through
 * intercomManager.
 */
package ai.whoo.lib

import ai.whoo.lib.communication.ResidenceNotificationProxy
import ai.whoo.lib.communication.TokenProxy
import ai.whoo.lib.communication.VideoRoomRequestListener
import ai.whoo.lib.communication.VideoRoomRequestReceiver
import ai.whoo.lib.constants.CallPreference
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.hardware.IHardWare
import ai.whoo.lib.helpers.CallCancellationManager
import ai.whoo.lib.helpers.CallCanceler
import ai.whoo.lib.helpers.ILocalCameraManager
import ai.whoo.lib.logging.AbstractSharedDataArray
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.PreviousFailures
import ai.whoo.lib.logging.SharedDataListener
import ai.whoo.lib.logging.logger
import ai.whoo.lib.model.CallStatus
import ai.whoo.lib.model.Contact
import ai.whoo.lib.model.Resident
import ai.whoo.lib.model.User
import ai.whoo.lib.model.UsersProvider
import ai.whoo.lib.model.sharedData
import ai.whoo.lib.providers.twilio.TwilioLoopbackVideoAdapter
import ai.whoo.lib.providers.twilio.TwilioVideoAdapter
import ai.whoo.lib.providers.twilio.TwilioVoiceAdapter
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds the single IntercomManager handed out by intercomManager; it is null until that function
 * is first called.
 */
private var instance: IntercomManager? = null

/**
 * Creates the manager on the first call and returns that same instance afterwards; the context,
 * config and hw passed on later calls are ignored.
 */
fun intercomManager(context: AppCompatActivity, config: LibConfig, hw: IHardWare): IntercomManager {
    instance ?: IntercomManager(context = context, config = config, hw = hw).also {
        instance = it
    }
    return instance!!
}

/**
 * Serves as UsersProvider and CallCanceler for the adapters it constructs, each of which receives
 * this instance as its last constructor argument.
 */
class IntercomManager(private val context: AppCompatActivity, private val config: LibConfig, internal val hw: IHardWare) : UsersProvider, CallCanceler {

    /**
     * Last list produced by getTmp_users; it stays null until the first getUsers refresh finishes.
     */
    private var cached_users: Collection<User>? = null
    /**
     * Receives connect, door-open and relabel events; while it is null the safe calls drop those
     * events.
     */
    var listener: IDoorbellVideoListener? = null
    private var localCameraManager: ILocalCameraManager? = null
    /**
     * Counts placeCall failures; its allowed count is copied from config on every placeCall.
     */
    private var previousFailures: PreviousFailures = PreviousFailures()

    val residenceNotificationProxy = ResidenceNotificationProxy(config)
    /**
     * The loopback and video adapters use separate TokenProxy instances on the same "/api/Twilio"
     * path, while the voice adapter uses its own door-phone path.
     */
    val loopAdapter = TwilioLoopbackVideoAdapter(context, TokenProxy(config, "/api/Twilio"), this)
    val videoAdapter = TwilioVideoAdapter(context, hw, TokenProxy(config, "/api/Twilio"), this)
    val voiceAdapter = TwilioVoiceAdapter(context, hw, TokenProxy(config, "/api/TwilioVoiceDoorPhone"), this)
    /**
     * Receives requests made on behalf of users; its listener is assigned in init below.
     */
    val videoRoomRequester = VideoRoomRequestReceiver(config, hw, "/api/VideoRoomRequests", this)

    init {
        videoRoomRequester.listener = object : VideoRoomRequestListener {
            override fun videoRoomRequestedFor(user: User) {
                // Joins the video room of the requesting user's contact and, once connected,
                // applies the voice adapter's microphone adjustment to hw.
                videoAdapter.connect(user.contact, config.clientLocationId) {
                    logger.info(EventType.INTERCOM) { "doorphone answered and is connected to video room = ${user.contact.destination}" }
                    TwilioVoiceAdapter.bugFixForHypersensitiveMicrophone(hw)
                }
            }

            override fun unlockRequested(user: User) {
                user?.door?.let { door ->
                    listener?.whooDidOpenDoor(door, "Telephone user: ${user.customerId}")
                }
            }

            override fun placeCall(user: User, toAnswerLandline: Boolean) {
                // Remote call requests give no status feedback, so an empty reporter lambda is
                // passed.
                this@IntercomManager.placeCall(user.resident, toAnswerLandline) {  }
            }

            override fun relabel(user: User, label: String) {
                // Changes the label on the user object itself, then tells the listener which room
                // changed.
                user.label = label
                listener?.whooDidRelabel(user.roomName)
            }
        }
    }

    fun getResidents(): AbstractSharedDataArray<Resident> = sharedData.residents
    fun getAdmins(): AbstractSharedDataArray<Resident> = sharedData.admin
    /**
     * Starts a background refresh and polls every 10 ms until cached_users is non-null. On the
     * first call this waits for the refresh. On later calls the cache is already set, so the loop
     * exits at once and returns the list from an earlier refresh while the new one is being built.
     */
    override fun getUsers(): Collection<User> {
        GlobalScope.launch { cached_users = getTmp_users() }
        while (cached_users == null) {
            Thread.sleep(10) // wait until the coroutine has filled the cache
        }
        return cached_users!!
    }

    /**
     * Builds one User for each contact of each resident, then of each admin, so residents come
     * first. A contact whose User construction throws is skipped, and an exception while iterating
     * a resident's contacts drops that resident's remaining contacts.
     */
    private fun getTmp_users(): Collection<User> {
        val xs = mutableListOf<User>()
        for (resident in getResidents()) {
            try {
                for (contact in resident.contacts) {
                    try {
                        val user = User(resident, contact)
                        xs += user
                    } catch (x: Exception) {
                    }
                }
            } catch (x: Exception) {
            }
        }

        for (resident in getAdmins()) {
            try {
                for (contact in resident.contacts) {
                    try {
                        val user = User(resident, contact)
                        xs += user
                    } catch (x: Exception) {
                    }
                }
            } catch (x: Exception) {
            }
        }
        return xs
    }

    fun setLocalCameraManager(localCameraManager: ILocalCameraManager) {
        this.localCameraManager = localCameraManager
        // Door-open events from the camera manager are reported with a "Visitor:" detail, and only
        // when both the user and its door are non-null.
        localCameraManager.initialize { user: User? ->
            user?.door?.let { door ->
                listener?.whooDidOpenDoor(door, "Visitor: ${user.customerId}")
            }
        }
        // The video adapter is given the same camera manager instance.
        this.videoAdapter.setLocalCameraManager(localCameraManager)
    }

    fun start() {
        // Throws a NullPointerException if setLocalCameraManager has not been called first.
        localCameraManager!!.start()
    }

    fun addSharedDataListener(listener: SharedDataListener) {
        sharedData.addListener(listener)
    }

    fun setDelegateForSetup(listener: IDoorbellVideoListener) {
        // The video adapter and this manager get the same listener; setDoorbellVideoDelegate does
        // exactly this.
        this.videoAdapter.setListener(listener)
        this.listener = listener
    }

    fun setDoorbellVideoDelegate(listener: IDoorbellVideoListener) {
        setDelegateForSetup(listener)
    }

    val isAnyConnected: Boolean
        get() {
            // Each access calls getUsers, so it may see the list from the previous refresh; it
            // returns true as soon as one contact has a connected video room.
            for (s in getUsers()) {
                if (videoAdapter.isConnectedTo(s.contact)) {
                    return true
                }
            }
            return false
        }

    val isAnyUnPaired: Boolean
        get() {
            for (s in getUsers()) {
                if (!s.isPaired) {
                    return true
                }
            }
            return false
        }

    fun connectAllUnPaired() {
        // The check and the loop each call getUsers, so they can read different lists; the log
        // line is written only when the check finds an unpaired user.
        if (isAnyUnPaired) {
            for (s in getUsers()) {
                if (!s.isPaired) {
                    connectUnpairedApartment(s)
                }
            }
            logger.info(EventType.INTERCOM) { "Connected all unpaired buttons." }
        }
    }

    fun connectUnpairedApartment(apartment: User) {
        videoAdapter.connectUnpairedApartment(apartment)
    }

    fun confirmPairing(apartment: User) {
        videoAdapter.confirmPairing(apartment)
    }

    /**
     * Reports CONNECTING and then hands off to doPlaceCall; a second press while a voice call is
     * active cancels the call instead of placing another.
     */
    fun placeCall(resident: Resident, toAnswerLandline: Boolean, callStatusReporter: (CallStatus) -> Unit) {
        // Copied on each call, so a config change takes effect on the next press.
        previousFailures.allowedNumberOfFailures = config.allowedNumberOfPlaceCallFailures
        // A button with nobody to call returns without ever invoking callStatusReporter.
        if (!resident.hasContactsToCall) {
            logger.info(EventType.INTERCOM) { "visitor pressed an unused button: ${resident.label}" }
            return
        }

        if (voiceAdapter.isCallActive()) {
            logger.info(EventType.INTERCOM) { "placeCall (button pressed again?) while actively trying to start a call... so disconnecting" }
            // Passes cancelCall as the callback that CallCancellationManager runs for this
            // resident and its contacts.
            CallCancellationManager.cancelCall(resident, resident.contacts.toList()) {
                cancelCall()
            }
        } else {
            logger.info(EventType.INTERCOM) { "placeCall to resident = ${resident.label} -- This is the start of a CALL" }
            // Registers this manager as the canceler for the new call before any connection
            // starts.
            CallCancellationManager.startingCallToContactsOfResident(resident, resident.contacts.toList(), this)
            callStatusReporter.invoke(CallStatus.CONNECTING)
            try {
                doPlaceCall(resident, toAnswerLandline, callStatusReporter)
                // A successful call after earlier failures logs the stored throwable once and
                // resets the record.
                if (previousFailures.hasUnreportedFailure) {
                    logger.error(EventType.COMMUNICATIONS) { "IntercomManager.placeCall recovered from polling errors." }
                    logger.error(EventType.COMMUNICATIONS, previousFailures.getThrowable()!!)
                    previousFailures.reset()
                }
            } catch (x: Throwable) {
                // Each failure reports FAILED and is recorded. The exception propagates only when
                // previousFailures.shouldGiveUp is true; otherwise it is swallowed and the next
                // press tries again.
                callStatusReporter.invoke(CallStatus.FAILED)
                previousFailures.add(x)
                if (previousFailures.shouldGiveUp) {
                    throw x
                }
            }
        }
    }

    /// Disconnects all video rooms and the voice call.
    override fun cancelCall() {
        disconnectAll()
        voiceAdapter.disconnect()
    }

    private fun doPlaceCall(resident: Resident, toAnswerLandline: Boolean, callStatusReporter: (CallStatus) -> Unit) {
        // Existing video rooms are closed first, so the new call starts with no user connected.
        disconnectAll()
        val contacts = resident.contacts
        // The loopback room stays open during the dial-out and is closed by the delayed task
        // scheduled at the end.
        loopAdapter.connect()

        for (contact in contacts) {
            // Both with a phone number and not paired goes to a voice call; Both when paired or
            // without a number gets video plus notification; None is only logged.
            when (contact.callPreference) {
                CallPreference.Both -> {
                    if (contact.hasPhoneNumberAndIsNotPaired()) {
                        logger.info(EventType.INTERCOM) { "placeCall to destination = ${contact.destination} (customerId=${contact.customerId})" }
                        voiceAdapter.placeCall(contact, toAnswerLandline, callStatusReporter)
                    } else {
                        startVideoAndNotifyContact(contact, toAnswerLandline, callStatusReporter)
                    }
                }
                CallPreference.Video -> {
                    logger.info(EventType.INTERCOM) { "placeCall to destination = ${contact.destination} (customerId=${contact.customerId})" }
                    startVideoAndNotifyContact(contact, toAnswerLandline, callStatusReporter)
                }
                CallPreference.Audio -> {
                    logger.info(EventType.INTERCOM) { "placeCall to landLine = ${contact.destination} (customerId=${contact.customerId})" }
                    voiceAdapter.placeCall(contact, toAnswerLandline, callStatusReporter)
                }
                CallPreference.None -> {
                    logger.info(EventType.INTERCOM) { "placeCall but user selected CallPreference.None: ${contact.destination} (customerId=${contact.customerId})" }
                }
            }
        }
        // Runs later through dispatch_after rather than when the loop ends, and is scheduled even
        // if no contact was called.
        dispatch_after(TimeSpan(3), "disconnect loopback") { loopAdapter.disconnect() }
    }

    private fun startVideoAndNotifyContact(contact: Contact, toAnswerLandline: Boolean, callStatusReporter: (CallStatus) -> Unit) {
        // In parallel mode the notification goes out without waiting for the room. Otherwise it is
        // sent from the connect completion, so a room that never connects means no notification.
        if (config.notifyContactOfVideoInParallel) {
            logger.info(EventType.INTERCOM) { "Creating Video room WHILE we notify the contact ${contact.customerId} ." }
            videoAdapter.connect(contact, config.clientLocationId) {
                logger.info(EventType.INTERCOM) { "Video room created WHILE we notify the contact ${contact.customerId} ." }
            }
            logger.info(EventType.INTERCOM) { "notifying contact WHILE video was created to destination = ${contact.destination}" }
            doNotifyContactAboutVideoCall(contact, toAnswerLandline, callStatusReporter)

        } else {
            logger.info(EventType.INTERCOM) { "Creating Video room BEFORE we notify the contact ${contact.customerId} ." }
            videoAdapter.connect(contact, config.clientLocationId) {
                logger.info(EventType.INTERCOM) { "notifying contact AFTER video was created to destination = ${contact.destination}" }
                this.doNotifyContactAboutVideoCall(contact, toAnswerLandline, callStatusReporter)
            }
        }
    }

    private fun doNotifyContactAboutVideoCall(contact: Contact, toAnswerLandline: Boolean, callStatusReporter: (CallStatus) -> Unit) {
        // With webhooks the residence proxy notifies the contact and callStatusReporter is never
        // used; otherwise a voice call carries the notification and reports status.
        if (config.placeAppCallsWithWebHook) {
            residenceNotificationProxy.notifyContact(contact)
        } else {
            voiceAdapter.placeCall(contact, toAnswerLandline, callStatusReporter)
        }
    }

    fun disconnectAllBut(user: User) {
        // Compares users with !=, so which users are kept depends on User's equals.
        val allExceptThis = getUsers()
                .filter { user != it }
                .map { it.contact }
        videoAdapter.disconnect(allExceptThis)
        // The voice call is disconnected no matter which user is kept.
        voiceAdapter.disconnect()
    }

    fun disconnectAll() {
        // Disconnects video for every known user's contact but leaves voice untouched, unlike
        // cancelCall.
        getUsers().forEach { disconnect(it.contact) }
    }

    fun disconnect(contact: Contact) {
        videoAdapter.disconnect(contact)
    }

    val isPairing: Boolean
        get() = videoAdapter.isPairing()
}
