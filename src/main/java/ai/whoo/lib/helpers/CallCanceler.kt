/*
 * A hook that CallCancellationManager calls to end the current call when its timeout expires.
 */
package ai.whoo.lib.helpers

interface CallCanceler {
    fun cancelCall()
}
