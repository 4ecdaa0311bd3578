/*
 * Runs one video call on Amazon Chime from the device. It creates a meeting and an attendee
 * through signed REST calls, builds a Chime SDK meeting session from the two responses, starts
 * audio and local video, and listens on the chat data topic for peers that report they joined.
 * Call setContext before connect, or no session is built. The meeting id, attendee id and session
 * fields hold the active call, and disconnect(IMeetingId) clears them after deleting the attendee
 * and meeting on the server. Each REST helper builds its own OkHttp client, sets an X-Amz-Date
 * header, signs the request through getSignature and runs it synchronously.
 */
package ai.whoo.lib.providers.aws

import ai.whoo.lib.IDoorbellVideoListener
import ai.whoo.lib.adapters.IMeetingId
import ai.whoo.lib.adapters.IVideoAdapter
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.constants.CallStatus
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.getLogger
import ai.whoo.lib.model.Contact

import android.content.Context

import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger
import com.babbel.mobile.android.commons.okhttpawssigner.OkHttpAwsV4Signer
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Holds state for at most one call at a time; the fields below are set by connect and reset by
 * disconnect(IMeetingId).
 */
class ChimeVideoAdapter : IVideoAdapter {

    /**
     * Set by setContext; connect builds a session only when this is non-null.
     */
    private var context: Context? = null
    private val ACCESS_KEY : String = ""
    private val SECRET_KEY: String = ""
    /**
     * Used both as the meeting's MediaRegion and as the signing region.
     */
    private val AWS_REGION: String = "us-east-1"
    private val AWS_CHIME_HOST: String = "meetings-chime.$AWS_REGION.amazonaws.com"
    // The setting chime.server (a system property such as http://127.0.0.1:8080) points the calls at another server.
    private val CHIME_SERVER: String = System.getProperty("chime.server") ?: "https://$AWS_CHIME_HOST"
    /**
     * An empty string means no meeting; it is set in connect and cleared when attendee creation
     * fails or on disconnect.
     */
    private var meetingId: String = ""
    private var attendeeId: String = ""
    private var listener: IDoorbellVideoListener? = null
    /**
     * Defaults to a no-op, so the data observer can call it before any reporter is set.
     */
    private var reporter : (CallStatus) -> Unit = {}

    /**
     * Non-null while a call's session exists; connect refuses to start while it is set, and
     * isConnected reports on it.
     */
    private var session: MeetingSession? = null

    override fun initialize() {}

    override fun setContext(context: Context) {
        this.context = context;
    }

    override fun setListener(listener: IDoorbellVideoListener) {
        this.listener = listener
    }

    override fun setCallStatusReporter(callStatusReporter: ((CallStatus) -> Unit)) {
        this.reporter = callStatusReporter
    }

    override fun isPairing(): Boolean {
        return false
    }

    /**
     * Uses the contact's roomName as the external meeting id and a user id of doorphone_ followed
     * by the location id's string form. onCompletion runs only if connect returns without
     * throwing, and it gets the same contact back.
     */
    override fun connect(contact: Contact, clientLocationId: ClientLocationId, onCompletion: (Contact?) -> Unit) {
        connect(contact.roomName,"doorphone_$clientLocationId")
        onCompletion(contact)
    }

    /**
     * Blocks on network calls. Throws if a session already exists or no meeting comes back. If
     * creating the attendee throws, it deletes the meeting first and then rethrows.
     */
    fun connect(externalMeetingId: String, userId: String) {
        if (session != null) {
            throw Error("Another Call")
        }
        // createMeeting throws on a non-200 reply and returns null only when the reply has no
        // body.
        createMeeting(externalMeetingId).also { meeting ->
            if (meeting == null) {
                throw Error("No Meeting")
            }
            meetingId = meeting.meetingId
            // If no attendee comes back, meetingId stays set but no session is built, so the
            // configure block below does nothing. If creating it fails, the meeting is deleted.
            runCatching { createAttendee(meetingId, userId) }
                .onFailure { deleteMeeting(meetingId); meetingId = "" }
                .getOrThrow()?.also { attendee ->
                attendeeId = attendee.attendeeId
                // The SDK configuration is built from the REST responses wrapped in the SDK's own
                // response types.
                val configuration = MeetingSessionConfiguration(
                    createMeetingResponse = CreateMeetingResponse(meeting),
                    createAttendeeResponse = CreateAttendeeResponse(attendee)
                )
                // Without a context no session is created
                context?.let { ctx ->
                    session = DefaultMeetingSession(
                        configuration = configuration,
                        logger = log,
                        context = ctx
                    )
                }
            }

            //// Configure
            this@ChimeVideoAdapter.session?.audioVideo?.apply {
                // Audio starts first, then the camera and local video. The chat observer is
                // registered before the joined message is sent, so replies to that message reach
                // the observer.
                start() // Audio

                // set up video
                switchCamera()
                startLocalVideo()
                getLogger().debug(EventType.COMMUNICATIONS, { "Using camera ${getActiveCamera()}" })

                // setup data messages
                addRealtimeDataMessageObserver(topic = "chat", observer = object : DataMessageObserver {
                    override fun onDataMessageReceived(dataMessage: DataMessage) {
                        // A message counts as a peer joining when its text begins with joined. The
                        // room id runs from the first room_ match, ignoring case, to the end:
                        // joined Room_7 gives Room_7. That id goes to the listener before
                        // CONNECTED is reported.
                        val isConnected : (String) -> Boolean = {s -> s.startsWith("joined")}
                        with(dataMessage.text()) {
                            getLogger().info(EventType.INTERCOM, { "Incoming Data Message: ${dataMessage.text()}" })
                            if (isConnected(this)) {
                                with(this@with.substring(this@with.indexOf("room_", ignoreCase = true))) {
                                    listener?.whooDidConnect(this)
                                    reporter.invoke(CallStatus.CONNECTED)
                                }
                            }
                        }
                    }
                })

                // Let subscribed contacts know we're here
                this@ChimeVideoAdapter.sendMessage( "Doorphone Joined")
            }
        }
    }

