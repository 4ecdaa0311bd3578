/*
 * Lists the four call connection states, from connecting to failed.
 */
package ai.whoo.lib.constants

enum class CallStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED
}
