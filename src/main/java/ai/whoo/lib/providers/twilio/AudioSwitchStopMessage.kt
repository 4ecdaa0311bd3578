/*
 * Each invoke() produces a log text that embeds the Room's name.
 */
package ai.whoo.lib.providers.twilio

import com.twilio.video.Room

class AudioSwitchStopMessage(private val room: Room): Function0<String> {

    override fun invoke() = "This is calling: audioSwitch.stop() from room: ${room.name} in disconnect(...) when all rooms end."
}