    override fun disconnect(contact: Contact) {
    }

    /**
     * The argument is unused; teardown works from the stored ids. The server deletes run first, so
     * if either throws, the session and ids stay set and isConnected stays true.
     */
    override fun disconnect(ignored: IMeetingId) {
        deleteAttendee(meetingId, attendeeId)
        deleteMeeting(meetingId)
        getLogger().debug(EventType.COMMUNICATIONS, { "Meeting $meetingId deleted" })
        session?.audioVideo?.stop()
        session = null
        meetingId = ""
        attendeeId = ""
    }

    /**
     * True once a session is built, even before any peer has sent a joined message.
     */
    override fun isConnected(): Boolean {
        return session != null
    }

    /**
     * Adds the phone number as another attendee of the current meeting and passes that attendee's
     * join token to ChimePstnConnector. If createAttendee returns null, no call is placed. Before
     * connect, meetingId is empty.
     */
    override fun attachPstnClient(phoneNumber: String) {
        createAttendee(
            meetingId = meetingId,
            attendeeUid = phoneNumber
        )?.also { attendee ->
            ChimePstnConnector().createSipMediaApplicationCall(
                meetingId = meetingId,
                joinToken = attendee.joinToken,
                toPhoneNumber = phoneNumber
            )
        }
    }

    /**
     * Does nothing when no session exists.
     */
    override fun mute(on: Boolean) {
        if (on) {
            this@ChimeVideoAdapter.session?.audioVideo?.realtimeLocalMute()
        } else {
            this@ChimeVideoAdapter.session?.audioVideo?.realtimeLocalUnmute()
        }
    }

    /**
     * Sends on the chat topic that the observer in connect listens on; without a session the
     * message is dropped.
     */
    override fun sendMessage(msg: String) {
        this.session?.audioVideo?.apply {
            realtimeSendDataMessage(
                topic = "chat", data = msg
            )
        }
    }

    private fun createMeeting(externalMeetingId: String): Meeting? {
        // A fresh ClientRequestToken on every call means each request asks for a new meeting
        // instead of matching an earlier one.
        val uuid = UUID.randomUUID()
        val URL = "$CHIME_SERVER/meetings"
        // Caps video at FHD resolution and the meeting at five attendees.
        val meetingFeatures = """{"Video":{"MaxResolution":"FHD"},"Attendee":{"MaxCount":5}}"""
        val json = JSONObject().apply {
            put("ClientRequestToken", uuid)
            put("ExternalMeetingId", externalMeetingId)
            put("MediaRegion", AWS_REGION)
            put("MeetingFeatures", JSONObject(meetingFeatures))
        }
        val amzDate = getDateTimeString(System.currentTimeMillis())
        val client = OkHttpClient.Builder().build()
        val requestBody: RequestBody = json.toString().toRequestBody()

        // The Host header names the Chime host even when CHIME_SERVER points elsewhere, so the
        // signed host stays the same.
        client.newCall(
            getSignature(
                Request.Builder()
                    .addHeader("Host", AWS_CHIME_HOST)
                    .addHeader("X-Amz-Date", amzDate)
                    .addHeader("Content-Type", "application/json")
                    .url(URL)
                    .post(requestBody)
                    .build()
            )
        ).execute().use { response ->
            val responseBody = response.body?.string()
            // Any status other than 200 throws an Error carrying the response body text.
            if (response.code != 200) {
                throw Error(responseBody)
            }
            if (responseBody != null) {
                val jsonResponse = JSONObject(responseBody)
                val meetingJson = jsonResponse.getJSONObject("Meeting")
                return Gson().fromJson(
                    meetingJson.toString(),
                    Meeting::class.java
                )
            }
        }

        return null
    }

