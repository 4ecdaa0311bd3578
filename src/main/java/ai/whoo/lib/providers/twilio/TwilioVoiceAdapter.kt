/*
 * Places outgoing voice calls through the Twilio Voice SDK, routes their audio through AudioSwitch
 * and can record them. The first placeCall fetches a token on a background dispatch, and the
 * second starts AudioSwitch, builds the connect options and dials after a 3-second delay, storing
 * each Call in `calls`. The shared callListener then reacts to each call: onConnected activates
 * audio and reports CONNECTED, while onConnectFailure and onDisconnected both go through
 * callDisconnected. `calls` and callStatusReporterForCallsToPhones are the state tying these paths
 * together; audio is stopped and DISCONNECTED reported only when `calls` becomes empty.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.communication.CallRecorder
import ai.whoo.lib.communication.TokenProxy
import ai.whoo.lib.communication.VideoRoomRequestReceiver
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.extensions.dispatch_now
import ai.whoo.lib.hardware.IHardWare
import ai.whoo.lib.helpers.CallCancellationManager
import ai.whoo.lib.logging.EmulatedException
import ai.whoo.lib.logging.EventType.CAMERA
import ai.whoo.lib.logging.EventType.INTERCOM
import ai.whoo.lib.logging.EventType.TEMPORARY
import ai.whoo.lib.logging.EventType.TWILIO
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import ai.whoo.lib.model.CallStatus
import ai.whoo.lib.model.Contact
import ai.whoo.lib.model.UsersProvider
import android.app.Activity
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.ConnectOptions
import com.twilio.voice.LogLevel
import com.twilio.voice.Voice

/**
 * context is handed to AudioSwitch and Voice.connect, and hw is used by the recorder and the
 * microphone sensitivity step.
 */
class TwilioVoiceAdapter(private val context: Activity, private val hw: IHardWare, private val tokenProxy: TokenProxy) {

    /**
     * Set only for contacts with a phone number that are not paired. It hears CONNECTED from
     * onConnected and DISCONNECTED once the last call ends, and is then cleared.
     */
    private var callStatusReporterForCallsToPhones: ((CallStatus) -> Unit)? = null

    /**
     * Only this constructor schedules the log-level step, 3 seconds after construction.
     * LibConfig.libConfig must be set by then, because the `!!` throws otherwise.
     */
    constructor(context: Activity, hw: IHardWare, tokenProxy: TokenProxy, usersProvider: UsersProvider) : this(context, hw, tokenProxy)  {
        dispatch_after(TimeSpan(3), "ToLogTwilioOrNot") {
            if (LibConfig.libConfig!!.enableTwilioVoiceDebugLog) {
                Voice.setLogLevel(LogLevel.DEBUG)
            }
            logger.info(INTERCOM) {"Starting TwilioVoiceAdapter with TwilioVoice log level=${Voice.getLogLevel()}"}
        }
    }

    /**
     * Sent as the device argument of every token request in placeCall.
     */
    val intercomDevice = "r29"
    /**
     * Maps each live Call to the contact it dials. Entries are added right after Voice.connect and
     * removed in callDisconnected, so an empty map means no call is active.
     */
    var calls: MutableMap<Call, Contact>
            = mutableMapOf()
    /**
     * One recorder is built at construction and shared by all calls.
     */
    private var recorder: CallRecorder? = CallRecorder(LibConfig.libConfig!!, hw)

    /**
     * Lazy, so it is built on first use, normally the start() in placeCall. The list ranks a
     * Bluetooth headset first, then a wired headset, the speakerphone and the earpiece.
     */
    private val audioSwitch: AudioSwitch by lazy {
        AudioSwitch(
            context,
            preferredDeviceList = listOf(
                AudioDevice.BluetoothHeadset::class.java,
                AudioDevice.WiredHeadset::class.java,
                AudioDevice.Speakerphone::class.java,
                AudioDevice.Earpiece::class.java
            )
        )
    }

    /**
     * A single listener serves every call; each callback finds the call's contact by filtering
     * `calls` on the Call key.
     */
    private val callListener = object: Call.Listener {
        override fun onConnectFailure(call: Call, error: CallException) {
            // Audio stays active while another call is still up.
            if (calls.keys.all { it == call }) audioSwitch.deactivate()
            // %d and %s take the SDK's numeric error code and message.
            val errorStatus = String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage())
            // TODO: TWILIO: Figure out error recovery later.
            calls.filter { call == it.key }.forEach {
                logger.error(INTERCOM) { "Call.Listener ${it.value.destination} - TwilioVoiceAdapter.onConnectFailure... $errorStatus"}
            }
            // Cleanup, recording stop and the final status report all happen in callDisconnected.
            callDisconnected(call)
        }

        override fun onRinging(call: Call) {
        }

