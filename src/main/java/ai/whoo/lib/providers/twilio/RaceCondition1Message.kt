/*
 * Embeds the MeetingRoom through a string template, so its toString() decides the logged text.
 */
package ai.whoo.lib.providers.twilio

class RaceCondition1Message(private val room: MeetingRoom): Function0<String> {

    override fun invoke() = "1 race condition? $room"
}
