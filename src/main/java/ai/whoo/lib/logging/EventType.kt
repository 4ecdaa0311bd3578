/*
 * Enumerates event categories and parses a category from its exact, case-sensitive constant name.
 */
package ai.whoo.lib.logging

import java.io.InvalidObjectException

@Suppress("EXPERIMENTAL_API_USAGE")
enum class EventType : Parsable<EventType> {
    TEMPORARY,
    UNLIKELY_EXCEPTION,
    CONFIG_PROBLEM,
    MEMORY,
    CLIENT_ID,
    GENERAL,
    LOCAL_FACE_CACHE,
    QR_CODE,
    INSULA,
    I_SPY,
    CAMERA,
    FACEBUFFER,
    STATE_MACHINE,
    FACEBUFFER_CACHE,
    LOAD_CUSTOMERS,
    FB_PROCESS_TIMEOUT,
    THREAD_BLOCKING,
    CUSTOMERS_COLLECTION_VIEW_ERROR,
    POSED_LIST,
    CALENDAR,
    EMAIL,
    LINK,
    FACE_API,
    FACE_API_IDENTIFY,
    FACE_API_ERROR,
    OTHER_API,
    OTHER_API_ERROR,
    TWILIO,
    DOOR_BELL,
    INTERCOM,
    BONJOUR,
    PRIVACY_PREF,
    DO_NOT_USE__iOS_CLIENT,
    ANDROID_CLIENT,
    HARDWARE,
    USER_INTERACTION,
    COMMUNICATIONS;

    /**
     * parse is an instance method, so it is called on any constant, for example
     * GENERAL.parse("CAMERA"). A name that matches no constant throws InvalidObjectException
     * instead of returning null.
     */
    override fun parse(value: String): EventType {
        for (eventType in EventType.values()) {
            if (value == eventType.name) {
                return eventType
            }
        }
        throw InvalidObjectException("Value not supported: $value")
    }
}
