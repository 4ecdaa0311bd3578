/*
 * Starts an outbound phone call through the Chime SIP media application calls API and returns the
 * call's transaction id. createSipMediaApplicationCall builds a JSON body, stamps an X-Amz-Date
 * header using getDateTimeString, passes the request through getSignature for AWS Signature V4
 * signing and sends it synchronously.
 */
package ai.whoo.lib.providers.aws

import com.babbel.mobile.android.commons.okhttpawssigner.OkHttpAwsV4Signer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ChimePstnConnector {

    private val ACCESS_KEY = ""
    private val SECRET_KEY = ""
    private val AWS_REGION = "us-east-1"
    private val AWS_CHIME_HOST = "voice-chime.$AWS_REGION.amazonaws.com"
    // The setting chime.server (a system property such as http://127.0.0.1:8080) points the call at another server.
    private val CHIME_SERVER = System.getProperty("chime.server") ?: "https://$AWS_CHIME_HOST"
    private val AWS_SIP_APP_ID = ""
    private val DOORPHONE_NUMBER = "+15555550100"

    /**
     * Blocks the calling thread. The meeting id and join token travel twice, as SIP headers and as
     * application arguments.
     */
    fun createSipMediaApplicationCall(meetingId: String, joinToken: String, toPhoneNumber: String) : String? {

        val apiUrl = "$CHIME_SERVER/sip-media-applications/$AWS_SIP_APP_ID/calls"

        val sipHeaders = JSONObject()
        val sipArgMap = JSONObject()
        val bodyContent = JSONObject()

        sipHeaders.put("X-chime-join-token", joinToken)
        sipHeaders.put("X-chime-meeting-id", meetingId)
        sipArgMap.put("MeetingId", meetingId)
        sipArgMap.put("JoinToken", joinToken)

        bodyContent.put("ArgumentsMap", sipArgMap)
        bodyContent.put("FromPhoneNumber", DOORPHONE_NUMBER)
        bodyContent.put("SipHeaders", sipHeaders)
        bodyContent.put("ToPhoneNumber", toPhoneNumber)
        bodyContent.put("SipMediaApplicationId", AWS_SIP_APP_ID)

        // For 0 millis this yields "19700101T000000Z". The header is added before signing, so it
        // is part of the request the signer receives.
        val currentDateTime = getDateTimeString(System.currentTimeMillis())

        val client = OkHttpClient.Builder().build()

        val reqBody = bodyContent.toString().toRequestBody()

        // Host stays the Chime host even when CHIME_SERVER points elsewhere, so the signed Host
        // header does not follow a redirected URL.
        val req = Request.Builder()
            .addHeader("Host", AWS_CHIME_HOST)
            .addHeader("X-Amz-Date", currentDateTime)
            .addHeader("Content-Type", "application/json")
            .url(apiUrl)
            .post(reqBody)
            .build()

        val callResponse = client.newCall(getSignature(req)).execute()
        var transactionId: String? = null
        callResponse.use { response ->
            val resBody = response.body?.string()
            // Only 201 counts as success. A 201 without SipMediaApplicationCall or TransactionId
            // makes JSONObject throw, and a 201 with no body returns null.
            if (response.code == 201) {
                resBody?.let { res ->
                    val sipApplicationCallDetails = JSONObject(res).getJSONObject("SipMediaApplicationCall")
                    transactionId = sipApplicationCallDetails.getString("TransactionId")
                }
            } else {
                throw Error(resBody)
            }
        }

        return transactionId
    }

    private fun getDateTimeString(dateMilli: Long): String {
        val dateFormat = "yyyyMMdd'T'HHmmss'Z'"
        val locale = Locale.US
        val simpleDateFormat = SimpleDateFormat(dateFormat, locale)
        // UTC matches the literal 'Z' suffix, and Locale.US keeps the digits ASCII.
        val tz = TimeZone.getTimeZone("UTC")
        simpleDateFormat.timeZone = tz
        return simpleDateFormat.format(Date(dateMilli))
    }

    private fun getSignature(request: Request) : Request {
        // Signs for the service name "chime" in AWS_REGION; the returned request is the one
        // executed.
        return OkHttpAwsV4Signer(AWS_REGION, "chime")
            .sign(request, ACCESS_KEY, SECRET_KEY)
    }
}
