/*
 * Encodes visitor passes and checks encoded ones against one remote endpoint, config.source plus
 * "/api/VisitorPassCoder", and reports each outcome through a callback. executeWithEncoded sends
 * the pass details as request parameters in the caller's own call and returns the response's
 * AdditionalInformation text as the encoded pass or as the error text. executeWithValidation runs
 * doExecuteWithValidation inside a dispatch_after block, and that method turns the response status
 * into a granted or denied flag. Both paths read AdditionalInformation from the JSON body whatever
 * the status.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger

import java.net.HttpURLConnection
import java.util.TimeZone

import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * Only config.source is read from config, as the base of every request URL.
 */
class VisitorPassProxy(private val config: LibConfig) {

    private var ACCESS_DENIED = false
    private val path = "/api/VisitorPassCoder"
    private val ACCESS_GRANTED = true
    /**
     * Prints to whole seconds with no zone or offset, so any milliseconds on the LocalDateTime are
     * dropped. The timezone goes as a separate parameter.
     */
    val dateFormatter: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")

    fun executeWithEncoded(
        clientLocationId: ClientLocationId,
        accessPointName: String,
        passName: String,
        typeOfPass: TypeOfPass,
        startDateTimeLocal: LocalDateTime,
        endDateTimeLocal: LocalDateTime,
        repeats: Array<Repeats>,
        timezone: TimeZone,
        onCompletion: (Exception?, String) -> Unit
    ) {
        // The repeat array is reduced to one string first, because the request carries a single
        // "repeats" parameter.
        val repeatsString = repeatsToString(repeats)

        val url = config.source + path

        val response =
            khttp().get(
                url,
                mapOf("api_key" to "test"),
                params = mapOf(
                    "clientLocationId" to clientLocationId.toString(),
                    "accessPointName" to accessPointName,
                    "passName" to passName,
                    "typeOfPass" to typeOfPass.toString(),
                    "startDateTimeLocal" to dateFormatter.print(startDateTimeLocal),
                    "endDateTimeLocal" to dateFormatter.print(endDateTimeLocal),
                    "repeats" to repeatsString,
                    "timezone" to DateTimeZone.forTimeZone(timezone).getShortName(DateTimeUtils.currentTimeMillis())
                )
            )

        // This is read before the status check, so a failed response supplies both the exception
        // message and the callback text. optString yields an empty string when the key is absent.
        val additionalInformation = response.jsonObject.optString("AdditionalInformation")

        // Any status other than 200 counts as failure, including other 2xx codes.
        if (response.statusCode != HttpURLConnection.HTTP_OK) {
            logger.warn(EventType.CLIENT_ID) { "Visitor Pass Encoding FAILED with: clientLocationId = $clientLocationId and accessPointName = $additionalInformation" }
            onCompletion(Exception(additionalInformation), additionalInformation)
            return
        }

        logger.info(EventType.CLIENT_ID) { "Visitor Pass Encoding SUCCEEDED with: clientLocationId = $clientLocationId" }

        val result = additionalInformation
        logger.info(EventType.CLIENT_ID) { "Encoded: clientLocationId = $clientLocationId" }

        onCompletion(null, result)
    }

    fun executeWithValidation(
        encodedVisitorPass: String,
        clientLocationId: ClientLocationId,
        onCompletion: (Exception?, Boolean, String) -> Unit
    ) {

        // onCompletion is called only from inside this block, never directly in
        // executeWithValidation.
        dispatch_after(
            timeSpan = TimeSpan(0, 100), name = "network call for verification"
        ) {
            doExecuteWithValidation(
                encodedVisitorPass = encodedVisitorPass,
                clientLocationId = clientLocationId,
                onCompletion = onCompletion
            )
        }


    }

    private fun doExecuteWithValidation(
        encodedVisitorPass: String,
        clientLocationId: ClientLocationId,
        onCompletion: (Exception?, Boolean, String) -> Unit
    ) {
        val url = config.source + path

        val response = khttp().get(
            url,
            mapOf("api_key" to "test"),
            mapOf(
                "clientLocationId" to clientLocationId.toString(),
                "encodedVisitorPass" to encodedVisitorPass
            )
        )

        // AdditionalInformation is read whatever the status (empty when the answer has none),
        // because every branch below passes it to onCompletion.
        val additionalInformation = response.jsonObject.optString("AdditionalInformation")

        // A 401 and every other non-200 status give the same null exception and false flag. Only
        // additionalInformation and the log messages tell them apart.
        when (response.statusCode) {
            HttpURLConnection.HTTP_OK -> {
                logger.info(EventType.INTERCOM) { "Visitor Pass Validation SUCCEEDED with: clientLocationId = $clientLocationId and additionalInformation = $additionalInformation" }
                onCompletion(null, ACCESS_GRANTED, additionalInformation)
            }
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                logger.warn(EventType.INTERCOM) { "Visitor Pass Validation FAILED with: clientLocationId = $clientLocationId and additionalInformation = $additionalInformation" }
                onCompletion(null, ACCESS_DENIED, additionalInformation)
            }
            else -> {
                logger.warn(EventType.INTERCOM) { "Visitor Pass Validation FAILED for other reasons with: clientLocationId = $clientLocationId and additionalInformation = $additionalInformation" }
                onCompletion(null, ACCESS_DENIED, additionalInformation)
            }
        }

    }

    /**
     * A single-element array returns that element's toString. If there are several elements and
     * any is never, the result is never, and if not, any daily gives daily. Otherwise the values
     * are joined in array order with no separator, duplicates kept, and an empty array yields "".
     */
    private fun repeatsToString(repeats: Array<Repeats>): String {
        if (repeats.size == 1) return repeats[0].toString()
        if (repeats.contains(Repeats.never)) {
            logger.warn(EventType.QR_CODE) { "one of a combination of repeats was ${Repeats.never}. Ignoring the rest." }
            return Repeats.never.toString()
        }
        if (repeats.contains(Repeats.daily)) {
            logger.warn(EventType.QR_CODE) { "one of a combination of repeats was ${Repeats.daily}. Ignoring the rest." }
            return Repeats.daily.toString()
        }

        var repeatsString = ""
        for (day in repeats) {
            repeatsString += day.toString()
        }
        return repeatsString
    }

}
