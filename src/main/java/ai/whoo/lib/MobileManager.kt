/*
 * Gives a mobile app one lazily created object that forwards video, voice and setup actions to the
 * adapters built by initialize. It also queues relabel and ring requests through a
 * VideoRoomRequester. initialize must run first, because until then every adapter field is null
 * and each forwarding method throws UninitializedPropertyAccessException. Calling initialize again
 * replaces all four helpers and the customer id.
 */
package ai.whoo.lib

import ai.whoo.lib.adapters.WhooSetupAdapterMobile
import ai.whoo.lib.adapters.WhooVideoAdapterMobile
import ai.whoo.lib.adapters.WhooVideoListener
import ai.whoo.lib.adapters.WhooVoiceAdapterMobile
import ai.whoo.lib.adapters.WhooVoiceListener
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.VideoRoomRequester
import ai.whoo.lib.logging.LibConfig

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout

class MobileManager private constructor() {

    companion object {
        /**
         * Created by the first getInstance call and reused by every later call.
         */
        private var instance: MobileManager? = null

        fun getInstance(): MobileManager {
            if (instance == null) {
                instance = MobileManager()
            }
            return instance!!
        }
    }

    private var videoAdapter: WhooVideoAdapterMobile? = null
    private var voiceAdapter: WhooVoiceAdapterMobile? = null
    private var setupAdapter: WhooSetupAdapterMobile? = null
    /**
     * Declared lateinit, so changeLabel and getCall throw UninitializedPropertyAccessException
     * before initialize, when they build their message and before their null checks run.
     */
    private lateinit var customerId: CustomerId
    private var videoRequester: VideoRoomRequester? = null

    fun initialize(
        context: Activity,
        customerId: CustomerId,
        videoListener: WhooVideoListener,
        voiceListener: WhooVoiceListener,
        config: LibConfig
    ) {
        this.customerId = customerId
        // The video and voice adapters get the customer id and their own listeners; the setup
        // adapter needs only the context.
        videoAdapter = WhooVideoAdapterMobile(context, customerId, videoListener)
        voiceAdapter = WhooVoiceAdapterMobile(context, customerId, voiceListener)
        setupAdapter = WhooSetupAdapterMobile(context)
        videoRequester = VideoRoomRequester(config)
    }

    fun connectVideo(clientLocationId: ClientLocationId) {
        // Every forwarding method pairs ?. with an elvis throw, so a null adapter raises
        // UninitializedPropertyAccessException instead of quietly doing nothing.
        videoAdapter?.connect(clientLocationId)
            ?: throw UninitializedPropertyAccessException("videoAdapter has not been initialized")
    }

    fun disconnectVideo() {
        videoAdapter?.disconnect()
            ?: throw UninitializedPropertyAccessException("videoAdapter has not been initialized")
    }

    fun unlockDoor() {
        videoAdapter?.unlockDoor()
            ?: throw UninitializedPropertyAccessException("videoAdapter has not been initialized")
    }

    fun muteVideo(on: Boolean) {
        videoAdapter?.mute(on)
            ?: throw UninitializedPropertyAccessException("videoAdapter has not been initialized")
    }

    val isMicOn: Boolean
        get() = videoAdapter?.isMicOn()
            ?: throw UninitializedPropertyAccessException("videoAdapter has not been initialized")

    fun toggleMic() {
        videoAdapter?.toggleMic()
            ?: throw UninitializedPropertyAccessException("videoAdapter has not been initialized")
    }

    fun assignView(view: FrameLayout) {
        videoAdapter?.assignView(view)
            ?: throw UninitializedPropertyAccessException("videoAdapter has not been initialized")
    }

    fun assignIntent(intent: Intent) {
        voiceAdapter?.assignIntent(intent)
            ?: throw UninitializedPropertyAccessException("voiceAdapter has not been initialized")
    }

    fun ensureVoicePermissions() {
        voiceAdapter?.ensurePermissions()
            ?: throw UninitializedPropertyAccessException("voiceAdapter has not been initialized")
    }

    fun destroyVoice() {
        voiceAdapter?.onDestroy()
            ?: throw UninitializedPropertyAccessException("voiceAdapter has not been initialized")
    }

    /**
     * completionHandler is passed straight to the setup adapter, which decides when it runs.
     */
    fun performPairingCall(code: String, completionHandler: (Error?, ClientLocationId?, String?) -> Unit) {
        setupAdapter?.performPairingCall(code, completionHandler)
            ?: throw UninitializedPropertyAccessException("setupAdapter has not been initialized")
    }

    fun disconnectSetup() {
        setupAdapter?.disconnect()
            ?: throw UninitializedPropertyAccessException("setupAdapter has not been initialized")
    }

    fun logSetupMessage(messageText: String) {
        setupAdapter?.logMessage(messageText)
            ?: throw UninitializedPropertyAccessException("setupAdapter has not been initialized")
    }

    fun extractClientLocationId(message: String): Int {
        return setupAdapter?.extractClientLocationId(message)
            ?: throw UninitializedPropertyAccessException("setupAdapter has not been initialized")
    }

    fun confirmPairing() {
        setupAdapter?.confirmPairing()
            ?: throw UninitializedPropertyAccessException("setupAdapter has not been initialized")
    }

    fun changeLabel(clientLocationId: ClientLocationId, label: String) {
        // Customer id 42 with label "Flat 3" gives "relabel_42 = Flat 3", which is queued for the
        // given location.
        val message = "relabel_${customerId.id} = $label"
        videoRequester?.queueVideoRoomRequest(clientLocationId, message)
            ?: throw UninitializedPropertyAccessException("setupAdapter has not been initialized")
    }

    fun getCall(clientLocationId: ClientLocationId) {
        // Interpolates customerId itself, so the text after "ring_" is CustomerId's string form
        // rather than its id field.
        val message = "ring_$customerId"
        videoRequester?.queueVideoRoomRequest(clientLocationId, message)
            ?: throw UninitializedPropertyAccessException("setupAdapter has not been initialized")
    }
}
