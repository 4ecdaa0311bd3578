/*
 * Helpers that shape what the app sees from outside: the local backend server, plain answering
 * servers, replaced HTTP replies, served settings, and paired or door-phone state. Several of them
 * change process-wide state such as system properties, khttp.client and static singleton fields,
 * so every with-helper restores it in finally. freshStart must run before a test that expects a
 * fresh app. waitFor drains the main looper between checks, which is how the helpers wait for
 * asynchronous results.
 */
package ai.mnemo.whoo

import ai.whoo.lib.MobileManager
import ai.whoo.lib.extensions.khttp
import ai.whoo.lib.logging.LibConfig
import ai.whoo.lib.logging.logger
import backend.BackendServer
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * The local backend stand-in (stubs/backend), started once per test run on a free port; the
 * whoo.server setting points the app at it before any app code reads it.
 */
object LocalBackend {
    /**
     * lazy makes the first read start the server and set both properties. Later reads return the
     * same URL, so every test in the run shares one server.
     */
    val url: String by lazy {
        val server = BackendServer.start(0)
        System.setProperty("whoo.server", server.baseUrl())
        System.setProperty("chime.server", server.baseUrl())
        server.baseUrl()
    }
}

/**
 * A new process starts without the app's singletons (nor Firebase's token store); Robolectric keeps
 * one class loader for all tests, so each test clears them.
 */
fun freshStart() {
    // Reading url forces the lazy start, so the server and its properties exist before anything
    // below runs.
    LocalBackend.url
    BackendServer.reset()
    for (holder in listOf(AppUtils::class.java, MobileManager::class.java)) {
        // Reflection nulls the static field named instance on each class; the receiver is null
        // because the field is static. A class without that field throws NoSuchFieldException.
        holder.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    com.google.firebase.iid.FirebaseInstanceId.clearInstancesForTest()
}

/**
 * A server on a free local port that answers every request with this status and text (no body when
 * the text is empty), as a failing server or a gateway may; stop it at the end of the test.
 */
fun plainServer(status: Int, text: String): com.sun.net.httpserver.HttpServer =
    com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0).apply {
        // The context "/" matches every request path, so all requests reach this one handler.
        createContext("/") { exchange ->
            exchange.sendResponseHeaders(status, if (text.isEmpty()) -1 else text.length.toLong())
            // use closes the response stream, which completes the exchange.
            exchange.responseBody.use { it.write(text.toByteArray()) }
        }
        // The server is already accepting when returned; the caller owns stopping it.
        start()
    }

/** Settings of the location saved in these files, whose requests go to this server (no polling). */
fun configAt(server: com.sun.net.httpserver.HttpServer, files: ai.whoo.lib.communication.LocalFileReadWriter): LibConfig =
    object : LibConfig("http://${server.address.address.hostAddress}:${server.address.port}", "/api/Config", files,
        files.loadClientLocationId(), files.loadCustomerId()) {
        // Only the first such config registers with the logger. When LibConfig.libConfig is
        // already set, that one is returned instead of this.
        override fun registerLogger(): LibConfig = LibConfig.libConfig ?: also { logger.register(it) }
    }

/** The class names of the activities that the given one has started, oldest first. */
fun startedActivities(activity: android.app.Activity): List<String> =
    generateSequence { org.robolectric.Shadows.shadowOf(activity).nextStartedActivity }
        .mapNotNull { it.component?.className }.toList()

/** Idles the main looper until value() gives non-null (or true), for up to a few seconds. */
fun <T : Any> waitFor(seconds: Int = 5, value: () -> T?): T {
    // Twenty rounds per second of idle, check and a 50 ms sleep. The default of 5 gives 100 tries,
    // about 5 s plus idling time.
    repeat(seconds * 20) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // A Boolean false counts as not met, just like null. The non-local return leaves waitFor
        // with the value, for example true for waitFor { connected }.
        value()?.takeIf { it != false }?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("condition not met within $seconds s")
}

/**
 * Runs block while every video token request (/api/Twilio) gets this reply instead of the
 * server's: HTTP 503 for a null token, else the given token.
 */
fun <T> withVideoTokenReply(token: String?, block: () -> T): T {
    // The previous client is kept and restored in finally, so the interceptor never outlives
    // block, even when block throws.
    val client = khttp.client
    // Only a request whose encoded path is exactly /api/Twilio is answered locally; all others
    // proceed to the network. The body is {"AdditionalInformation": token}. With a null token,
    // JSONObject.put drops the key and the body is {}.
    khttp.client = client.newBuilder().addInterceptor { chain ->
        if (chain.request().url.encodedPath != "/api/Twilio") chain.proceed(chain.request())
        else okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1)
            .code(if (token == null) 503 else 200).message("stand-in")
            .body(org.json.JSONObject().put("AdditionalInformation", token).toString().toResponseBody()).build()
    }.build()
    try {
        return block()
    } finally {
        khttp.client = client
    }
}

