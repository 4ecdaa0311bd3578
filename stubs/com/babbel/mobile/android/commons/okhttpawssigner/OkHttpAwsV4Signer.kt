// Stand-in for Babbel's okhttp-aws-signer (not served): signs an OkHttp request with AWS Signature
// Version 4, written from the public AWS SigV4 specification.
package com.babbel.mobile.android.commons.okhttpawssigner

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import okhttp3.Request
import okio.Buffer

class OkHttpAwsV4Signer(private val region: String, private val service: String) {

    /**
     * Returns the request with x-amz-date (kept when the request has one) and an Authorization
     * header that signs the method, path, query, every header present and the body.
     */
    fun sign(request: Request, accessKey: String, secretKey: String): Request {
        val amzDate = request.header("x-amz-date") ?: SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val dated = request.newBuilder().header("x-amz-date", amzDate).build()

        val url = dated.url
        val host = dated.header("host") ?: url.host + (if (url.port == defaultPort(url.scheme)) "" else ":${url.port}")
        val headers = sortedMapOf<String, String>()
        for (name in dated.headers.names()) {
            headers[name.lowercase(Locale.US)] = dated.headers(name).joinToString(",") { it.trim().replace(Regex(" +"), " ") }
        }
        headers["host"] = host
        val signedHeaders = headers.keys.joinToString(";")

        val path = url.pathSegments.joinToString("/", prefix = "/") { encode(encode(it)) }
        val query = (0 until url.querySize)
            .map { encode(url.queryParameterName(it)) to encode(url.queryParameterValue(it) ?: "") }
            .sortedWith(compareBy({ it.first }, { it.second }))
            .joinToString("&") { "${it.first}=${it.second}" }
        val body = Buffer().also { dated.body?.writeTo(it) }.readByteArray()
        val canonicalRequest = listOf(
            dated.method, path, query,
            headers.entries.joinToString("") { "${it.key}:${it.value}\n" },
            signedHeaders, hex(sha256(body)),
        ).joinToString("\n")

        val date = amzDate.substring(0, 8)
        val scope = "$date/$region/$service/aws4_request"
        val stringToSign = "AWS4-HMAC-SHA256\n$amzDate\n$scope\n${hex(sha256(canonicalRequest.toByteArray()))}"
        var key = "AWS4$secretKey".toByteArray()
        for (part in listOf(date, region, service, "aws4_request")) key = hmac(key, part)
        val signature = hex(hmac(key, stringToSign))

        return dated.newBuilder()
            .header("Authorization", "AWS4-HMAC-SHA256 Credential=$accessKey/$scope, SignedHeaders=$signedHeaders, Signature=$signature")
            .build()
    }

    private fun defaultPort(scheme: String) = if (scheme == "https") 443 else 80

    /** RFC 3986 percent-encoding of everything but the unreserved characters. */
    private fun encode(text: String): String = buildString {
        for (b in text.toByteArray(Charsets.UTF_8)) {
            val c = b.toInt().toChar()
            if (c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' || c in "-_.~") append(c)
            else append("%%%02X".format(b.toInt() and 0xff))
        }
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
