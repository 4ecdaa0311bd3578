/*
 * Opens, tracks and tears down video calls, with one room per contact, and turns remote data
 * messages into pairing and door-open events. The public connect stores the contact and its
 * callback under the room name, activates audio and asks tokenProxy for a token; once the token
 * arrives, a room is opened with the shared local audio, data and video tracks. roomListener runs
 * the stored callback when that room connects. Rooms live in `rooms`, and their matching users
 * live in activeUsers. Each disconnect removes a room and its user, and removing the last room
 * releases the tracks and audio routing and hands the camera back to localCameraManager. That
 * manager must be set before any connect that finds no video track.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.IDoorbellVideoListener
import ai.whoo.lib.TimeoutManager
import ai.whoo.lib.adapters.IMeetingId
import ai.whoo.lib.adapters.IVideoAdapter
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.TokenProxy
import ai.whoo.lib.communication.VideoRoomRequestReceiver
import ai.whoo.lib.constants.CallStatus
import ai.whoo.lib.extensions.dispatch_now
import ai.whoo.lib.hardware.IHardWare
import ai.whoo.lib.helpers.ILocalCameraManager
import ai.whoo.lib.logging.EmulatedException
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import ai.whoo.lib.model.Contact
import ai.whoo.lib.model.User
import ai.whoo.lib.model.UsersProvider

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalDataTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video

import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps all call state in memory: the rooms, the pending callbacks, the local tracks, the tracked
 * remote participant and the pairing user. The video library's listeners change this same state
 * alongside the public methods.
 */
