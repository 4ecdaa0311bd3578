/*
 * Enumerates four call states, from connecting through to failed.
 */
package ai.whoo.lib.model

enum class CallStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED
}
