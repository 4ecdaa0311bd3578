// Stand-in for the Amazon Chime SDK for Android (not served): a realtime data message and its
// observer.
package com.amazonaws.services.chime.sdk.meetings.realtime.datamessage

/** A message on a topic from another attendee of the meeting. */
class DataMessage(val topic: String, val data: ByteArray, val senderAttendeeId: String) {
    fun text(): String = String(data, Charsets.UTF_8)
}

interface DataMessageObserver {
    fun onDataMessageReceived(dataMessage: DataMessage)
}