    /**
     * Success is 204 No Content; any other status throws an Error with the body text. connect and
     * disconnect both call this.
     */
    fun deleteMeeting(meetingId: String) {
        val URL = "$CHIME_SERVER/meetings/$meetingId"
        val amzDate = getDateTimeString(System.currentTimeMillis())

        val client = OkHttpClient.Builder().build()
        client.newCall(
            getSignature(
                Request.Builder()
                    .addHeader("Host", AWS_CHIME_HOST)
                    .addHeader("X-Amz-Date", amzDate)
                    .addHeader("Content-Type", "application/json")
                    .url(URL)
                    .delete()
                    .build()
            )
        ).execute().use { response ->
            val responseBody = response.body?.string()
            if (response.code != 204) {
                throw Error(responseBody)
            }
        }
    }

    /**
     * Sends attendeeUid as ExternalUserId and returns the parsed Attendee, which carries the join
     * token. Throws on non-200 and returns null on an empty body.
     */
    private fun createAttendee(meetingId: String, attendeeUid: String): Attendee? {
        val URL = "$CHIME_SERVER/meetings/$meetingId/attendees"
        val json = JSONObject().apply {
            put("ExternalUserId", attendeeUid)
        }
        val amzDate = getDateTimeString(System.currentTimeMillis())
        val client = OkHttpClient.Builder().build()
        val requestBody: RequestBody = json.toString().toRequestBody()

        client.newCall(
            getSignature(
                Request.Builder()
                    .addHeader("Host", AWS_CHIME_HOST)
                    .addHeader("X-Amz-Date", amzDate)
                    .addHeader("Content-Type", "application/json")
                    .url(URL)
                    .post(requestBody)
                    .build()
            )
        ).execute().use { response ->
            val responseBody = response.body?.string()
            if (response.code != 200) {
                throw java.lang.Error(responseBody)
            }
            if (responseBody != null) {
                val jsonResponse = JSONObject(responseBody)
                val attendeeJson = jsonResponse.getJSONObject("Attendee")
                return Gson().fromJson(
                    attendeeJson.toString(),
                    Attendee::class.java
                )
            } else {
                return null
            }
        }
    }

    /**
     * As with deleteMeeting, only 204 counts as success.
     */
    private fun deleteAttendee(meetingId: String, attendeeId: String) {
        val URL = "$CHIME_SERVER/meetings/$meetingId/attendees/$attendeeId"
        val amzDate = getDateTimeString(System.currentTimeMillis())

        val client = OkHttpClient.Builder().build()
        client.newCall(
            getSignature(
                Request.Builder()
                    .addHeader("Host", AWS_CHIME_HOST)
                    .addHeader("X-Amz-Date", amzDate)
                    .addHeader("Content-Type", "application/json")
                    .url(URL)
                    .delete()
                    .build()
            )
        ).execute().use { response: Response ->
            val responseBody = response.body?.string()
            if (response.code != 204) {
                throw Error(responseBody)
            }
        }
    }


    /**
     * Produces the compact UTC form SigV4 uses in X-Amz-Date: eight date digits, a T, six time
     * digits and a Z. Locale.US keeps the output in ASCII digits whatever the device locale.
     */
    private fun getDateTimeString(dateMilli: Long): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Date(dateMilli))
    }

    /**
     * Signs for the chime service in AWS_REGION and returns the request carrying the signature
     * headers. Headers added after this call would not be covered by the signature.
     */
    private fun getSignature(request: Request): Request {
        return OkHttpAwsV4Signer(AWS_REGION, "chime")
            .sign(
                request = request,
                accessKey = ACCESS_KEY,
                secretKey = SECRET_KEY
            )
    }

    // Internal
    private object log : Logger {
        /**
         * Each level drops the SDK's tag and logs under INTERCOM. Verbose and debug both map to
         * the app's debug level.
         */
        override fun warn(tag: String, msg: String) {
            getLogger().warn(EventType.INTERCOM, { msg })
        }

        /**
         * The methods here don't filter by this value; it is only returned by getLogLevel.
         */
        private var logLevel: LogLevel = LogLevel.INFO
        override fun setLogLevel(level: LogLevel) { logLevel = level }
        override fun getLogLevel(): LogLevel = logLevel

        override fun verbose(tag: String, msg: String) {
            getLogger().debug(EventType.INTERCOM, { msg })
        }

        override fun debug(tag: String, msg: String) {
            getLogger().debug(EventType.INTERCOM, { msg })
        }

        override fun info(tag: String, msg: String) {
            getLogger().info(EventType.INTERCOM, { msg })
        }

        override fun error(tag: String, msg: String) {
            getLogger().error(EventType.INTERCOM, { msg })
        }
    }

}
