/*
 * Connects this Android Activity to a Twilio Video room through the library's mobile video
 * interface, sending local audio and a data track and showing one remote participant's video.
 * connect queues a room request, creates the local tracks, turns the speakerphone on, then gets a
 * token asynchronously and joins the room. From then on the room and participant listeners drive
 * the state: they track one remote participant, put its video into a VideoView inside the assigned
 * FrameLayout, and on disconnect or failure release the local tracks and turn the speaker off. The
 * room, tracks, participant and views are mutable fields shared by the public methods and these
 * callbacks.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.adapters.IVideoAdapterMobile
import ai.whoo.lib.adapters.WhooVideoListener
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.TokenProxy
import ai.whoo.lib.communication.VideoRoomRequester
import ai.whoo.lib.helpers.TVIRemoteParticipantDelegate
import ai.whoo.lib.helpers.TVIRoomDelegate
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger

import android.Manifest
import android.app.Activity
import android.content.Context.AUDIO_SERVICE
import android.content.pm.PackageManager
import android.media.AudioManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalDataTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoView

class TwilioVideoAdapterMobile(
    private val context: Activity,
    private val customerId: CustomerId,
    private val listener: WhooVideoListener
): IVideoAdapterMobile {
    /**
     * Set as soon as Video.connect returns, before the connection succeeds, and set back to null
     * in onDisconnected and onConnectFailure; disconnect() reads it.
     */
    var room: Room? = null
    var localAudioTrack: LocalAudioTrack? = null
    var localDataTrack: LocalDataTrack? = null
    /**
     * Only one remote participant is followed: the first one present on connect, or else the first
     * to join later.
     */
    var remoteParticipant: RemoteParticipant? = null

    /**
     * Used for the room request, the token request and the connect, so all three name the same
     * room; for example an id of 42 gives "room_42".
     */
    var roomName = "room_${customerId.id}"
    /**
     * A new renderer is made for each subscribed video track and set to null when that track is
     * unsubscribed or the participant is cleaned up.
     */
    var remoteView: VideoView? = null
    var view: FrameLayout? = null
    /**
     * Request code passed to requestPermissions for the camera and microphone request.
     */
    private val CAMERA_MIC_PERMISSION_REQUEST_CODE = 0x1


    /**
     * Device string sent with every token request.
     */
    private val intercomDevice = "whoo_android"

    //setup requester
    val tokenProxy: TokenProxy = TokenProxy(LibConfig.libConfig!!, "/api/Twilio")

    /**
     * Assigned in init, so it is always set before any method runs.
     */
    lateinit var videoRoomRequester: VideoRoomRequester

    /**
     * LibConfig.libConfig must be set before this adapter is built, or the !! here and in
     * tokenProxy throws.
     */
    init {
        videoRoomRequester = VideoRoomRequester(LibConfig.libConfig!!)
        logger.info(EventType.ANDROID_CLIENT) { "initializing TwilioVideoAdapter" }
    }

    private val roomListener = object : TVIRoomDelegate() {

        override fun onConnected(room: Room) {
            logMessage("Connected to room ${room.name} as ${room.localParticipant?.identity}")

            // Participants already in the room when we join raise no onParticipantConnected, so
            // the first of them is picked up here.
            if (room.remoteParticipants.size > 0) {
                remoteParticipant = room.remoteParticipants[0]
                remoteParticipant?.let {
                    it.setListener(participantListener)
                }
            }
        }

        // Clears the remote view while the participant is still known, then drops the room, frees
        // the local tracks and switches the speaker back off.
        override fun onDisconnected(room: Room, e: TwilioException?) {
            logMessage("Disconncted from room ${room.name}, error = $e")
            cleanupRemoteParticipant()
            this@TwilioVideoAdapterMobile.room = null
            releaseLocalTracks()
            speakerOff()
        }

        // No participant can be tracked yet, so only the room, tracks and speaker are reset.
        override fun onConnectFailure(room: Room, e: TwilioException) {
            logMessage("Failed to connect to room ${room.name} with error: $e")
            this@TwilioVideoAdapterMobile.room = null
            releaseLocalTracks()
            speakerOff()
        }

        override fun onParticipantConnected(room: Room, participant: RemoteParticipant) {
            // Later joiners do not replace the participant already tracked.
            if (remoteParticipant == null) {
                remoteParticipant = participant
                remoteParticipant?.let {
                    it.setListener(participantListener)
                }
            }
            logMessage("Participant ${participant.identity} connected with ${participant.remoteAudioTracks.size} audio and ${participant.remoteVideoTracks.size} video tracks and ${participant.remoteDataTracks.size} data tracks")
        }

        // Any participant leaving ends the call, even one that is not tracked: the local side
        // leaves the room, and the resulting onDisconnected does the rest of the cleanup.
        override fun onParticipantDisconnected(room: Room, participant: RemoteParticipant) {
            if (remoteParticipant == participant) {
                cleanupRemoteParticipant()
            }
            logMessage("Room ${room.name}, Participant ${participant.identity} disconnected")
            disconnect(room)
            listener.doorbellDidDisconnect()
        }
    }

    private val participantListener = object: TVIRemoteParticipantDelegate() {
        // Video from any participant other than the tracked one is ignored.
        override fun onVideoTrackSubscribed(participant: RemoteParticipant, publication: RemoteVideoTrackPublication, videoTrack: RemoteVideoTrack) {
            logMessage("Subscribed to ${publication.trackName} video track for Participant ${participant.identity}")
            if (remoteParticipant == participant) {
                setupRemoteVideoView()
                // remoteView was just assigned by setupRemoteVideoView, so it is not null here.
                videoTrack.addSink(remoteView!!)
            }
        }

        override fun onVideoTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, videoTrack: RemoteVideoTrack) {
            logger.info(EventType.ANDROID_CLIENT) {
                "onVideoTrackUnsubscribed: [RemoteParticipant: identity=${remoteParticipant.identity}], " +
                        "[RemoteVideoTrack: enabled=${videoTrack.isEnabled}, " +
                        "name=${videoTrack.name}]"
            }
            logMessage("Unsubscribed from ${remoteVideoTrackPublication.trackName} video track for Participant ${remoteParticipant.identity}")
            // The renderer is detached and the container emptied so that a later subscription
            // starts from an empty view.
            if(this@TwilioVideoAdapterMobile.remoteParticipant == remoteParticipant) {
                videoTrack.removeSink(remoteView!!)

                view?.run {
                    removeAllViews()
                }

                remoteView = null
            }
        }

        // A mismatch is only logged; nothing else changes.
        override fun onAudioTrackDisabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
            if (this@TwilioVideoAdapterMobile.remoteParticipant != remoteParticipant) {
                logger.error(EventType.ANDROID_CLIENT) {
                    "Something is really wrong... I got a disabledAudioTrack from the wrong participant" +
                            ": self.remoteParticipant = ${this@TwilioVideoAdapterMobile.remoteParticipant} " +
                            "!= remoteParticipant = $remoteParticipant"
                }
            }
        }

    }

    /**
     * If assignView has not been called, the renderer is still created but is added to no layout.
     */
    fun setupRemoteVideoView() {
        // Creating the video renderer view.
        remoteView = VideoView(context);
        view?.run {
            addView(remoteView)
        }
    }

    /**
     * Local tracks are created before the token request, so they exist when the callback builds
     * the connect options. If the token request fails, the error is only logged, and the speaker
     * and tracks stay as set here.
     */
    override fun connect(clientLocationId: ClientLocationId) {
        queueVideoRoomRequest(clientLocationId)
        prepareLocalMedia()
        speakerOn()
        tokenProxy.executeWithToken(roomName, clientLocationId, intercomDevice) { err, token ->
            if (err != null) {
                logger.error(EventType.ANDROID_CLIENT) { "error getting token $err"}
            } else {
                // Assumes the token is present whenever err is null.
                connect(token!!, roomName)
            }
        }
    }

    /**
     * Video.connect returns at once; whether the connection succeeds is reported later through
     * roomListener.
     */
    private fun connect(token: String, roomName: String) {
        this.logMessage("Attempting to connect to room $roomName")
            val connectOptions = ConnectOptions.Builder(token)
                .audioTracks(listOf(localAudioTrack))
                .dataTracks(listOf(localDataTrack))
                .roomName(roomName)
                .build()
            room = Video.connect(context, connectOptions, roomListener)
            logMessage("Attempting to connect to room $roomName")
    }

    /**
     * Logs and returns when no room is stored, for example after a failed connect.
     */
    override fun disconnect() {
        val room = this.room
        if (room == null) {
            logger.error(EventType.ANDROID_CLIENT) { "trying to disconnect with no room" }
            return
        }
        disconnect(room)
    }

    /**
     * Only asks the room to disconnect; the state is reset in roomListener.onDisconnected.
     */
    private fun disconnect(room: Room) {
        logMessage("Attempting to disconnect from room ${room.name}")
        room.disconnect()
    }



    override fun unlockDoor() {
        // Sends the fixed text over the data track, and does nothing when no data track exists, as
        // before connect or after release.
        localDataTrack?.send("Unlock door.")
    }

    /**
     * mute(true) disables the audio track and mute(false) enables it again; with no track it does
     * nothing.
     */
    override fun mute(on: Boolean) {
        localAudioTrack?.enable(!on)
    }

    override fun toggleMic() {
    }

    /**
     * Reports false both when no audio track exists and when it is disabled.
     */
    override fun isMicOn(): Boolean {
        return if (localAudioTrack != null) {
            localAudioTrack?.isEnabled ?: false
        } else {
            false
        }
    }

    /**
     * Container that the remote renderer is added to; call it before remote video arrives.
     */
    override fun assignView(view: FrameLayout) {
        this.view = view
    }

    /**
     * The speaker setting is system-wide through AudioManager, so speakerOff must run on every
     * disconnect path.
     */
    private fun speakerOn() {
        val audioManager = context.getSystemService(AUDIO_SERVICE) as AudioManager
        // Use speaker
        audioManager.isSpeakerphoneOn = true
    }

    private fun speakerOff() {
        val audioManager = context.getSystemService(AUDIO_SERVICE) as AudioManager
        // Stop using speaker
        audioManager.isSpeakerphoneOn = false
    }

    /**
     * The permission request is asynchronous and returns at once, so a grant given in the dialog
     * is not seen by the track creation that follows.
     */
    fun prepareLocalMedia() {
        if (!checkPermissionForCameraAndMicrophone()) {
            requestPermissionForCameraAndMicrophone();
        }
        // Without the microphone permission held at this point, no audio track is created.
        createAudioAndVideoTracks();
    }

    private fun checkPermissionForCameraAndMicrophone(): Boolean {
        val resultCamera = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        );
        val resultMic = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        );
        return resultCamera == PackageManager.PERMISSION_GRANTED &&
                resultMic == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When a rationale should be shown, only a toast appears and no permission request is made, so
     * the user must trigger connect again.
     */
    private fun requestPermissionForCameraAndMicrophone() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                context,
                Manifest.permission.CAMERA
            ) ||
            ActivityCompat.shouldShowRequestPermissionRationale(
                context,
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            Toast.makeText(
                context,
                "R.string.permissions_needed",
                Toast.LENGTH_LONG
            ).show();
        } else {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                ),
                CAMERA_MIC_PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * The data track is always created, and the audio track is created enabled only when the
     * microphone permission is held.
     */
    private fun createAudioAndVideoTracks() {
        // Tracks of an earlier connect are given back first
        releaseLocalTracks()

        // Share your microphone, once its permission is granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            localAudioTrack = LocalAudioTrack.create(context, true)


        // Share your data (text-based messages)
        localDataTrack = LocalDataTrack.create(context)
    }

    /**
     * Each track is set to null after release, so a second call does nothing.
     */
    private fun releaseLocalTracks() {
        localAudioTrack?.release()
        localAudioTrack = null
        localDataTrack?.release()
        localDataTrack = null
    }

    /**
     * Detaches the renderer from the first remote video track, if it is subscribed, and empties
     * the container; the participant is cleared in every case.
     */
    fun cleanupRemoteParticipant() {
        if (remoteParticipant != null) {
            if (remoteParticipant!!.videoTracks.size > 0) {
                val remoteVideoTrack =
                    remoteParticipant?.remoteVideoTracks?.get(0)!!.remoteVideoTrack
                remoteVideoTrack?.run {
                    remoteVideoTrack.removeSink(remoteView!!)
                }
                view?.run {
                    removeAllViews()
                }
                remoteView = null
            }
        }
        remoteParticipant = null
    }

    /**
     * Every message is logged at info level under ANDROID_CLIENT.
     */
    fun logMessage(messageText: String) {
        logger.info(EventType.ANDROID_CLIENT) { messageText }
    }


    /**
     * Queues the request for the given location under this adapter's room name.
     */
    fun queueVideoRoomRequest(to: ClientLocationId) {
        videoRoomRequester.queueVideoRoomRequest(to, roomName)
    }
}
