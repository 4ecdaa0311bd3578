/*
 * Sends HTTP requests through one OkHttp client that all instances share, returning each reply as
 * a Response holding the parsed JSON body and status code. Every public method builds its request
 * in prepare, which may swap the host for a cached IP, appends query parameters and adds headers,
 * and then passes it to executeRequest. An optimistic call is sent once and its exceptions reach
 * the caller; any other call goes through withRetry, which turns failures into status -1 with an
 * empty object. The companion holds the client, the DNS cache and its countdown, and it needs
 * LibConfig.libConfig to be set before first use.
 */
package ai.whoo.lib.extensions

import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Execute HTTP(s) requests
 */
class khttp {
    /**
     * Initialised on first use, reading timeouts and pool sizes from LibConfig.libConfig; if that
     * is null, the !! calls throw here. The client speaks only HTTP/1.1.
     */
    companion object {
        private val MAX_RETRIES = 3
        private val INITIAL_BACKOFF_MS = 1000L
        /**
         * Counts the cached-DNS requests left before name2ipCache is emptied; zero forces a clear
         * on the next use.
         */
        private var countdownToClearIpCache: Int = 0
        /**
         * Defaults to true, so cacheIpAddress leaves URLs unchanged unless this is set to false.
         */
        var neverCacheDNS: Boolean = true
        private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        private val EMPTY = JSONObject("{}")
        var client: OkHttpClient = OkHttpClient.Builder()
            .connectionPool(ConnectionPool(LibConfig.libConfig!!.maxIdleConnections, LibConfig.libConfig!!.keepAliveDurationSecs, TimeUnit.SECONDS))
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(LibConfig.libConfig!!.connectTimeoutSecs, TimeUnit.SECONDS)
            .writeTimeout(LibConfig.libConfig!!.writeTimeoutSecs, TimeUnit.SECONDS)
            .readTimeout(LibConfig.libConfig!!.readTimeoutSecs, TimeUnit.SECONDS)
            .build()
        /**
         * Hostname to IP text, filled on first lookup and emptied by the countdown in
         * cacheIpAddress.
         */
        private var name2ipCache: MutableMap<String, String> = mutableMapOf()
    }

    /**
     * Perform get request
     */
    fun get(
        url: String, headers: Map<String, String>, params: Map<String, String>,
        optimistic: Boolean = false
    ): Response {
        val request = prepare(url, params, headers)
            .get()
            .build()
        return executeRequest("GET", request, optimistic)
    }

    /**
     * Perform put request
     */
    fun put(
        url: String,
        headers: Map<String, String>,
        params: Map<String, String>,
        json: JSONObject = EMPTY,
        optimistic: Boolean = false
    ): Response {
        val request = prepare(url, params, headers)
            .put(json.toString().toRequestBody(JSON))
            .build()
        return executeRequest("PUT", request, optimistic)
    }

    /**
     * Perform put request
     */
    fun put(
        url: String,
        headers: Map<String, String>,
        params: Map<String, String>,
        imageFile: File,
        optimistic: Boolean = false
    ): Response {
        val mediaType = "image/png".toMediaTypeOrNull()
        // The whole file is read into memory and always sent as image/png, whatever it actually
        // contains.
        val requestBody = RequestBody.create(mediaType, imageFile.readBytes())
        val request = prepare(url, params, headers)
            .put(requestBody)
            .build()
        return executeRequest("PUT", request, optimistic)
    }

    /**
     * Perform post request
     */
    fun post(
        url: String,
        headers: Map<String, String>,
        params: Map<String, String>,
        json: JSONObject = EMPTY,
        optimistic: Boolean = false
    ): Response {
        val request = prepare(url, params, headers)
            .post(json.toString().toRequestBody(JSON))
            .build()
        return executeRequest("POST", request, optimistic)
    }

    /**
     * Perform delete request
     */
    fun delete(
        url: String, headers: Map<String, String>, params: Map<String, String>,
        optimistic: Boolean = false
    ): Response {
        val request = prepare(url, params, headers)
            .delete()
            .build()
        return executeRequest("DELETE", request, optimistic)
    }

    /**
     * Execute the request
     */
    private fun executeRequest(
        httpMethod: String,
        request: Request,
        isOptimistic: Boolean
    ): Response {
        // Error status codes such as 404 arrive as ordinary Responses, so they are returned as
        // they are and never retried; only thrown exceptions trigger a retry.
        return if (isOptimistic) {
            executeRequest(request)
        } else {
            withRetry {
                executeRequest(request)
            }
        }
    }

