/*
 * Declares the mobile voice lifecycle: permission checks, intent handoff and teardown.
 */
package ai.whoo.lib.adapters

import android.content.Intent

interface IVoiceAdapterMobile {
    fun ensurePermissions()
    fun onDestroy()
    fun assignIntent(intent: Intent)
}
