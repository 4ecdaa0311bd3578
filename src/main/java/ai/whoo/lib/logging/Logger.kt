/*
 * Routes each message by level and event type to two sinks. It writes to the Android log when the
 * level reaches logLocalLevel or the event type is in logLocalOverride. It sends a remote audit
 * when the level reaches logAuditLevel or the event type is in logAuditOverride. Remote audits are
 * sent as a JSON PUT to config.source plus "/api/Audit" in a background coroutine when the AZURE
 * host is reachable, and are printed to stdout otherwise. register must be called before any
 * logging call, and startRefSession tags every later audit with one random RefId until
 * clearRefSession.
 */
package ai.whoo.lib.logging

import ai.whoo.lib.extensions.Clock
import ai.whoo.lib.extensions.khttp

import android.util.Log

import java.io.PrintWriter
import java.io.StringWriter
import java.util.UUID

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

open class Logger {

    /**
     * This is lateinit, so logging before register throws UninitializedPropertyAccessException.
     */
    lateinit var config: LibConfig
    private var refId:UUID? = null
    private val path = "/api/Audit"

    fun startRefSession(eventType: EventType, message: () -> String) {
        refId = java.util.UUID.randomUUID()
        // The id is set first, so this opening audit already carries the new RefId.
        audit(eventType, message)
    }

    fun clearRefSession() {
        refId = null
    }

    open fun debug(eventType: EventType, message: () -> String) {
        log (eventType, message, LogLevel.debug)
    }

    open fun info(eventType: EventType, message: () -> String) {
        log (eventType, message, LogLevel.info)
    }

    open fun warn(eventType: EventType, message: () -> String) {
        log (eventType, message, LogLevel.warn)
    }

    open fun audit(eventType: EventType, message: () -> String) {
        log (eventType, message, LogLevel.audit)
    }

    open fun error(eventType: EventType, message: () -> String) {
        log (eventType, message, LogLevel.error)
    }

    /**
     * The stack trace is rendered into a string eagerly, even when neither sink will use it.
     */
    open fun error(eventType: EventType, error: Throwable) {
        val sw = StringWriter()
        error.printStackTrace(PrintWriter(sw))
        val message = sw.toString()
        log (eventType, { message }, LogLevel.error)
    }

    private fun log(eventType: EventType, message: () -> String, logLevel: LogLevel) {
        // The message lambda is evaluated at most once per path. With the defaults (local info,
        // audit warn), an info message goes only to the Android log, while a warn message is built
        // once and sent to both sinks.
        val m = if (config.logLocalLevel.rawValue <= logLevel.rawValue || config.logLocalOverride.contains(eventType)) {
            val m2 = message()
            when(logLevel) {
                LogLevel.debug -> Log.d(eventType.name, m2)
                LogLevel.info -> Log.i(eventType.name, m2)
                LogLevel.warn -> Log.w(eventType.name, m2)
                // The audit level has no Android counterpart, so it is written at verbose
                // priority.
                LogLevel.audit -> Log.v(eventType.name, m2)
                LogLevel.error -> Log.e(eventType.name, m2)
            }
            m2
        } else {
            null
        }

        if (config.logAuditLevel.rawValue <= logLevel.rawValue || config.logAuditOverride.contains(eventType)) {
            // m is null only when local logging was skipped, and only then is the lambda evaluated
            // here.
            remoteLog(eventType, m?:message(), logLevel)
        }
    }

    private fun remoteLog(eventType: EventType, message: String, logLevel: LogLevel) {
        if (!AbstractConfig.isInternetAvailable(AZURE)) {
            val m = "$logLevel $eventType $message"
            println(m)
            return
        }
        serverAudit(eventType, message, logLevel)
    }

    private fun serverAudit(eventType: EventType, message: String, logLevel: LogLevel) {
        // With no active session the RefId field becomes an empty string.
        val my_refId = refId ?: ""
        val m = JSONObject()
                .accumulate("RefId", my_refId.toString())
                .accumulate("MugshotFilename", "")
                .accumulate("Severity", logLevel.rawValue.toString())
                .accumulate("EventType", eventType.toString())
                .accumulate("Notes", message)
                .accumulate("ProcessTime", Clock.now().toString())
        val source = config.source
        // Source and location are captured before launch, so the request uses the values current
        // at the time of the log call.
        val clientLocationId = config.clientLocationId
        val url = source + path
        // This is fire-and-forget: log returns before the PUT completes, and failures are only
        // printed, never rethrown.
        GlobalScope.launch {
            try {
                val x = khttp()
                x.put(url,
                        headers = mapOf("api_key" to "test"),
                        params = mapOf("clientLocationId" to clientLocationId.toString()),
                        json = m
                )
            } catch (e: Exception) {
                val dummy = "Exception while trying to Log a message: $url: $m -- $e"
                println(dummy)
            }
        }
    }

    fun register(config: LibConfig) {
        this.config = config
    }

}

/**
 * The shared logger, for callers that ask for it by function.
 */
fun getLogger(): Logger = logger
