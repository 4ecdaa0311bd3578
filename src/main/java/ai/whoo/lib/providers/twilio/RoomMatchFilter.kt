/*
 * This predicate is true only when a MeetingRoom's room equals the given Room under ==, that is,
 * under equals().
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.Room

class RoomMatchFilter(private val room: Room): (MeetingRoom) -> Boolean{

    override fun invoke(it: MeetingRoom) = it.room == room
}