        override fun onConnected(call: Call) {
            // Runs once per matching entry, which is normally exactly one.
            calls.filter { call == it.key }.forEach {
                CallCancellationManager.onConnectedToContact(it.value)
                // Microphone sensitivities are reapplied on every connect, before audio is
                // activated.
                bugFixForHypersensitiveMicrophone(hw)
                try {
                    logger.info(TEMPORARY) { "This is calling: audioSwitch.activate() for call: ${call.to} in onConnected(...)" }
                    audioSwitch.activate()
                    // Lets a test configuration throw here, so the restart path in the catch block
                    // can be exercised.
                    LibConfig.libConfig!!.throwExceptionWhenTesting(EmulatedException.AUDIO_SWITCH_ACTIVATE)
                }
                catch (t: Throwable) {
                    // A failed audioSwitch.activate() leaves the app unusable, so restart it to recover.
                    logger.error(INTERCOM, t)
                    logger.error(CAMERA) { "audioSwitch.activate() in TwilioVoiceAdapter: Looks like we hit an error that used to leave us in an unrecoverable state.  Restarting the app to get us out of it. See previous error and check comment in TwilioVideoAdapter. $t" }
                    VideoRoomRequestReceiver.restartDoorphoneApp()
                }
                // Stats arrive asynchronously in the callback and are only logged.
                call.getStats { logger.info(INTERCOM) { it.toString() } }
                // TODO: TWILIO: Figure out what this does when app goes back into background.
                logger.info(INTERCOM) { "Call.Listener ${it.value.destination} - TwilioVoiceAdapter.onConnected... this just means that the doorphone is connected to the outgoing call"}
                // The reporter is shared across calls, so any call that connects while it is set
                // reports CONNECTED through it.
                callStatusReporterForCallsToPhones?.invoke(CallStatus.CONNECTED)
            }
        }

        override fun onReconnecting(call: Call, callException: CallException) {
            // TODO: TWILIO: Figure out what this does in practice.
            logger.info(INTERCOM) { "Not Implemented - TwilioVoiceAdapter.onReconnecting($call)"}
        }

        override fun onReconnected(call: Call) {
            logger.info(INTERCOM) { "Not Implemented - TwilioVoiceAdapter.onReconnected($call)"}
        }

        override fun onDisconnected(call: Call, error: CallException?) {
            // On a normal hang-up error is null, and the format prints "null" for both fields.
            if (calls.keys.all { it == call }) audioSwitch.deactivate()
            val errorStatus = String.format("Possible Error: %d, %s", error?.getErrorCode(), error?.getMessage())
            // TODO: TWILIO: Figure out if this ever happens in production.
            calls.filter { call == it.key }.forEach {
                logger.info(INTERCOM) { "Call.Listener ${it.value.destination} - TwilioVoiceAdapter.onDisconnected... $errorStatus"}
            }
            callDisconnected(call)
        }