class TwilioVideoAdapter (
    private val context: Activity,
    private val hw: IHardWare,
    private val tokenProxy: TokenProxy,
    private val usersProvider: UsersProvider
) : IVideoAdapter {
    /**
     * Dereferenced with !! whenever connect finds no video track, whenever a token-stage connect
     * throws, and whenever the last room is released. It is told to stop local camera use before
     * tracks are built and to start it again once they are released.
     */
    private var localCameraManager: ILocalCameraManager? = null

    fun setLocalCameraManager(localCameraManager: ILocalCameraManager) {
        this.localCameraManager = localCameraManager
    }

    /**
     * Read from usersProvider on every access, so each lookup by room name sees the current user
     * list rather than a snapshot.
     */
    val apartments: Collection<User> get() {
        return usersProvider.getUsers()
    }

    /**
     * Receives the connect, disconnect, pair and door-open events. Every call goes through ?., so
     * while this is unset those events are dropped.
     */
    private var listener : IDoorbellVideoListener? = null
    override fun setListener(listener: IDoorbellVideoListener) {
        this.listener = listener
    }

    override fun sendMessage(msg: String) {
        TODO("Not yet implemented")
    }

    override fun setCallStatusReporter(callStatusReporter: (status: CallStatus) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun setContext(context: Context) {
        TODO("Not yet implemented")
    }

    override fun attachPstnClient(phoneNumber: String) {
        TODO("Not yet implemented")
    }

    override fun initialize() {
        TODO("Not yet implemented")
    }

    /**
     * Counts every held room, including rooms still connecting and rooms already disconnected but
     * not yet pruned. Despite the nullable type, it never returns null.
     */
    override fun isConnected(): Boolean? = rooms.any()
    /**
     * Before matching by name, it removes rooms whose state is DISCONNECTED through the full
     * disconnect path, which may release local media if none remain. Example: with A disconnected
     * and B connecting, asking about B's contact first disconnects A, then returns true.
     */
    fun isConnectedTo(contact: Contact): Boolean {
        // Drop rooms that have already disconnected before checking.
        rooms.filter { (it.room.state == Room.State.DISCONNECTED) }.forEach {
            disconnect (it)
        }

        return rooms.firstOrNull { it.getName() == contact.roomName } != null
    }

    /**
     * Sent as the device argument with every token request.
     */
    val intercomDevice = "r29"

    private val LOCAL_AUDIO_TRACK_NAME = "mic"
    /**
     * Name given to the local camera track that the hardware's track creator builds.
     */
    private val LOCAL_VIDEO_TRACK_NAME = "camera"
    /*
     * Helper class to direct audio routing from the device.
     */
    private val audioSwitch: AudioSwitch by lazy {
        // Built on first use from the activity. The list order sets routing preference: a
        // Bluetooth headset beats a wired one, which beats the speakerphone, which beats the
        // earpiece.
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

    // Users whose rooms are currently connected.
    private val activeUsers = mutableListOf<User>()
    /*
     * Pending contacts and completion callbacks, keyed by room name, used once the room connects.
     */
    private val contacts = mutableMapOf<String, Contact>()
    /**
     * Both this map and contacts are filled by the public connect and emptied by onConnected, so
     * each stored callback runs at most once. A second connect for the same room name before
     * onConnected replaces the earlier callback.
     */
    private val callBacks = mutableMapOf<String, (Contact?)->Unit>()

    /*
     * Active Twilio Video rooms.
     */
    public var rooms: MutableList<MeetingRoom> = CopyOnWriteArrayList()

    init {
        logger.info(EventType.INTERCOM) { "TwilioVideoAdapter created" }
    }

    /**
     * Built with this adapter. Each new room gets a timer of maxCallDuration, and disconnect
     * cancels the timer for its room.
     */
    private val timeoutManager: TimeoutManager = TimeoutManager(this)

    /**
     * If either permission is missing, this only requests permissions on the UI thread and builds
     * no tracks, so the tracks stay null for the connect that called it. With both permissions it
     * starts audio routing, ignoring device-change events, and builds the tracks.
     */
    fun prepareLocalMedia() {
        /*
         * Check camera and microphone permissions.
         */
        if (!checkPermissionForCameraAndMicrophone()) {
            context.runOnUiThread { requestPermissionForCameraAndMicrophone() }
        } else {
            audioSwitch.start { _, _ -> }
            createAudioAndVideoTracks()
        }
    }

    /**
     * Returns true only when both camera and record-audio permissions are granted.
     */
    private fun checkPermissionForCameraAndMicrophone(): Boolean {
        val resultCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        val resultMic = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        return resultCamera == PackageManager.PERMISSION_GRANTED &&
                resultMic == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Identifies this request in the activity's permission-result callback.
     */
    private val CAMERA_MIC_PERMISSION_REQUEST_CODE = 1
    /**
     * If a rationale should be shown for either permission, only a toast appears and no request is
     * made. Otherwise both permissions are requested together, and the answer arrives later in the
     * activity.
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
            ).show()
        } else {
            ActivityCompat.requestPermissions(
                context, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                ),
                CAMERA_MIC_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Fills the audio track (enabled), then the data track, then the video track. Any failure is
     * logged on two channels and triggers restartDoorphoneApp. Tracks built before the failure
     * stay set, and the video track stays null.
     */
    private fun createAudioAndVideoTracks() {
        try {
            // Share your microphone
            localAudioTrack = LocalAudioTrack.create(context, true)

            localDataTrack = LocalDataTrack.create(context)

            // Share your camera
            val compat = CameraCapturerCompat(context, hw.cameraCapturerCompatSource())

            // Testing hook that can throw here to exercise the catch path. If libConfig is unset,
            // the !! throw is caught the same way.
            LibConfig.libConfig!!.throwExceptionWhenTesting(EmulatedException.CREATE_AUDIO_AND_VIDEO_TRACKS)

            // The hardware supplies both the capturer source and the track creator, so which
            // camera is used is decided outside this class.
            localVideoTrack = hw.getVideoTrackCreator()
                .createLocalVideoTrack(
                    context,
                    compat,
                    LOCAL_VIDEO_TRACK_NAME
                )
        } catch (throwable: Throwable) {
            logger.error(EventType.INTERCOM, throwable)
            logger.error(EventType.CAMERA) { tracksFailureLog (throwable) }
            VideoRoomRequestReceiver.restartDoorphoneApp()
        }
    }

    /**
     * Non-null only between createAudioAndVideoTracks and releaseLocalMedia. Connect treats a null
     * video track as the signal that local media must be prepared again.
     */
    var localVideoTrack: LocalVideoTrack? = null
    var localAudioTrack: LocalAudioTrack? = null
    var localDataTrack: LocalDataTrack? = null

    /**
     * The single participant whose events are followed. It is set from the first participant on
     * connect or join, and cleared when that participant leaves or any room is disconnected.
     */
    var remoteParticipant: RemoteParticipant? = null

    // Releases audio routing and forgets the current remote participant.
    fun cleanupRemoteParticipant() {
        // Deactivates routing without stopping the switch; only releaseLocalMedia stops it. This
        // runs on every disconnect, whether or not other rooms remain.
        audioSwitch.deactivate()
        remoteParticipant = null

    }

    private val cameraListener = CameraListener()

    /**
     * Set on every participant join to the user whose room name matches, or null if none matches.
     * It is cleared when that user's room is disconnected.
     */
    private var pairingUser:User? = null
    override fun isPairing(): Boolean = pairingUser != null
    fun confirmPairing(apartment: User) {
        // Broadcasts the configured client location id over the shared data track, so every room
        // publishing it receives the message. Nothing is sent while the track is null.
        localDataTrack?.send("paired with clientLocationId=[${LibConfig.libConfig!!.clientLocationId}]")
    }
    fun connectUnpairedApartment (user: User) {
        // Calls the private connect directly, so no contact or callback is stored and onConnected
        // logs the callback as not placed.
        connect (user.contact, LibConfig.libConfig!!.clientLocationId_TEMPORARY_hardCodedToWhooAppID)
    }
    /**
     * The contact and callback are recorded first so that onConnected can find them whichever
     * branch follows. With no room by that name, a new connection starts. With the room CONNECTED,
     * the callback runs now on placeCall_thread. With the room still connecting, nothing more
     * happens here and onConnected runs the callback later.
     */
    override fun connect(
        contact: Contact,
        clientLocationId: ClientLocationId,
        onCompletion: (Contact?) -> Unit
    ) {
        contacts.put(contact.roomName, contact)
        callBacks.put(contact.roomName, onCompletion)

        if (!isConnectedTo(contact)) {
            connect(contact, clientLocationId)
        } else {
            logger.info(EventType.INTERCOM) { alreadyConnectedLog (contact) }
            // A room that is still connecting runs the callback from onConnected.
            if (rooms.any { it.getName() == contact.roomName && it.room.state == Room.State.CONNECTED }) {
                dispatch_now("placeCall_thread") { onCompletion(contact) }
            }
        }
    }
    /**
     * Prepares media when no video track exists, activates audio routing, then requests a token
     * asynchronously. The room is opened only inside the token callback.
     */
    private fun connect (contact:Contact, clientLocationId: ClientLocationId) {
        if (localVideoTrack == null) {
            // The camera is taken from localCameraManager before tracks are built;
            // releaseLocalMedia hands it back.
            localCameraManager!!.stopLocalCameraUse()
            prepareLocalMedia()
        }
        try {
            logger.info(EventType.TEMPORARY) {connectingLog(contact)}
            // A failure here, real or injected for testing, is logged and leads to
            // restartDoorphoneApp.
            audioSwitch.activate()
            LibConfig.libConfig!!.throwExceptionWhenTesting(EmulatedException.AUDIO_SWITCH_ACTIVATE)
        } catch (throwable:Throwable) {
            logger.error(EventType.INTERCOM, throwable)
            logger.error(EventType.CAMERA) { audioSwitchFailureLog (throwable) }
            VideoRoomRequestReceiver.restartDoorphoneApp()
        }
        // The callback receives either an exception or a token, and the token is assumed non-null
        // whenever no exception is given.
        tokenProxy.executeWithToken(contact.roomName, clientLocationId, intercomDevice) { exception, token ->
            if (exception != null) {
                logger.error (EventType.INTERCOM) {connectionErrorLog(exception)}
                // With no other room, what this connect took is given back as the last disconnect does.
                if (rooms.isEmpty()) releaseLocalMedia()
            }
            else try {
                // A throw from token!! or from building the connect options lands in the catch
                // below. That catch hands camera use back but leaves the tracks and audio routing
                // in place.
                connect(token!!, contact)
            } catch (e:Exception) {
                logger.error (EventType.INTERCOM, e)
                localCameraManager!!.startLocalCameraUse()
            }
        }
    }
    /**
     * Builds the options from the three shared local tracks, the room name and the codecs from
     * settings, then opens the room with roomListener. The room is registered only if no held
     * entry already wraps the same Room.
     */
    private fun connect (token:String, contact:Contact) {
        logMessage("Attempting to connect to room ${contact.roomName}")

        val connectOptions = ConnectOptions.Builder(token)
            .audioTracks(listOf(localAudioTrack))
            .dataTracks(listOf(localDataTrack))
            .videoTracks(listOf(localVideoTrack))
            .roomName(contact.roomName)
            .preferVideoCodecs(settings.getVideoCodecs())
            .build()
        /*
        * Connect to the Twilio Video room
        */
        try {
            val room = Video.connect (context, connectOptions, roomListener)
            val meetingRoom = MeetingRoom(room)
            // Armed right after Video.connect returns, before the room has connected, using the
            // configured maxCallDuration.
            timeoutManager.disconnectAfter(meetingRoom, LibConfig.libConfig!!.maxCallDuration)
            // Duplicates are judged by Room, so connecting twice to the same Room object keeps one
            // entry and one active user.
            rooms.none { it.room == meetingRoom.room }.let{
                if (it) {
                    rooms.add(meetingRoom)
                    // Finds the user by room name. A room with no matching user is still held, but
                    // no doors open for it.
                    val _user = apartments.firstOrNull {room.name == it.roomName}
                    _user?.let{activeUsers.add(it)}
                }
            }
        } catch (e:Exception) {
            // Failures from Video.connect are only logged: no room is added and local media is not
            // released here.
            logger.error(EventType.TWILIO) { connectRoomFailureLog (e) }
        }

        logMessage( "Connecting to room ${contact.roomName}")
    }
    /**
     * Disconnects each contact in order; contacts with no held room are skipped.
     */
    fun disconnect (contactsToCancel:List<Contact>) {
        contactsToCancel.forEach {
            disconnect(it)
        }
    }
    /**
     * Looks the room up by name and returns quietly when none matches, so calling this twice is
     * harmless.
     */
    override fun disconnect(contact: Contact) {
        val meetingRoom = rooms.firstOrNull {contact.roomName == it.getName()} ?: return
        logger.info(EventType.TEMPORARY) {disconnectingLog (meetingRoom)}
        disconnect(meetingRoom)
        logger.info(EventType.TEMPORARY) {disconnectedLog (meetingRoom)}
    }

    /**
     * Steps run in this order: cancel the timeout, notify the listener, disconnect the Room, clear
     * the participant, drop every entry wrapping the same Room, then remove the matching user. The
     * cast throws for any IMeetingId that is not a MeetingRoom.
     */
    override fun disconnect(meeting: IMeetingId) {
        val meetingRoom = meeting as MeetingRoom
        val room = meetingRoom.room
        timeoutManager.cancelTimeout(meetingRoom)
        listener?.whooDidDisconnect()
        logMessage( "Disconnecting from room ${room.name}")
        room.disconnect()

        cleanupRemoteParticipant()
        logMessage( "Disconnected from room ${room.name}")
        // Entries match by the wrapped Room, so the fresh MeetingRoom that the listeners pass
        // still removes the stored entry.
        fun matchesRoom (t:MeetingRoom, r:Room) = (t.room == r)
        rooms.removeAll ({matchesRoom (it, room)})

        // remove the user from the activeUsers collection
        val _user = apartments.firstOrNull {room.name == it.roomName}
        _user?.let{activeUsers.remove(_user)}
        // Pairing ends only when the closed room belongs to the pairing user; closing any other
        // room leaves it set.
        if (_user != null && pairingUser != null && _user.roomName == pairingUser!!.roomName) pairingUser = null
        // All rooms publish the same local tracks, so they are released only when the last room
        // goes.
        if (rooms.isEmpty()) {
            logger.info(EventType.TEMPORARY) {roomsEmptyLog (room)}
            releaseLocalMedia()
        }
    }

    /** Gives back the audio, camera and tracks that connect took, once no room is left. */
    private fun releaseLocalMedia() {
        // Capture stops before the video track is released, and the camera is handed back last.
        // The fields are nulled so the next connect rebuilds them through prepareLocalMedia.
        audioSwitch.stop()
        localVideoTrack?.apply {
            videoCapturer?.stopCapture()
            release()
        }
        localVideoTrack = null
        localAudioTrack?.release()
        localAudioTrack = null
        localDataTrack?.release()
        localDataTrack = null
        localCameraManager!!.startLocalCameraUse()
    }
    /**
     * Toggles the one shared audio track, so muting affects every room at once. With no track,
     * this does nothing.
     */
    override fun mute(mute: Boolean) {
        localAudioTrack?.apply{
            enable(!mute)
        }
    }

     fun logMessage (messageText:String) {
        logger.info(EventType.INTERCOM) { messageLog (messageText)}
     }

    /**
     * These room callbacks change the same rooms, maps and participant fields as the public
     * methods.
     */
    private val roomListener = object:Room.Listener {
        override fun onConnected(room:Room) {
            logMessage("Connected to room ${room.name} as ${room.localParticipant?.identity}")

            // Applied with the hardware each time a room connects, and again each time a
            // participant joins.
            TwilioVoiceAdapter.bugFixForHypersensitiveMicrophone(hw)

            // Run the pending completion callback for this room, if both the contact and the callback are known.
            if (room.name != "loopback") {
                // Both entries are removed whether or not the pair is complete, so a later
                // onConnected for this name finds nothing.
                val contact = contacts.remove(room.name)
                val callBack = callBacks.remove(room.name)
                if (contact != null && callBack != null) dispatch_now("placeCall_thread") { callBack(contact) }
                else {
                    logger.info(EventType.INTERCOM) { notPlacedLog (room) }
                }
            }

            // Only the first participant already present is tracked and reported. An empty room
            // waits for onParticipantConnected instead.
            if (room.remoteParticipants.size > 0) {
                remoteParticipant = room.remoteParticipants[0]
                remoteParticipant?.setListener(participantListener)
                listener?.whooDidConnect(room.name)
            }
        }

        override fun onReconnected(room:Room) {
        }

        // Clears only the participant. The room stays in rooms until isConnectedTo prunes it or
        // disconnect is called.
        override fun onDisconnected(room:Room, e:TwilioException?) {
            logMessage("Disconncted from room ${room.name}, error = $e")
            cleanupRemoteParticipant()
        }

        // A failed room goes through the full disconnect path with a new wrapper, so the listener
        // hears whooDidDisconnect and the last failure releases local media.
        override fun onConnectFailure(room:Room, e:TwilioException) {
            logMessage("Failed to connect to room ${room.name} with error: $e")
            audioSwitch.deactivate()
            disconnect(MeetingRoom(room))
        }

        override fun onReconnecting(room:Room, twilioException:TwilioException) {

        }

        // Only the first participant is kept and given a listener; later joiners are logged but
        // their track events go unheard. pairingUser is overwritten on every join.
        override fun onParticipantConnected(room:Room, participant:RemoteParticipant) {
            if (remoteParticipant == null) {
                remoteParticipant = participant
                remoteParticipant?.setListener(participantListener)
            }
            logMessage(
                "Participant ${participant.identity} " +
                        "connected with ${participant.remoteAudioTracks.size} " +
                        "audio and ${participant.remoteVideoTracks.size} " +
                        "video tracks and ${participant.remoteDataTracks.size} data tracks")

            TwilioVoiceAdapter.bugFixForHypersensitiveMicrophone(hw)

            pairingUser = apartments.firstOrNull {room.name == it.roomName}
            listener?.whooDidConnect(room.name)
        }

        // Any participant leaving ends the whole room, even if others remain in it.
        override fun onParticipantDisconnected(room:Room, participant:RemoteParticipant) {
            /*
             * Clean up the remote participant if it is the one that left
             */
            if (remoteParticipant == participant) {
                cleanupRemoteParticipant()
            }
            logMessage("Room ${room.name}, Participant ${participant.identity} disconnected")
            disconnect(MeetingRoom(room))
        }

        override fun onRecordingStarted(room:Room) {
            logger.debug(EventType.INTERCOM) { recordingStartedLog () }
        }

        override fun onRecordingStopped(room:Room) {
            logger.debug(EventType.INTERCOM) { recordingStoppedLog () }
        }
    }

    /**
     * Mostly logs publication and subscription changes. Its only actions are attaching
     * dataTrackListener to subscribed data tracks and reporting an audio disablement from a
     * participant other than the tracked one.
     */
    private val participantListener = object:RemoteParticipant.Listener {
        override fun onAudioTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            logger.info(EventType.INTERCOM) {
                "Participant ${remoteParticipant.identity} published audio track ${remoteAudioTrackPublication.trackName}"
            }
        }

        override fun onAudioTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            logger.info(EventType.INTERCOM) {
                "Participant ${remoteParticipant.identity} unpublished audio track ${remoteAudioTrackPublication.trackName}"
            }
        }

        override fun onDataTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication
        ) {
            logger.info(EventType.INTERCOM) {
                "Participant ${remoteParticipant.identity} published data track ${remoteDataTrackPublication.trackName}"
            }
        }

        override fun onDataTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication
        ) {
            logger.info(EventType.INTERCOM) {
                "Participant ${remoteParticipant.identity} unpublished data track ${remoteDataTrackPublication.trackName}"
            }
        }

        override fun onVideoTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            logger.info(EventType.INTERCOM) {
                "Participant ${remoteParticipant.identity} published video track ${remoteVideoTrackPublication.trackName}"
            }
        }

        override fun onVideoTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            logger.info(EventType.INTERCOM) {
                "Participant ${remoteParticipant.identity} unpublished video track ${remoteVideoTrackPublication.trackName}"
            }
        }

        override fun onAudioTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            logger.info(EventType.INTERCOM) {
                "Subscribed to audio track ${remoteAudioTrack.name} of participant ${remoteParticipant.identity}"
            }
        }

        override fun onAudioTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            logger.info(EventType.INTERCOM) {
                "Unsubscribed from audio track ${remoteAudioTrack.name} of participant ${remoteParticipant.identity}"
            }
        }

        override fun onAudioTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            twilioException: TwilioException
        ) {
            logger.info(EventType.INTERCOM) {
                "Audio track ${remoteAudioTrackPublication.trackName} subscription failed for participant " +
                        "${remoteParticipant.identity}: ${twilioException.message}"
            }
        }

        override fun onDataTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {
            logger.info(EventType.INTERCOM) {
                "Subscribed to data track ${remoteDataTrack.name} of participant ${remoteParticipant.identity}"
            }
            // This attachment is what lets remote messages reach pairing and door opening.
            remoteDataTrack.setListener(dataTrackListener)
        }

        override fun onDataTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {
            logger.info(EventType.INTERCOM) {
                "Unsubscribed from data track ${remoteDataTrack.name} of participant ${remoteParticipant.identity}"
            }
        }

        override fun onDataTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            twilioException: TwilioException
        ) {
            logger.info(EventType.INTERCOM) {
                "Data track ${remoteDataTrackPublication.trackName} subscription failed for participant " +
                        "${remoteParticipant.identity}: ${twilioException.message}"
            }
        }

        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            logger.info(EventType.INTERCOM) {
                "Subscribed to video track ${remoteVideoTrack.name} of participant ${remoteParticipant.identity}"
            }
        }

        override fun onVideoTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            logger.info(EventType.INTERCOM) {
                "Unsubscribed from video track ${remoteVideoTrack.name} of participant ${remoteParticipant.identity}"
            }
            logMessage("Unsubscribed from ${remoteVideoTrackPublication.trackName} video track for Participant " +
                    "${remoteParticipant.identity}")
        }

        override fun onVideoTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            twilioException: TwilioException
        ) {
            logger.info(EventType.INTERCOM) {
                "Video track ${remoteVideoTrackPublication.trackName} subscription failed for participant " +
                        "${remoteParticipant.identity}: ${twilioException.message}"
            }
        }

        override fun onAudioTrackEnabled(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            logger.info(EventType.INTERCOM) {
                "Participant ${remoteParticipant.identity} enabled audio track ${remoteAudioTrackPublication.trackName}"
            }
        }

        override fun onAudioTrackDisabled(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            logger.info(EventType.INTERCOM) {
                "Participant ${remoteParticipant.identity} disabled audio track ${remoteAudioTrackPublication.trackName}"
            }
            // Report when the track belongs to someone other than the tracked remote participant.
            if (this@TwilioVideoAdapter.remoteParticipant != remoteParticipant) {
                // Copied to a local so the lazily built log message shows the participant as it is
                // at this moment.
                val currentParticipant = this@TwilioVideoAdapter.remoteParticipant
                logger.error(EventType.INTERCOM) {
                    "Audio track disabled by ${remoteParticipant.identity}, " +
                            "but the current remote participant is ${currentParticipant?.identity}"
                }
            }
        }

        override fun onVideoTrackDisabled(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
        }

        override fun onVideoTrackEnabled(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
        }
    }

    /**
     * One instance serves every subscribed data track in every room, so a message from any room
     * acts on all active users.
     */
    private val dataTrackListener = object:RemoteDataTrack.Listener {
        override fun onMessage(remoteDataTrack: RemoteDataTrack, message: String) {
            logger.info(EventType.INTERCOM) { "Data track message received: $message" }
            // "pair" messages complete pairing; any other message opens the doors of the active users.
            if (message.startsWith("pair")) {
                // Reported only while pairingUser is set. The name given is the pairing user's
                // room, which may differ from the room that sent the message.
                pairingUser?.roomName?.let { roomName ->
                    listener?.whooDidPair(roomName)
                }
            } else {
                // Example: with two active users, one having a door and one without, a single
                // whooDidOpenDoor call is made, labelled with that user's customerId.
                for (user in activeUsers) {
                    user.door?.let { door ->
                        listener?.whooDidOpenDoor(door, "Remote Access: ${user.customerId}")
                    }
                }
            }
        }

        // Binary messages are ignored.
        override fun onMessage(remoteDataTrack: RemoteDataTrack, messageBuffer: ByteBuffer) {
        }
    }

    /**
     * Each helper builds a message object and invokes it to produce the text. They are called only
     * inside the logger lambdas, so the work happens only if the logger runs them.
     */
    private fun tracksFailureLog(throwable: Throwable) = TrackCreationErrorMessage(throwable)()
    private fun alreadyConnectedLog(contact: Contact) = ContactAlreadyConnectedMessage(contact)()
    private fun connectingLog(contact: Contact) = ActivatingAudioMessage(contact)()
    private fun audioSwitchFailureLog(throwable: Throwable) = ActivateErrorMessage(throwable)()
    private fun connectionErrorLog(e: Exception) = TokenErrorMessage(e)()
    private fun connectRoomFailureLog(e: Exception) = VideoConnectErrorMessage(e)()
    private fun disconnectingLog(room: MeetingRoom) = RaceCondition1Message(room)()
    private fun disconnectedLog(room: MeetingRoom) = RaceCondition2Message(room)()
    private fun roomsEmptyLog(room: Room) = AudioSwitchStopMessage(room)()
    private fun messageLog(messageText: String) = LogTextMessage(messageText)()
    private fun notPlacedLog(room: Room) = "callback not placed for room ${room.name}"
    private fun recordingStartedLog() = "onRecordingStarted"
    private fun recordingStoppedLog() = "onRecordingStopped"
}
