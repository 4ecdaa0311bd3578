/*
 * Keeps one process-wide helper that lifts StrictMode's thread checks, owns a LocalFileReadWriter
 * and exposes a Config read from it. getInstance builds it on the first call, and later calls
 * ignore their Activity argument. Saving ids writes them through the reader-writer and then
 * replaces config with a new one built from it.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.extensions.Config
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter

import android.app.Activity
import android.os.StrictMode

class AppUtils(context : Activity)  {

    init {
        // permitAll turns off every thread-policy check for the current thread.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
    }

    val localFileReadWriter = LocalFileReadWriter(context)
    var config : Config = Config(localFileReadWriter)
        private set
    /**
     * Initializers run in declaration order, so config already exists when this block reads it.
     */
    init {
        val cid = config.clientLocationId
        print(cid)
    }

    companion object {
        private var instance: AppUtils? = null

        // Constants
        const val ACTION_CANCEL_CALL = "ACTION_CANCEL_CALL"
        const val ACTION_FCM_TOKEN = "ACTION_FCM_TOKEN"
        const val ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL"
        const val CANCELLED_CALL_INVITE = "CANCELLED_CALL_INVITE"
        const val INCOMING_CALL_INVITE = "INCOMING_CALL_INVITE"
        const val INCOMING_CALL_NOTIFICATION_ID = "INCOMING_CALL_NOTIFICATION_ID"

        /**
         * Not synchronized, and the first Activity passed stays referenced for the life of the
         * process.
         */
        fun getInstance(context: Activity) : AppUtils {

            if (instance == null ) {
                instance = AppUtils(context)
            }

            return instance!!
        }


    }


    fun saveClientLocationIdAndCustomerId(clientLocationId: ClientLocationId,customerId: CustomerId ) {
         localFileReadWriter.saveClientLocationId(clientLocationId)
         localFileReadWriter.saveCustomerId(customerId)
        this.config = Config(localFileReadWriter)
    }

}
