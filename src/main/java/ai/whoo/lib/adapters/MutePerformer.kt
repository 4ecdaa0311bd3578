/*
 * Carries out a call's mute action for the given muted flag.
 */
package ai.whoo.lib.adapters

interface MutePerformer {
    fun performMuteCallAction(muted: Boolean)
}
