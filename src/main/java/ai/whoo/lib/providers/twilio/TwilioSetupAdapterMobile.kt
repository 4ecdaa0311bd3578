/*
 * Pairs this device with a remote peer through a video room that it joins with only a local data
 * track. performPairingCall gets a token for a room named after the pairing code, stores the
 * completion callback and connects. The room listener attaches the participant listener to a
 * remote peer, and that listener attaches the data track listener once a track is subscribed. The
 * first string message carrying a client location id sends a confirmation, runs the callback with
 * the id and code, then leaves the room. The room, code, data track and callback are state shared
 * by all three listeners.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.adapters.ISetupAdapterMobile
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.TokenProxy
import ai.whoo.lib.constants.UIConstants
import ai.whoo.lib.helpers.TVIRemoteParticipantDelegate
import ai.whoo.lib.helpers.TVIRoomDelegate
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger

import android.app.Activity
import android.content.Context

import com.twilio.video.ConnectOptions
import com.twilio.video.LocalDataTrack
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video

import java.nio.ByteBuffer

class TwilioSetupAdapterMobile(context: Activity) : ISetupAdapterMobile
{
    private val context : Context

    var room : Room ? = null
    // Built when the adapter is constructed, so LibConfig.libConfig must already be set; the !!
    // throws a NullPointerException otherwise.
    val tokenProxyForPairing: TokenProxy = TokenProxy(LibConfig.libConfig!!, "/api/Twilio")
    var remoteParticipant : RemoteParticipant? = null
    var localDataTrack : LocalDataTrack? = null
    // Set only after a token arrives and cleared after a successful pairing. A null value makes
    // the string message handler drop messages. onConnectFailure invokes it but leaves it set.
    private var setupCompletionCallback : ((error: Error?, ClientLocationId?, name: String?) -> Unit)? = null

    var code:String? = null

    init
    {
        this.context = context
        logger.info(EventType.ANDROID_CLIENT) { "initializing TwilioSetupAdapter" }
    }

    override fun performPairingCall(code : String, completionHandler : (error: Error?, ClientLocationId?, name: String?) -> Unit)
    {
        // The data track is created once and reused by later pairing calls on the same adapter.
        if (this.localDataTrack == null)
        {
            logger.info(EventType.ANDROID_CLIENT) { "Creating the data track" }
            this.localDataTrack = LocalDataTrack.create(this.context)
            if (this.localDataTrack == null)
            {
                logger.error(EventType.ANDROID_CLIENT) { "Failed to create data track" }
            }
        }

        this.code = code
        // For code "4821" the room is "room_4821", and the same name is sent with the token
        // request.
        val roomName = "room_$code"
        logger.info(EventType.ANDROID_CLIENT) { "performPairingCall to room: $roomName"}
        this.tokenProxyForPairing.executeWithToken(roomName, ClientLocationId(UIConstants.defaultClientLocationId), "whoo_android") { e, jsonToken ->
            if (e != null)
            {
                logger.error(EventType.ANDROID_CLIENT) {"error getting token $e"}
                // A token failure goes straight to the caller's handler, and the callback is not
                // stored, so the listeners never see this attempt.
                completionHandler(Error(e), null, null)
            }
            else
            {
                val connectOptions = ConnectOptions.Builder(jsonToken!!)
                        .dataTracks(listOf(this.localDataTrack))
                        .roomName(roomName)
                        .build()
                // Stored before connecting, so a connect failure or an early data message reported
                // to the listeners finds it.
                setupCompletionCallback = completionHandler
                this.room = Video.connect(this.context, connectOptions, roomListener)
                logMessage("Attempting to connect to room $roomName")
            }

        }
    }

    override fun disconnect()
    {
        // Returns early when no room is held. Clearing the field afterwards makes a second call do
        // nothing.
        val localRoom : Room = this.room ?: return
        localRoom.disconnect();
        logMessage("Attempting to disconnect from room ${localRoom.name}");
        this.room = null;
    }

    override fun logMessage(messageText : String)
    {
        logger.info(EventType.ANDROID_CLIENT) { messageText }
    }

    private val roomListener : Room.Listener = object : TVIRoomDelegate()
    {
        override fun onConnected(room : Room)
        {
            logMessage("Connected to room ${room.name} as ${room.localParticipant?.identity}");

            // Of the participants already in the room only the first gets the listener; one who
            // joins later gets it in onParticipantConnected.
            if (room.remoteParticipants.size > 0) {
                remoteParticipant = room.remoteParticipants[0];
                remoteParticipant?.setListener(participantListener)
            }
        }

        override fun onParticipantConnected(room : Room, participant : RemoteParticipant)
        {
            // A later joiner replaces any participant tracked before, and each one gets the same
            // participant listener.
            remoteParticipant = participant
            participant.setListener(participantListener)
        }

        override fun onConnectFailure(room : Room, e : TwilioException )
        {
            logMessage("Failed to connect to room ${room.name} with error: $e");
            // Clearing the room here makes a later disconnect() return at once instead of acting
            // on a room that never connected.
            this@TwilioSetupAdapterMobile.room = null;
            setupCompletionCallback?.invoke(Error(e), null, null)
        }
    }

    private val participantListener : RemoteParticipant.Listener = object : TVIRemoteParticipantDelegate()
    {
        override fun onDataTrackPublished(participant : RemoteParticipant, publication : RemoteDataTrackPublication)
        {
            logger.info(EventType.ANDROID_CLIENT) {"Participant ${participant.identity} published data track: ${publication.remoteDataTrack}"}
        }

        override fun onDataTrackSubscribed(participant : RemoteParticipant, remoteDataTrackPublication : RemoteDataTrackPublication, dataTrack : RemoteDataTrack)
        {
            // Messages arrive only after this subscription, so pairing can't complete before a
            // remote data track is subscribed.
            dataTrack.setListener(remoteDataTrackListener)
            logger.info(EventType.ANDROID_CLIENT) {"Subscribed to data track for Participant ${participant.identity}"}
        }
    }

    override fun extractClientLocationId(message: String) : Int
    {
        // "paired with clientLocationId=[42]" yields 42. Without the marker or with non-digits
        // between the brackets, toInt throws NumberFormatException, which the string message
        // handler catches.
        return message.substringAfter("paired with clientLocationId=[").substringBefore("]").toInt();
    }

    override fun confirmPairing()
    {
        // Does nothing when no local data track exists.
        this.localDataTrack?.send("paired.");
    }

    private val remoteDataTrackListener : RemoteDataTrack.Listener = object : RemoteDataTrack.Listener
    {
        override fun onMessage(remoteDataTrack : RemoteDataTrack, message : ByteBuffer)
        {
            // Binary messages are only logged and never complete pairing.
            logger.info(EventType.ANDROID_CLIENT) {"remoteDataTrackListener:onMessage_Buffer: $message"}
        }

        override fun onMessage(remoteDataTrack : RemoteDataTrack , message : String )
        {
            // A null callback means pairing already finished or no token has arrived yet, so
            // repeated messages don't run the callback twice.
            if (setupCompletionCallback == null)
            {
                logger.info(EventType.ANDROID_CLIENT) {"remoteDataTrack:didReceiveString: $message hack to prevent it happening twice!"}
                return
            }
            logger.info(EventType.ANDROID_CLIENT) {"remoteDataTrackListener:onMessage_String: $message"};
            val clientLocationId = try
            {
                extractClientLocationId(message)
            }
            catch (e : NumberFormatException)
            {
                // A malformed message leaves the callback set, so a later well-formed message can
                // still complete pairing.
                logger.error(EventType.ANDROID_CLIENT) {"remoteDataTrackListener: unexpected message format: $message"}
                return
            }
            // Order matters: "paired." goes out on the data track before disconnect() clears the
            // room, and the callback runs once, while the code is still set.
            confirmPairing();
            // The pairing code is passed as the name argument.
            setupCompletionCallback?.invoke(null, ClientLocationId(clientLocationId), code)
            setupCompletionCallback = null
            disconnect();
        }
    }
}
