/*
 * Tests `ChimeVideoAdapter` against the local backend's Chime meetings. The adapter creates a
 * meeting with the door as its only attendee, reports the phone's "joined" data message as a
 * connection, dials a phone number into the meeting over SIP, and on disconnect ends the meeting
 * and stops listening. A second Chime session, built from the same meeting id, plays the phone's
 * part.
 */
package ai.whoo.lib.providers.aws

import ai.mnemo.whoo.DoorPhone
import ai.mnemo.whoo.freshStart
import ai.whoo.lib.adapters.IMeetingId
import ai.whoo.lib.constants.CallStatus
import ai.whoo.lib.model.Contact
import backend.BackendServer
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChimeVideoAdapterTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    @Test
    fun doorPhoneMeetsThePhoneInAChimeMeetingAndDialsALandlineIntoIt() {
        // The fixture's location id 87 gives the door's attendee name "doorphone_87".
        val door = DoorPhone(87)
        val statuses = mutableListOf<CallStatus>()
        val adapter = ChimeVideoAdapter().apply {
            setContext(door.app)
            setListener(door.events)
            // The reporter collects statuses, so the test can check that only CONNECTED is
            // reported.
            setCallStatusReporter { statuses += it }
        }
        var completed: Contact? = null
        // `completed` and the backend meeting are checked right after `connect` returns, so both
        // must be in place by then.
        adapter.connect(door.resident("Apt 6D").contacts.first(), door.config.clientLocationId) { completed = it }

        // There must be exactly one meeting, and its attendee list is checked next.
        val (meetingId, attendees) = BackendServer.chimeMeetings().entries.single()
        assertEquals(listOf("doorphone_87"), attendees)
        assertEquals(44L, completed?.customerId)
        // The phone's session in the same meeting says that it joined.
        val phone = DefaultMeetingSession(MeetingSessionConfiguration(CreateMeetingResponse(Meeting(meetingId)),
            CreateAttendeeResponse(Attendee("phone", "token"))), Quiet, door.app).audioVideo
        phone.start()
        // The door treats a "joined room_44" message on the "chat" topic as the phone connecting.
        phone.realtimeSendDataMessage("chat", "joined room_44")
        assertEquals(listOf("connected room_44"), door.events)
        assertEquals(listOf(CallStatus.CONNECTED), statuses)

        // Dialling the number creates one SIP call that carries the number and the meeting id, and
        // adds the number as an attendee.
        adapter.attachPstnClient("+15551234567")
        val call = JSONObject(BackendServer.sipCalls().single())
        assertEquals("+15551234567", call.getString("ToPhoneNumber"))
        assertEquals(meetingId, call.getJSONObject("ArgumentsMap").getString("MeetingId"))
        assertEquals(listOf("doorphone_87", "+15551234567"), BackendServer.chimeMeetings()[meetingId])

        // The meeting is named by an `IMeetingId` whose `getName()` returns the meeting id.
        adapter.disconnect(object : IMeetingId { override fun getName() = meetingId })
        assertTrue(BackendServer.chimeMeetings().isEmpty())
        assertFalse(adapter.isConnected())
        // The door's session has left the meeting: it hears the phone no more.
        phone.realtimeSendDataMessage("chat", "joined room_44")
        // The event list still holds only the first event, so the second message was not handled.
        assertEquals(listOf("connected room_44"), door.events)
    }

    /**
     * A Chime `Logger` that drops every message and reports no log level.
     */
    private object Quiet : Logger {
        override fun verbose(tag: String, msg: String) {}
        override fun debug(tag: String, msg: String) {}
        override fun info(tag: String, msg: String) {}
        override fun warn(tag: String, msg: String) {}
        override fun error(tag: String, msg: String) {}
        override fun setLogLevel(level: LogLevel) {}
        override fun getLogLevel(): LogLevel? = null
    }
}
