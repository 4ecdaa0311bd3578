// Stand-in for the Amazon Chime SDK for Android (not served): the meeting and attendee that the
// Chime REST API creates (parsed with Gson), the session configuration and the meeting session.
package com.amazonaws.services.chime.sdk.meetings.session

import android.content.Context

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger
import com.google.gson.annotations.SerializedName

class Meeting(@SerializedName("MeetingId") val meetingId: String)

class Attendee(
    @SerializedName("AttendeeId") val attendeeId: String,
    @SerializedName("JoinToken") val joinToken: String,
)

class CreateMeetingResponse(val meeting: Meeting)

class CreateAttendeeResponse(val attendee: Attendee)

/**
 * This stub holds only the two responses, unlike the Chime SDK, whose configuration also derives
 * the audio, video and signaling URLs from the meeting's media placement.
 */
class MeetingSessionConfiguration(
    val createMeetingResponse: CreateMeetingResponse,
    val createAttendeeResponse: CreateAttendeeResponse,
)

interface MeetingSession {
    val audioVideo: AudioVideoFacade
}

/** One attendee's session in a meeting; sessions of one process in the same meeting hear each other. */
class DefaultMeetingSession(
    val configuration: MeetingSessionConfiguration,
    val logger: Logger,
    val context: Context,
) : MeetingSession {
    override val audioVideo = AudioVideoFacade(
        configuration.createMeetingResponse.meeting.meetingId,
        configuration.createAttendeeResponse.attendee.attendeeId,
        logger,
    )
}
