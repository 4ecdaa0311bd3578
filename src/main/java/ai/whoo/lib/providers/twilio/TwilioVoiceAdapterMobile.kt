/*
 * Adapts the Twilio Voice SDK to the library's mobile voice interface for one Android activity. It
 * fetches an access token, registers the device's FCM token for call invites, and turns
 * incoming-call intents into a ringing Accept/Reject dialog. Intents arrive either through
 * assignIntent or through a local broadcast receiver, and both paths go to
 * handleIncomingCallIntent, which updates the shared callInvite, alertDialog and
 * activeCallNotificationId along with the sound pool. Accepting hands the caller's location id to
 * WhooVoiceListener.callDidConnect. onDestroy releases the sound pool and unregisters the
 * receiver, so it must come after all other use.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.R
import ai.whoo.lib.adapters.IVoiceAdapterMobile
import ai.whoo.lib.adapters.WhooCallInvite
import ai.whoo.lib.adapters.WhooVoiceListener
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.TokenProxy
import ai.whoo.lib.helpers.SoundPoolManager
import ai.whoo.lib.logging.EventType.ANDROID_CLIENT
import ai.whoo.lib.logging.EventType.TEMPORARY
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import ai.whoo.lib.services.IncomingCallNotificationServiceExtend

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.iid.FirebaseInstanceId
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.LogLevel
import com.twilio.voice.RegistrationException
import com.twilio.voice.RegistrationListener
import com.twilio.voice.Voice

/**
 * Takes an Activity rather than a plain Context because permission requests, dialogs and broadcast
 * registration all run against it.
 */