        /**
         * This callback is emitted when the call quality warnings are raised.
         * @param currentWarnings The current call quality warnings.
         * @param previousWarnings  The previous call quality warnings that have been cleared.
         */
        override fun onCallQualityWarningsChanged(
            call: Call,
            currentWarnings: MutableSet<Call.CallQualityWarning>,
            previousWarnings: MutableSet<Call.CallQualityWarning>
        ) {
            // Keeps the default handling from the SDK interface before logging.
            super.onCallQualityWarningsChanged(call, currentWarnings, previousWarnings)
            logger.info(INTERCOM) { "Not Implemented - TwilioVoiceAdapter.onCallQualityWarningsChanged($call) $currentWarnings"} // TODO: Actually take some action on these.
        }
    }

    fun placeCall(contact: Contact, toAnswerLandline: Boolean, callStatusReporter: (CallStatus) -> Unit) {
        // Runs off the caller's thread; the token request is keyed by destination, client location
        // id and intercomDevice.
        dispatch_now("placeCall_thread") {
            // On a token error the call is never placed and callStatusReporter hears FAILED.
            tokenProxy.executeWithToken(contact.destination, LibConfig.libConfig!!.clientLocationId, intercomDevice) { err, token ->
                when {
                    err != null -> {
                        logger.error(INTERCOM) { "error getting token $err" }
                        callStatusReporter(CallStatus.FAILED)
                    }
                    else -> {
                        if (contact.hasPhoneNumberAndIsNotPaired()) {
                            // Only phone contacts get later status reports. Other contacts'
                            // reporters hear only FAILED, from a token error.
                            callStatusReporterForCallsToPhones = callStatusReporter
                        }
                        // A null err is taken to mean a token is present; `!!` throws if it is
                        // not.
                        placeCall(token!!, contact, toAnswerLandline)
                    }
                }
            }
        }
    }

    /**
     * Can be called directly with a token, but then no status reporter is registered.
     */
    fun placeCall(accessToken: String, contact: Contact, toAnswerLandline: Boolean) {
        // start() begins device monitoring only. Audio is activated later, in onConnected, and
        // stopped in callDisconnected.
        audioSwitch.start { audioDevices, audioDevice ->
            logger.info(INTERCOM) { "placeCall audioSwitch.start() $contact with audioDevice: $audioDevice"}
        }
        // These key/value pairs reach the server-side TwiML handler. The boolean travels as "true"
        // or "false".
        val twiMLParams = hashMapOf<String, String>()
        twiMLParams["To"] = contact.destination
        twiMLParams["FromClientLocationId"] = LibConfig.libConfig!!.clientLocationId.toString()
        twiMLParams["DoorphoneIsAnsweringLandline"] = toAnswerLandline.toString()
        val connectOptions = ConnectOptions.Builder(accessToken).params(twiMLParams).build()
        logger.info(TWILIO) {"twiMLParams = ${twiMLParams.toString()}"}

        // The actual dial, run after the delay below.
        fun finalPlaceCall(){
            // The dial step is passed as a block to CallCancellationManager rather than run
            // directly.
            CallCancellationManager.actuallyMakingCallToContact(contact) {
                if (LibConfig.libConfig!!.recordCalls) {
                    // Recording starts before connecting, so it also covers the ringing phase.
                    recorder?.startRecording(hw.recordingFileLocation())
                }
                logger.info(INTERCOM) { "placeCall to ${contact.phoneNumber} dialing now."}
                val call: Call = Voice.connect(context, connectOptions, callListener)
                // The map entry exists only after connect returns; callbacks look the call up in
                // this map.
                calls[call] = contact
            }
        }

        // Wait before connecting to avoid a race condition in Twilio.
        logger.info(INTERCOM) { "placeCall to ${contact.phoneNumber} witing 3 seconds to avoid race condition."}
        // Timeline: token fetched, AudioSwitch started, 3 s wait, then dial.
        dispatch_after(TimeSpan(3), "hack to avoid Twilio race condition.") {
            finalPlaceCall()
        }
    }

    fun disconnect() {
        // Only requests hang-up. Entries leave `calls` later, when each call's onDisconnected runs
        // callDisconnected.
        calls.forEach { it.key.disconnect() }
        // Stops recording right away, without waiting for the disconnect callbacks.
        if (LibConfig.libConfig!!.recordCalls) {
            recorder?.stopRecording()
        }
    }

    /**
     * True from the moment a call is dialed until its disconnect callback removes it.
     */
    fun isCallActive(): Boolean = calls.isNotEmpty()

    fun callDisconnected(call: Call) {
        // The one recorder keeps recording while another call is still up.
        if (LibConfig.libConfig!!.recordCalls && calls.keys.all { it == call }) {
            recorder?.stopRecording()
        }
        logger.info(TEMPORARY) { "This is not yet calling: audioSwitch.stop() from call: ${call.to} in callDisconnected(...)" }
        // Normally exactly one match, the call that just ended.
        val currentCall = calls.filter { call == it.key }
        if (currentCall.count() != 1) {
            logger.error(INTERCOM) { "Found unexpected number of calls disconnected ${currentCall.count()}"}
        }
        // first() needs at least one match and throws NoSuchElementException if the call is not in
        // `calls`.
        CallCancellationManager.onDisconnected(currentCall.values.first())

        // Removing the entry first makes the emptiness check below reflect the remaining calls.
        currentCall.forEach { calls.remove(it.key) }
        // Report the end (to a phone call's reporter) and release the audio only once the last
        // call is gone.
        if (calls.isEmpty()) {
            callStatusReporterForCallsToPhones?.invoke(CallStatus.DISCONNECTED)
            callStatusReporterForCallsToPhones = null
            logger.info(TEMPORARY) { "This is calling: audioSwitch.stop() from call: ${call.to} in callDisconnected(...) when all calls end" }
            // Pairs with the start() in placeCall and releases audio routing once no call remains.
            audioSwitch.stop()
        }
    }

    companion object {
        /**
         * Applies the configured microphone sensitivities, based on the hardware defaults.
         */
        internal fun bugFixForHypersensitiveMicrophone(hw: IHardWare) {
            // Reads the hardware's default stereo and mono values, lets LibConfig map each default
            // to the configured value, and writes the results back to hw.
            val defaultStereoMicrophoneSensitivity = hw.getDefaultStereoMicrophoneSensitivity()
            val defaultMonoMicrophoneSensitivity = hw.getDefaultMonoMicrophoneSensitivity()
            val stereoMicrophoneSensitivity = LibConfig.libConfig!!.stereoMicrophoneSensitivity(defaultStereoMicrophoneSensitivity)
            val monoMicrophoneSensitivity = LibConfig.libConfig!!.monoMicrophoneSensitivity(defaultMonoMicrophoneSensitivity)
            hw.setStereoMicrophoneSensitivity(stereoMicrophoneSensitivity)
            hw.setMonoMicrophoneSensitivity(monoMicrophoneSensitivity)
            // TODO: transition to debug
            logger.info(TEMPORARY) { "BugFix Setting stereoMicrophoneSensitivity to $stereoMicrophoneSensitivity and monoMicrophoneSensitivity to $monoMicrophoneSensitivity"}
        }

    }
}
