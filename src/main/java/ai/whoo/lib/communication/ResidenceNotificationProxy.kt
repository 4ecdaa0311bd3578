/*
 * Tells a remote service that a contact should be notified. notifyContact uses dispatch_after to
 * delay the call by config.webHookCallDelay. After that, executeAfterNotifyingResident posts a
 * JSON body to config.source plus a fixed path. A callback reports the outcome, and notifyContact
 * logs it as an error or as info.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import ai.whoo.lib.model.Contact
import org.json.JSONObject

class ResidenceNotificationProxy(
    private val config: LibConfig
) {
    private val path = "/api/NotifyResidenceContact"

    fun notifyContact(contact: Contact) {
        dispatch_after(config.webHookCallDelay, "webHookCall_thread") {
            // The identity string is sent as intercomDeviceName and also starts accessPointName.
            executeAfterNotifyingResident(config.clientLocationId, contact.customerId, "smartRent") { err, msg ->
                if (err != null) {
                    logger.error(EventType.INTERCOM) { "error notifying resident $err" }
                } else {
                    logger.info(EventType.INTERCOM) { "Notified resident: $msg" }
                }
            }
        }
    }

    private fun executeAfterNotifyingResident(clientLocationId: ClientLocationId, customerId: Long, identity: String, onCompletion: (Exception?, String) -> Unit) {
        val thirdPartyNotifyResidenceContact = config.thirdPartyNotifyResidenceContact
        // The URL is plain concatenation, so config.source supplies the scheme and host.
        val url = "${config.source}$path"
        val r = khttp().post(
            url,
            headers= mapOf("api_key" to "test"),
            params = mapOf(),
            json=JSONObject(mapOf(
                "clientLocationId" to clientLocationId.toString(),
                "customerId" to customerId.toString(),
                "intercomDeviceName" to identity,
                "configName" to thirdPartyNotifyResidenceContact
            ))
        )
        val responseText = r.jsonObject
        // Used only in logs and the callback; for example, identity "door", config "c" and
        // customer 42 give "door c 42".
        val accessPointName = "${identity} ${thirdPartyNotifyResidenceContact} ${customerId}"
        // Only status 200 counts as success. onCompletion gets the access point name, and on a
        // failure an error too.
        if (r.statusCode != 200) {
            // log the error and return early since we failed
            logger.warn(EventType.INTERCOM) { "Notifying Resident FAILED with: clientLocationId = ${clientLocationId} and accessPointName = $accessPointName" }
            // For example, a 500 response gives an error with message "HTTP 500".
            onCompletion(Exception("HTTP ${r.statusCode}"),accessPointName)
            return
        }
        logger.info(EventType.INTERCOM) { "Notifying Resident SUCCEEDED with: clientLocationId = ${clientLocationId} and accessPointName = $accessPointName" }
        onCompletion(null,accessPointName)
    }
}