/** The settings file the backend stand-in reads now (see the backend.settings setting). */
private fun serverSettings() = org.json.JSONObject(java.io.File(System.getProperty("backend.settings") ?: "stubs/backend/settings.json").readText())

/** Has the backend stand-in read these settings from now on, from a temporary file. */
private fun serveSettings(settings: org.json.JSONObject) {
    // deleteOnExit removes the file when the JVM ends, not when the setting is restored.
    val file = java.io.File.createTempFile("settings", ".json").apply { deleteOnExit(); writeText(settings.toString()) }
    System.setProperty("backend.settings", file.path)
}

/**
 * Runs block while the backend stand-in serves these /api/Config entries on top of the settings
 * it has now, then restores the setting.
 */
fun <T> withServerConfig(vararg entries: Pair<String, String>, block: () -> T): T {
    // Keeps the raw earlier value, null when unset, so finally can put back exactly what was
    // there.
    val previous = System.getProperty("backend.settings")
    // Entries overwrite keys of the current settings that have the same name; all other keys are
    // kept.
    serveSettings(serverSettings().apply { entries.forEach { (key, value) -> put(key, value) } })
    try {
        return block()
    } finally {
        // An earlier unset property is cleared rather than pointed at the temporary file, so
        // serverSettings falls back to the default file.
        if (previous == null) System.clearProperty("backend.settings") else System.setProperty("backend.settings", previous)
    }
}

/** Serves these /api/Config entries for one location from now on, besides the settings it has. */
fun overrideSettings(clientLocationId: Int, vararg entries: Pair<String, String>) =
    serveSettings(serverSettings().put(clientLocationId.toString(), org.json.JSONObject(entries.toMap())))

/**
 * Builds the activity after the app's config has read the server once, as the 2 s wait after
 * pairing lets it do; the screen then shows the server's values on first show.
 */
fun <T : android.app.Activity> buildWithServerConfig(activityClass: Class<T>): org.robolectric.android.controller.ActivityController<T> {
    // Built but not created; the caller drives the lifecycle, for example with setup(), after this
    // returns.
    val controller = org.robolectric.Robolectric.buildActivity(activityClass)
    // The activity is handed to AppUtils.getInstance before the activity itself has been created.
    val appConfig = AppUtils.getInstance(controller.get()).config
    // Fails with an AssertionError if latestData stays null for 5 s.
    waitFor { appConfig.latestData }
    return controller
}

/**
 * A door-phone in a Twilio stand-in room, publishing a camera and a data track; it keeps the
 * messages it hears from the others' data tracks. Disconnect its room after the test.
 */
class DoorInRoom(roomName: String) {
    /**
     * Filled by the data-track listener as messages come in; read it after waiting for them.
     */
    val heard = mutableListOf<String>()
    val dataTrack: com.twilio.video.LocalDataTrack
    val room: com.twilio.video.Room

    init {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The identity is made unique with System.nanoTime(), so two doors in one run never share
        // it.
        val payload = java.util.Base64.getUrlEncoder()
            .encodeToString("""{"identity":"door_${System.nanoTime()}"}""".toByteArray())
        val camera = object : com.twilio.video.VideoCapturer {
            override fun startCapture(width: Int, height: Int, framerate: Int) {}
            override fun stopCapture() {}
        }
        // Only data-track subscription is overridden. Without a super call that event loses its
        // log line, while every other participant event keeps the base logging.
        val participantListener = object : ai.whoo.lib.helpers.TVIRemoteParticipantDelegate() {
            override fun onDataTrackSubscribed(remoteParticipant: com.twilio.video.RemoteParticipant,
                    remoteDataTrackPublication: com.twilio.video.RemoteDataTrackPublication, remoteDataTrack: com.twilio.video.RemoteDataTrack) {
                // Text messages go to heard; binary messages are ignored.
                remoteDataTrack.setListener(object : com.twilio.video.RemoteDataTrack.Listener {
                    override fun onMessage(remoteDataTrack: com.twilio.video.RemoteDataTrack, messageBuffer: java.nio.ByteBuffer) {}
                    override fun onMessage(remoteDataTrack: com.twilio.video.RemoteDataTrack, message: String) { heard.add(message) }
                })
            }
        }
        // Flipped in onConnected. The constructor blocks in waitFor until then, and fails after 5
        // s.
        var connected = false
        dataTrack = com.twilio.video.LocalDataTrack.create(app)
        val options = com.twilio.video.ConnectOptions.Builder("h.$payload.s").roomName(roomName)
            .videoTracks(listOf(com.twilio.video.LocalVideoTrack.create(app, true, camera, "camera")))
            .dataTracks(listOf(dataTrack)).build()
        room = com.twilio.video.Video.connect(app, options, object : ai.whoo.lib.helpers.TVIRoomDelegate() {
            override fun onConnected(room: com.twilio.video.Room) {
                // Participants already in the room at connect time get the listener here and later
                // ones in onParticipantConnected, so no one is left without it.
                room.remoteParticipants.forEach { it.setListener(participantListener) }
                connected = true
            }
            override fun onParticipantConnected(room: com.twilio.video.Room, remoteParticipant: com.twilio.video.RemoteParticipant) {
                remoteParticipant.setListener(participantListener)
            }
        })
        waitFor { connected }
    }
}

