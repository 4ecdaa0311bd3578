/*
 * Abstracts a meeting that a video adapter can disconnect, exposing its name.
 */
package ai.whoo.lib.adapters

interface IMeetingId {
    fun getName(): String
}
