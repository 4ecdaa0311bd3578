/*
 * Joins the same "loopback" Twilio Video room twice, once for the loop device and once for the
 * back device, fetching a token through TokenProxy for each join and publishing the local audio
 * track. connect() starts both joins. Each private connect creates the audio track if there is
 * none, requests a token, then calls Video.connect with the shared roomListener. The listener
 * tracks the first remote participant and clears state on failure or disconnect. A participant
 * leaving makes the listener disconnect the room, which also releases and drops the audio track.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.TokenProxy
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import ai.whoo.lib.model.UsersProvider

import android.app.Activity

import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video

class TwilioLoopbackVideoAdapter(
    private val context: Activity,
    private val tokenProxy: TokenProxy,
    private val usersProvider: UsersProvider
) {
    /**
     * Created lazily by connect, disabled right after each Video.connect call, and released and
     * nulled by disconnect(room).
     */
    var localAudioTrack: LocalAudioTrack? = null

    val loopDevice = "loop"
    val backDevice = "back"

    /**
     * Each connect(token, roomName) overwrites this, so it holds whichever connection was started
     * last, and disconnect() reaches only that one.
     */
    var room: Room? = null
    var remoteParticipant: RemoteParticipant? = null

    init {
        logger.info(EventType.INTERCOM) { "initializing TwilioLoopbackVideoAdapter" }
    }

    private val roomListener = object : Room.Listener {
        override fun onConnected(room: Room) {
            logMessage(
                "Connected to room ${room.name} as ${room.localParticipant?.identity}"
            )
            // Picks the first participant already present when the connection completes, if any.
            if (room.remoteParticipants.size > 0) {
                remoteParticipant = room.remoteParticipants[0]
            }
        }

        override fun onConnectFailure(room: Room, e: TwilioException) {
            logMessage(
                "Failed to connect to room ${room.name} with error: $e"
            )
            // With the field cleared, disconnect() does nothing until the next connect.
            this@TwilioLoopbackVideoAdapter.room = null

        }

        override fun onParticipantConnected(
            room: Room,
            participant: RemoteParticipant
        ) {
            // Keeps the first participant seen; later arrivals do not replace it.
            if (remoteParticipant == null) {
                remoteParticipant = participant
            }
            logMessage(
                "Participant ${participant.identity} connected with ${participant.remoteAudioTracks.size} audio and ${participant.remoteVideoTracks.size} video tracks and ${participant.remoteDataTracks.size} data tracks"
            )
        }

        override fun onParticipantDisconnected(
            room: Room,
            participant: RemoteParticipant
        ) {
            if (remoteParticipant == participant) {
                cleanupRemoteParticipant()
            }
            logMessage(
                "Room ${room.name}, Participant ${participant.identity} disconnected"
            )
            // Any participant leaving tears down this connection, so the next connect builds a new
            // audio track.
            disconnect(room)
        }

        override fun onReconnecting(
            room: Room,
            twilioException: TwilioException
        ) {
        }

        override fun onReconnected(room: Room) {
        }

        override fun onDisconnected(room: Room, e: TwilioException?) {
            logMessage(
                "Disconncted from room ${room.name}, error = $e"
            )
            cleanupRemoteParticipant()
            this@TwilioLoopbackVideoAdapter.room = null
        }

        override fun onRecordingStarted(room: Room) {
        }

        override fun onRecordingStopped(room: Room) {
        }
    }

    fun connect() {
        // LibConfig.libConfig must be set before this call, or the !! throws. Both joins use the
        // room name "loopback" and differ only in intercomDevice.
        connect("loopback", LibConfig.libConfig!!.clientLocationId, loopDevice)
        connect("loopback", LibConfig.libConfig!!.clientLocationId, backDevice)

    }

    private fun connect(
        roomName: String, clientLocationId: ClientLocationId, intercomDevice: String
    ) {
        // The track is created synchronously here, so the second join reuses the track made by the
        // first.
        if (localAudioTrack == null) {
            prepareLocalMedia()
        }
        // Token errors are only logged, and a null token without an error is silently ignored.
        tokenProxy.executeWithToken(roomName, clientLocationId, intercomDevice) { e, token ->
            if (e != null) {
                logger.error(EventType.INTERCOM) { "error getting token $e" }
            } else {
                if (token != null) {
                    try {
                        connect(token, roomName)
                    } catch (e: Exception) {
                        logger.error(EventType.INTERCOM, e)
                    }
                }
            }
        }
    }

    private fun connect(token: String, roomName: String) {
        logMessage("Attempting to connect to room $roomName")

        val connectOptions = ConnectOptions.Builder(token)
            .audioTracks(listOf(localAudioTrack))
            .roomName(roomName)
            .build()

        val room = Video.connect(
            context, connectOptions, roomListener
        )
        // Runs right after the connect call, so the track starts disabled until a caller invokes
        // mute(false).
        mute(true)
        this.room = room
        logMessage("Connecting to room $roomName")
    }

    fun disconnect() {
        room?.let {
            disconnect(it)
        }

    }

    fun disconnect(room: Room) {
        logMessage("Disconnecting from room ${room.name}")
        room.disconnect()
        // Clears the participant at once instead of waiting for onDisconnected.
        cleanupRemoteParticipant()
        logMessage("Disconnected from room ${room.name}")
        // Releasing and dropping the track makes the next connect create a new one.
        this.localAudioTrack?.release()
        this.localAudioTrack = null
    }

    fun mute(mute: Boolean) {
        // mute(true) disables the track and mute(false) enables it; with no track this does
        // nothing.
        this.localAudioTrack?.enable(!mute)
    }


    fun prepareLocalMedia() {
        createAudioTrack()
    }


    private fun createAudioTrack() {
        // On failure, localAudioTrack stays null and the error is only logged.
        kotlin.runCatching {
            localAudioTrack = LocalAudioTrack.create(context, true)
        }.onFailure {
            logger.error(EventType.INTERCOM) { "exception: createAudioAndVideoTracks(): $it" }
        }

    }

    fun cleanupRemoteParticipant() {
        remoteParticipant = null
    }

    fun logMessage(
        messageText: String,
    ) {
        logger.info(EventType.INTERCOM) { messageText }
    }


}
