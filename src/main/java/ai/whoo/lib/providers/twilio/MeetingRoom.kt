/*
 * Wraps a Twilio video Room as an IMeetingId named after the room.
 */
package ai.whoo.lib.providers.twilio

import ai.whoo.lib.adapters.IMeetingId
import com.twilio.video.Room

data class MeetingRoom(val room: Room) : IMeetingId {
    override fun getName(): String {
        return room.name
    }
}
