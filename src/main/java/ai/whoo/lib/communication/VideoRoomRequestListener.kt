/*
 * Callbacks an implementer supplies for placing calls, video room requests, unlocks and
 * relabelling, each for a given User.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.model.User

interface VideoRoomRequestListener {
    fun placeCall(
        user: User,
        toAnswerLandline: Boolean,
    )

    fun videoRoomRequestedFor(user: User)

    fun unlockRequested(user: User)

    fun relabel(
        user: User,
        label: String,
    )
}