    /**
     * Execute the request with exponential backoff
     */
    private fun withRetry(
        maxRetries: Int = MAX_RETRIES,
        initialBackoffMs: Long = INITIAL_BACKOFF_MS,
        block: () -> Response
    ): Response {
        var currentBackoff = initialBackoffMs
        var currentAttempt = 0

        // With the defaults there are three attempts, sleeping 1000 ms and then 2000 ms; a third
        // IOException returns -1. Doubling is capped, so a 20000 ms wait becomes 30000 rather than
        // 40000.
        repeat(maxRetries) {
            try {
                return block()
            } catch (e: IOException) {
                if (currentAttempt == maxRetries - 1) {
                    logger.error(EventType.COMMUNICATIONS) { "Max retries reached: ${e.message}" }
                    return Response(JSONObject(), -1)
                }

                logger.error(EventType.COMMUNICATIONS) { "Request failed, retrying (${currentAttempt + 1}/$maxRetries): ${e.message}" }
                Thread.sleep(currentBackoff)
                currentBackoff = (currentBackoff * 2).coerceAtMost(30000) // Cap at 30 seconds
                currentAttempt++
            } catch (e: Exception) {
                logger.error(EventType.COMMUNICATIONS) { "Exception other than IO: ${e.message}" }
                return Response(JSONObject(), -1)
            }
        }

        // If we somehow get here, return a generic error
        println("This should never happen!")
        // Reached only when maxRetries is zero or less, because otherwise every pass either
        // returns or retries until the last attempt returns.
        return Response(JSONObject(), -1)
    }

    internal fun executeRequest(request: Request): Response {
        val r: okhttp3.Response = client.newCall(request).execute()
        // use closes the response once the body has been read into the returned Response.
        r.use {
            return it.toResponse()
        }
    }

    /**
     * Prepare full URL and headers
     */
    private fun prepare(
        url: String, params: Map<String, String>, headers: Map<String, String>
    ): Request.Builder {
        // The IP swap runs first, so the query parameters are appended to the URL that is actually
        // sent.
        val (fixedUrl, adjustedHeaders) = cacheIpAddress(url, headers)
        val sendURL = composeURL(fixedUrl, params)
        return composeRequestBuilder(adjustedHeaders).url(sendURL)
    }

    /**
     * Turn the URL and params in a URL with all params appended
     */
    private fun composeURL(url: String, params: Map<String, String>): String {
        // toHttpUrlOrNull gives null for a malformed or non-http(s) URL, and the !! then throws;
        // this happens while building the request, outside withRetry, so the caller gets the
        // exception.
        return (url.toHttpUrlOrNull())!!.newBuilder().let { newUrl ->
            for ((k, v) in params) {
                newUrl.addQueryParameter(k, v)
            }
            newUrl.build()
        }.toString()
    }


    /**
     * Add headers to the builder
     */
    private fun composeRequestBuilder(headers: Map<String, String>): Request.Builder {
        return Request.Builder().also { builder ->
            for ((k, v) in headers) {
                builder.addHeader(k, v)
            }
        }
    }

    /**
     * Convert raw response to our response
     */
    private fun okhttp3.Response.toResponse(): Response {
        // An empty body, as a 204 No Content has, reads as an empty object.
        return Response(
            JSONObject(this.body?.string().orEmpty().ifBlank { "{}" }),
            this.code
        )
    }

    /**
     * Enable ip caching to avoid DNS queries
     */
    private fun cacheIpAddress(
        url: String, previousHeaders: Map<String, String>
    ): Pair<String, Map<String, String>> {
        if (neverCacheDNS) return Pair(url, previousHeaders)

        // Either switch returns the URL and headers unchanged, without any lookup.
        if (LibConfig.libConfig!!.disableIpCaching) return Pair(url, previousHeaders)

        // If howOftenToClearIpCache is 100, this call resets the count to 100 and clears the
        // cache, and the decrement leaves 99; after 100 calls the count is 0, so the cache clears
        // again.
        if (countdownToClearIpCache <= 0) {
            countdownToClearIpCache = LibConfig.libConfig!!.howOftenToClearIpCache
            name2ipCache.clear()
        }
        countdownToClearIpCache -= 1

        val requestedHostname = URL(url).host
        if (!name2ipCache.containsKey(requestedHostname)) {
            // Takes the first address found; an UnknownHostException is raised while preparing the
            // request, so it reaches the caller without a retry.
            val adr = InetAddress.getByName(requestedHostname)
            name2ipCache[requestedHostname] = adr.hostAddress!!
        }

        val ipAddress = name2ipCache[requestedHostname]!!
        // replace swaps every occurrence of the hostname in the URL text, including any in the
        // path or query.
        val fixedUrl = url.replace(requestedHostname, ipAddress)
        val adjustedHeaders = previousHeaders.toMutableMap()
        // The original hostname goes into the Host header so that the server still sees the name
        // that was requested.
        adjustedHeaders["Host"] = requestedHostname

        return Pair(fixedUrl, adjustedHeaders)
    }

}
