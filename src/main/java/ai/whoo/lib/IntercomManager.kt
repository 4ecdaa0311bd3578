package ai.whoo.lib

import ai.whoo.lib.hardware.IHardWare
import ai.whoo.lib.logging.LibConfig

import androidx.appcompat.app.AppCompatActivity

private var instance: IntercomManager? = null

/**
 * Process-wide singleton: only the first call builds the manager, and later arguments are ignored.
 */
fun intercomManager(context: AppCompatActivity, config: LibConfig, hw: IHardWare): IntercomManager {
    instance ?: IntercomManager(context = context, config = config, hw = hw).also {
        instance = it
    }
    return instance!!
}
