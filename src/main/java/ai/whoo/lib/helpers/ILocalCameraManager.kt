/*
 * Controls local camera use. initialize takes a callback that receives a User when an unlock is
 * requested.
 */
package ai.whoo.lib.helpers

import ai.whoo.lib.model.User

interface ILocalCameraManager {
    fun initialize(unlockRequested: (User) -> Unit)
    fun start()
    fun startLocalCameraUse()
    fun stopLocalCameraUse()
}
