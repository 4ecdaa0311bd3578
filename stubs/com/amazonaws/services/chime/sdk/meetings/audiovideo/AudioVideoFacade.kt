// Stand-in for the Amazon Chime SDK for Android (not served): a session's audio, video and
// realtime data. There is no media engine; started sessions of one meeting in this process
// exchange data messages.
package com.amazonaws.services.chime.sdk.meetings.audiovideo

import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class AudioVideoFacade internal constructor(
    private val meetingId: String,
    private val attendeeId: String,
    private val logger: Logger,
) {
    private val observers = CopyOnWriteArrayList<Pair<String, DataMessageObserver>>()
    private val cameras = listOf(MediaDevice("front camera"), MediaDevice("back camera"))
    private var activeCamera = cameras[0]
    private var localVideo = false
    private var started = false

    /** Joins the meeting. */
    fun start() {
        started = true
        MEETINGS.computeIfAbsent(meetingId) { CopyOnWriteArrayList() }.addIfAbsent(this)
        logger.info(TAG, "Attendee $attendeeId joined meeting $meetingId")
    }

    /** Leaves the meeting: audio and local video stop. */
    fun stop() {
        started = false
        localVideo = false
        MEETINGS[meetingId]?.remove(this)
        logger.info(TAG, "Attendee $attendeeId left meeting $meetingId")
    }

    fun switchCamera() {
        activeCamera = cameras[(cameras.indexOf(activeCamera) + 1) % cameras.size]
        if (localVideo) logger.info(TAG, "Local video now from $activeCamera")
    }

    fun startLocalVideo() {
        localVideo = true
        logger.info(TAG, "Local video started from $activeCamera")
    }

    fun getActiveCamera(): MediaDevice? = activeCamera

    /** False before start(), as there is no audio to mute. */
    fun realtimeLocalMute(): Boolean = started

    fun realtimeLocalUnmute(): Boolean = started

    fun addRealtimeDataMessageObserver(topic: String, observer: DataMessageObserver) {
        observers.add(topic to observer)
    }

    /** Delivers a String (or ByteArray) to the other started attendees observing the topic. */
    fun realtimeSendDataMessage(topic: String, data: Any) {
        // Any payload that is not a ByteArray becomes its toString() text here, and neither the
        // topic nor the size is checked. The Chime SDK serializes objects other than strings to
        // JSON. It also throws InvalidParameterException for a malformed topic or an oversized
        // payload.
        val bytes = data as? ByteArray ?: data.toString().toByteArray(Charsets.UTF_8)
        for (other in MEETINGS[meetingId].orEmpty()) {
            if (other === this) continue
            other.observers.filter { it.first == topic }
                .forEach { it.second.onDataMessageReceived(DataMessage(topic, bytes, attendeeId)) }
        }
    }

    private companion object {
        const val TAG = "AudioVideo"
        /** Started sessions by meeting id. */
        val MEETINGS = ConcurrentHashMap<String, CopyOnWriteArrayList<AudioVideoFacade>>()
    }
}