/**
 * A phone paired before: the ids are saved and the app's config for them has been fetched, so
 * screens opened next show the server's values rather than the defaults.
 */
fun pairedWithConfig(clientLocationId: Int, customerId: Long) {
    // The ids are written before the config is obtained below.
    val files = ai.whoo.lib.communication.LocalFileReadWriter(org.robolectric.RuntimeEnvironment.getApplication())
    files.saveClientLocationId(ai.whoo.lib.communication.ClientLocationId(clientLocationId))
    files.saveCustomerId(ai.whoo.lib.communication.CustomerId(customerId))
    val config = AppUtils.getInstance(org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).get()).config
    // Waits up to 5 s for latestData and throws AssertionError otherwise.
    waitFor { config.latestData != null }
}
/**
 * The door-phone example's intercom at a location of its own (each IntercomManager keeps polling
 * its location's requests), camera and microphone allowed, with the shared data's residents.
 */
class DoorPhone(clientLocationId: Int) {
    val app: android.app.Application = org.robolectric.RuntimeEnvironment.getApplication()
    val config: ai.whoo.lib.DoorPhoneConfig
    val events = ai.whoo.lib.DoorPhoneEvents()
    val camera = ai.whoo.lib.DoorPhoneCamera()
    val activity: androidx.appcompat.app.AppCompatActivity
    val manager: ai.whoo.lib.IntercomManager

    init {
        // Granted first, before anything below is built.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val files = ai.whoo.lib.communication.LocalFileReadWriter(app)
        files.saveClientLocationId(ai.whoo.lib.communication.ClientLocationId(clientLocationId))
        config = ai.whoo.lib.DoorPhoneConfig(files)
        // The run's single SharedData is loaded on first access. It gets up to 10 s, twice
        // waitFor's default.
        waitFor(10) { sharedData.residents.isNotEmpty() }
        // A plain AppCompatActivity, taken through setup(), hosts the manager.
        activity = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        manager = ai.whoo.lib.IntercomManager(activity, config, ai.whoo.lib.DoorPhoneHardware(activity))
        // The camera and events objects are attached after construction, and tests read them back
        // through these fields.
        manager.setLocalCameraManager(camera)
        manager.setDoorbellVideoDelegate(events)
    }

    /**
     * first throws NoSuchElementException when no resident has that label.
     */
    fun resident(label: String) = manager.getResidents().first { it.label == label }

    /** A phone joining the door-phone's room, as VideoViewActivity does; disconnect it at the end. */
    fun joinAsPhone(roomName: String, dataTrack: com.twilio.video.LocalDataTrack? = null): com.twilio.video.Room {
        var room: com.twilio.video.Room? = null
        // The room is connected inside the token callback. room!! below requires that callback to
        // have run before executeWithToken returns, and token!! requires a non-null token.
        ai.whoo.lib.communication.TokenProxy(config, "/api/Twilio").executeWithToken(roomName, config.clientLocationId, "phone") { _, token ->
            val options = com.twilio.video.ConnectOptions.Builder(token!!).roomName(roomName).dataTracks(listOfNotNull(dataTrack)).build()
            room = com.twilio.video.Video.connect(app, options, object : ai.whoo.lib.helpers.TVIRoomDelegate() {})
        }
        return room!!
    }

    companion object {
        /** Loaded once per run: SharedData registers itself as the one global tree. */
        val sharedData by lazy {
            // lazy keeps one instance across all tests in the run, built over a file reader on the
            // Robolectric application.
            ai.whoo.lib.model.SharedData(ai.whoo.lib.communication.LocalFileReadWriter(org.robolectric.RuntimeEnvironment.getApplication()))
        }
    }
}

/**
 * From a main method: runs the host class (a Robolectric test class) against the local backend
 * stand-in, unless the whoo.server setting names another server, and exits with its result.
 */
fun runHost(host: Class<*>): Nothing {
    // The local server starts only when whoo.server is absent; reading LocalBackend.url also sets
    // that property.
    if (System.getProperty("whoo.server") == null) println("Local backend: ${LocalBackend.url}")
    // runClasses runs every test of host and collects failures instead of throwing them.
    val result = org.junit.runner.JUnitCore.runClasses(host)
    result.failures.forEach { println(it.trace) }
    // Exit code 0 on success and 1 otherwise; exitProcess never returns, hence the Nothing return
    // type.
    kotlin.system.exitProcess(if (result.wasSuccessful()) 0 else 1)
}
