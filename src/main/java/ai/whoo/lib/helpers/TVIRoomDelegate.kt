/*
 * Gives Twilio room listeners a base that logs every Room.Listener callback at info level under
 * ANDROID_CLIENT. Each line names the room, plus the remote participant's identity or the
 * exception where the callback has one. Subclasses extend it and override only the events they act
 * on; calling super keeps the log line.
 */
package ai.whoo.lib.helpers

import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException

abstract class TVIRoomDelegate : Room.Listener {
    override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
        logger.info(EventType.ANDROID_CLIENT) {"onParticipantDisconnected: [Room: name=${room.name}], [RemoteParticipant: identity=${remoteParticipant.identity}], "}
    }

    override fun onRecordingStarted(room: Room) {
        logger.info(EventType.ANDROID_CLIENT) {"onRecordingStarted: [Room: name=${room.name}], "}
    }

    override fun onConnectFailure(room: Room, twilioException: TwilioException) {
        // The identity= label here holds the exception's string form, not a participant identity.
        logger.info(EventType.ANDROID_CLIENT) {"onConnectFailure: [Room: name=${room.name}], [TwilioException: identity=$twilioException], "}
    }

    override fun onReconnected(room: Room) {
        logger.info(EventType.ANDROID_CLIENT) {"onReconnected: [Room: name=${room.name}], "}
    }

    override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
        logger.info(EventType.ANDROID_CLIENT) {"onParticipantConnected: [Room: name=${room.name}], [RemoteParticipant: identity=${remoteParticipant.identity}], "}
    }

    override fun onConnected(room: Room) {
        logger.info(EventType.ANDROID_CLIENT) {"onConnected: [Room: name=${room.name}], "}
    }

    override fun onDisconnected(room: Room, twilioException: TwilioException?) {
        // The exception parameter is nullable here, and a null one is printed as identity=null.
        logger.info(EventType.ANDROID_CLIENT) {"onDisconnected: [Room: name=${room.name}], [TwilioException: identity=$twilioException], "}
    }

    override fun onRecordingStopped(room: Room) {
        logger.info(EventType.ANDROID_CLIENT) {"onRecordingStopped: [Room: name=${room.name}], "}
    }

    override fun onReconnecting(room: Room, twilioException: TwilioException) {
        logger.info(EventType.ANDROID_CLIENT) {"onReconnecting: [Room: name=${room.name}], [TwilioException: identity=$twilioException], "}
    }
}