class TwilioVoiceAdapterMobile(
    private val context: Activity,
    private val customerId: CustomerId,
    private val listener: WhooVoiceListener
) : IVoiceAdapterMobile {
    /**
     * Client identity sent to the token proxy: "whoo_" followed by the customer id, so id 42 gives
     * "whoo_42".
     */
    private val identity = "whoo_" + customerId.id

    /**
     * Passed to requestPermissions; the activity's permission-result callback receives this same
     * value.
     */
    private val MIC_PERMISSION_REQUEST_CODE = 1
    private val SNACKBAR_DURATION = 4000

    /**
     * Twilio Voice related
     */
    private lateinit var soundPoolManager: SoundPoolManager

    /**
     * Asks for RECORD_AUDIO only when it is not granted yet. The answer arrives later through the
     * activity, so callers carry on before the user decides.
     */
    override fun ensurePermissions(){
        if (!checkPermissionForMicrophone()) {
            requestPermissionForMicrophone()
        }
    }

    /*
     * Register your FCM token with Twilio to receive incoming call invites
     */
    private fun registrationListener(): RegistrationListener {
        // Both callbacks only log; a failed registration is not retried here.
        return object : RegistrationListener {
            override fun onRegistered(accessToken: String, fcmToken: String) {
                logger.info(ANDROID_CLIENT){"Successfully registered FCM $fcmToken"}
            }

            override fun onError(error: RegistrationException, accessToken: String, fcmToken: String) {
                val message = String.format("Registration Error: %d, %s", error.errorCode, error.message)
                logger.error(ANDROID_CLIENT){message}
            }
        }
    }

    private fun callListener(): Call.Listener {
        return object : Call.Listener {
            /**
             * Keeps the connected call so that disconnect() can end it later.
             */
            override fun onConnected(call : Call) {
                logger.info(ANDROID_CLIENT){"Connected"}

                this@TwilioVoiceAdapterMobile.call = call
            }

            override fun onReconnecting(call: Call, callException: CallException) {
                TODO("not implemented")
            }

            override fun onReconnected(call: Call) {
                TODO("not implemented")
            }

            /**
             * The failed call is never stored in `call`, so disconnect() has nothing to end
             * afterwards.
             */
            override fun onConnectFailure(call: Call, error: CallException) {
                logger.info(ANDROID_CLIENT){"Connect failure"}

                val message = String.format("Call Error: %d, %s", error.errorCode, error.message)
                logger.error(ANDROID_CLIENT){message}
                resetUI()
            }

            override fun onRinging(call: Call) {
                TODO("not implemented")
            }

            /**
             * `error` is null on a normal hang-up, and only then is the error log skipped.
             */
            override fun onDisconnected(call: Call, error: CallException?) {
                logger.info(ANDROID_CLIENT){"Disconnected"}

                if (error != null) {
                    val message = String.format("Call Error: %d, %s", error.errorCode, error.message)
                    logger.error(ANDROID_CLIENT){message}
                }
                resetUI()
            }
        }
    }

    /**
     * Built during construction, so LibConfig.libConfig must already be set when the adapter is
     * created, or the `!!` throws NullPointerException.
     */
    private val tokenProxy = TokenProxy(LibConfig.libConfig!!, "/api/TwilioVoiceAndroid")

    /*
     * Notification Manager and AlertDialog Factory
     */
    private var notificationManager: NotificationManager

    /**
     * The latest invite taken from an intent; each incoming, accept or cancel intent overwrites
     * it, even with null.
     */
    private var callInvite: WhooCallInvite? = null
    /**
     * Stays 0 until an intent supplies an id; getIntExtra also falls back to 0 when the extra is
     * absent.
     */
    private var activeCallNotificationId = 0

    /**
     * Replaced with a fresh instance on every assignIntent.
     */
    private var voiceBroadcastReceiver: VoiceBroadcastReceiver
    /**
     * Keeps registerReceiver and unregisterReceiver paired, so the receiver is never registered
     * twice or unregistered when absent.
     */
    private var isReceiverRegistered = false
    private var call: Call? = null

    /**
     * After release the sound pool can no longer play ringing, and no broadcast reaches this
     * adapter.
     */
    override fun onDestroy(){
        this.soundPoolManager.release()
        unregisterReceiver()
    }

    init {
        // Uses the application context, so the sound pool is not tied to the activity instance.
        soundPoolManager = SoundPoolManager(context.applicationContext)

        // Voice.setLogLevel is static, so ALL applies to every Voice use in the process, not just
        // this adapter.
        Voice.setLogLevel(LogLevel.ALL)

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        voiceBroadcastReceiver = VoiceBroadcastReceiver()
    }

    var intent: Intent? = null
    /**
     * Order: permissions, then the receiver re-registered with a new instance, then an
     * asynchronous token request. The intent is handled at once and does not wait for the token or
     * the FCM registration.
     */
    override fun assignIntent(intent: Intent) {
        this.intent = intent
        ensurePermissions()
        unregisterReceiver()
        voiceBroadcastReceiver = VoiceBroadcastReceiver()
        registerReceiver()

        /*
        * Requesting Access Token
        */
        tokenProxy.executeWithToken(identity, LibConfig.libConfig!!.clientLocationId, "whoo"){ error, token ->
            if ( error != null ) {
                // On error the token is only logged; no retry happens, and the device stays
                // unregistered for invites.
                logger.error(ANDROID_CLIENT){"error getting token $error"}
            } else {
                // When error is null the token is assumed to be non-null.
                this.registerForCallInvites(token!!)
            }
        }


        /*
        * Handle intent
        */
        handleIncomingCallIntent(intent)
    }

    /**
     * An inner class so it can reach the adapter's state. ACTION_FCM_TOKEN passes the filter but
     * is ignored here, because only incoming and cancel actions are forwarded.
     */
    private inner class VoiceBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "ACTION_INCOMING_CALL" || action == "ACTION_CANCEL_CALL") {
                handleIncomingCallIntent(intent)
            }
        }
    }




    /**
     * Dispatches on the intent action: incoming shows the dialog, accept answers at once, and
     * cancel tears down the ringing, notification and invite.
     */
    private fun handleIncomingCallIntent(intent: Intent?) {
        /* Called with intent data
        * 1) on broadcast when already running
        * 2) normally when launched */

        if (intent?.action != null){
            // The caller's `from` must be decimal text. "12" becomes ClientLocationId(12), while
            // non-numeric text throws NumberFormatException before any ringing starts.
            if (intent.action == "ACTION_INCOMING_CALL") {
                val forwardedCallInvite: WhooCallInvite? = intent.getParcelableExtra("INCOMING_CALL_INVITE")
                this.callInvite = forwardedCallInvite
                if (forwardedCallInvite != null) {
                    val from_as_int = Integer.parseInt(forwardedCallInvite.from!!)
                    val from = ClientLocationId(from_as_int)
                    soundPoolManager.playRinging()
                    // The dialog listeners capture `from`, so Accept later reports this same
                    // location id.
                    alertDialog = this.createIncomingCallDialog(context, forwardedCallInvite,answerCallClickListener(from),cancelCallClickListener())
                    alertDialog!!.show()
                    // Stored so that answering or rejecting can cancel the matching notification.
                    intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0)
                        .also { activeCallNotificationId = it }
                }

            }else if (intent.action == "ACTION_ACCEPT") {
                // ACTION_ACCEPT is not in the receiver's filter, so it only arrives through
                // assignIntent.
                val forwardedCallInvite: WhooCallInvite? = intent.getParcelableExtra("INCOMING_CALL_INVITE")
                this.callInvite = forwardedCallInvite
                if (forwardedCallInvite != null) {
                    val from_as_int = Integer.parseInt(forwardedCallInvite.from!!)
                    val from = ClientLocationId(from_as_int)

                    // Answered from the notification: the in-app dialog stops ringing and closes.
                    soundPoolManager.stopRinging()
                    if (alertDialog != null && alertDialog!!.isShowing) {
                        alertDialog!!.dismiss()
                    }
                    // answer() notifies the listener and clears the notification. The Twilio
                    // invite itself is not accepted here.
                    this.answer(from)

                    this.setCallUI()
                }

            }
            else if (intent.action == "ACTION_CANCEL_CALL") {
                // Sent when the invite is cancelled. Ringing stops, the dialog closes, the
                // notification is cancelled and the invite is rejected, in that order.
                callInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE")
                if (callInvite != null) {
                    soundPoolManager.stopRinging()
                    if (alertDialog != null && alertDialog!!.isShowing) {
                        alertDialog!!.dismiss()
                    }

                    activeCallNotificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0)
                    notificationManager.cancel(activeCallNotificationId)

                    // On API 26 and above, the notification service is also stopped and its
                    // "callnotification" channel deleted, so whatever posts the next notification
                    // must create the channel again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.stopService(
                            Intent(
                                context,
                                IncomingCallNotificationServiceExtend::class.java
                            )
                        )
                        notificationManager.deleteNotificationChannel("callnotification")
                    }

                    callInvite!!.reject(context)
                }
                // Covers a cancel intent without an invite. When an invite was present, the dialog
                // was already dismissed above and isShowing is false here.
                if (alertDialog != null && alertDialog!!.isShowing){
                    soundPoolManager!!.stopRinging()
                    alertDialog!!.cancel()
                }
            }
        }
        else if (intent!!.action == "ACTION_FCM_TOKEN") {
            logger.info(TEMPORARY){"Received Constants.ACTION_FCM_TOKEN... what to do?"}
        }
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process.
     */
    private fun registerReceiver() {
        if (!isReceiverRegistered) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("ACTION_INCOMING_CALL")
            intentFilter.addAction("ACTION_CANCEL_CALL")
            intentFilter.addAction("ACTION_FCM_TOKEN")
            LocalBroadcastManager.getInstance(context).registerReceiver(
                voiceBroadcastReceiver, intentFilter)
            isReceiverRegistered = true
        }
    }

    /**
     * Unregisters the instance that is current now. assignIntent calls this before swapping
     * instances, so the old receiver is not left registered.
     */
    private fun unregisterReceiver() {
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(voiceBroadcastReceiver)
            isReceiverRegistered = false
        }
    }

    /**
     * The single incoming-call dialog. A second incoming intent replaces the reference without
     * dismissing the earlier dialog.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Created once and reused for every Voice.register call made by this adapter.
     */
    internal var registrationListener = registrationListener()
    internal var callListener = callListener()

    /**
     * Stops ringing, reports the answer for the captured `from`, then dismisses the dialog.
     */
    private fun answerCallClickListener(from:ClientLocationId): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
            soundPoolManager!!.stopRinging()
            answer(from)
            setCallUI()
            alertDialog!!.dismiss()
        }
    }

    /**
     * Rejects and cancels the notification only when an invite is held. The dialog is dismissed
     * either way.
     */
    private fun cancelCallClickListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
            soundPoolManager!!.stopRinging()
            if (callInvite != null) {
                callInvite!!.reject(context)
                notificationManager!!.cancel(activeCallNotificationId)
            }
            alertDialog!!.dismiss()
        }
    }

    /**
     * The entrance name is looked up in effectiveEntranceNames by the caller's ClientLocationId.
     * An id with no entry gives a null name in the message.
     */
    fun createIncomingCallDialog(context:Context, callInvite:WhooCallInvite, answerCallClickListener:DialogInterface.OnClickListener,cancelClickListener:DialogInterface.OnClickListener): AlertDialog {

        val from_as_int = Integer.parseInt(callInvite.from!!)
        val from = ClientLocationId(from_as_int)
        val entranceName: String? = LibConfig.libConfig!!.effectiveEntranceNames[from]

        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setIcon(R.mipmap.ic_whoo_round)
        alertDialogBuilder.setTitle("Incoming Call")
        alertDialogBuilder.setPositiveButton("Accept",answerCallClickListener)
        alertDialogBuilder.setNegativeButton("Reject", cancelClickListener)
        alertDialogBuilder.setMessage("Visitor at $entranceName")
        return alertDialogBuilder.create()
    }


    /**
     * The FCM token can be null when Firebase has not issued one yet. Then no registration happens
     * and nothing retries it.
     */
    private fun registerForCallInvites(accessToken: String) {
        val fcmToken = FirebaseInstanceId.getInstance().token
        if (fcmToken != null) {
            logger.info(ANDROID_CLIENT){"Registering with FCM"}
            Voice.register(accessToken, Voice.RegistrationChannel.FCM, fcmToken, registrationListener)
        }
    }

    /**
     * Uses the stored activeCallNotificationId, so it cancels the notification from the most
     * recent intent that carried one.
     */
    private  fun answer(from: ClientLocationId) {
        doorphone_v1_31__sendSignalToDoorphoneThatWeAnswered(from)
        notificationManager.cancel(activeCallNotificationId)
    }
    /**
     * As the log line says, answering is signalled by the listener starting a video call, and the
     * doorphone is then expected to end the voice call.
     */
    private fun doorphone_v1_31__sendSignalToDoorphoneThatWeAnswered(from: ClientLocationId) {
        logger.info(ANDROID_CLIENT){"sendSignalToDoorphoneThatWeAnswered the voice call by initiating the VideoCall.  Expecting doorphone to cancel the voiceCall."}

        this.listener.callDidConnect(from)
    }

    private fun resetUI() {
    }

    private fun setCallUI() {
    }

    /**
     * Does nothing when no call has connected. After ending a call the field is cleared, so a
     * second call to this is harmless.
     */
    internal fun disconnect() {
        if (call != null) {
            call!!.disconnect()
            call = null
        }
    }

    /*
     * Check permissions for microphone
     */
    private fun checkPermissionForMicrophone(): Boolean {
        // True only when RECORD_AUDIO is granted at this moment.
        val resultMic = ContextCompat.checkSelfPermission(
            context, Manifest.permission.RECORD_AUDIO
        )
        return resultMic == PackageManager.PERMISSION_GRANTED
    }

    /*
     * Request permissions for microphone
     */
    private fun requestPermissionForMicrophone() {
        // When a rationale should be shown, only a toast appears and no request is made, so the
        // permission stays missing until ensurePermissions runs again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                context,
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            Toast.makeText(
                context,
                "R.string.permissions_needed",
                Toast.LENGTH_LONG
            ).show()
        } else {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                MIC_PERMISSION_REQUEST_CODE
            )
        }
    }
}
