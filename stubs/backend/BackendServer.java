// Stands in for the project's backend API, which is not in this repository.
// Serves the /api/... endpoints the app and the door-phone call, from a settings file and
// in-memory state, and the Amazon Chime meeting and SIP media application calls (setting chime.server). Run: java backend.BackendServer [port]  or  java backend.BackendServer code <clientLocationId> <customerId> [validDays]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    public static final String API_KEY = "test";
    private static final DateTimeFormatter PASS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String PASS_DAYS = "MTWHFSD"; // Monday .. Sunday, as in Repeats.kt

    // ---- Shared state (guarded by LOCK) ----
    private static final Object LOCK = new Object();
    private static final List<String> AUDITS = new ArrayList<>();
    private static final List<String> NOTIFICATIONS = new ArrayList<>();
    private static final Map<Integer, ArrayDeque<String>> ROOM_REQUESTS = new HashMap<>();
    private static final Set<String> USED_PASSES = new HashSet<>();
    private static final Map<Integer, JSONObject> SHARED = new HashMap<>();
    private static final Map<Integer, String> SHARED_SEEDS = new HashMap<>();
    private static final Map<Integer, JSONObject> ENCODED_LOCATIONS = new HashMap<>();
    private static final Map<String, byte[]> UPLOADS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> MEETINGS = new LinkedHashMap<>();
    private static final List<String> SIP_CALLS = new ArrayList<>();
    private static final AtomicLong COUNTER = new AtomicLong();
    private static volatile Clock clock = Clock.systemUTC();
    private static volatile boolean verbose;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    private BackendServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", BackendServer::handle);
        server.start();
        return new BackendServer(server, executor);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** e.g. "http://127.0.0.1:12345"; pass it as system property whoo.server. */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public String toString() {
        return baseUrl;
    }

    public static void main(String[] args) throws Exception {
        if (args.length >= 3 && args[0].equals("code")) {
            int days = args.length > 3 ? Integer.parseInt(args[3]) : 7;
            System.out.println(pairingCode(Integer.parseInt(args[1]), Long.parseLong(args[2]),
                    clock.instant().plus(Duration.ofDays(days))));
            return;
        }
        verbose = true;
        BackendServer running = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + running.baseUrl() + ", settings " + settingsPath().toAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- Static helpers for tests ----

    /** A 34-character pairing code for these ids that /api/AccessPointCoder accepts until expires. */
    public static String pairingCode(int clientLocationId, long customerId, Instant expires) {
        return Codes.pairingCode(clientLocationId, customerId, expires);
    }

    /** "v2x..." as /api/ClientLocationIdCoder hands it out. */
    public static String encodeClientLocationId(int clientLocationId) {
        return Codes.encodeClientLocationId(clientLocationId);
    }

    /** A visitor-pass code, as /api/VisitorPassCoder encodes it. repeats: "never", "daily" or letters of MTWHFSD. */
    public static String visitorPassCode(int clientLocationId, String accessPointName, String passName, String typeOfPass,
            LocalDateTime start, LocalDateTime end, String repeats, String zoneId) {
        return Codes.passCode(new JSONObject(Map.of("l", clientLocationId, "a", accessPointName, "n", passName,
                "t", typeOfPass, "s", PASS_TIME.format(start), "e", PASS_TIME.format(end), "r", repeats,
                "z", zoneId, "i", UUID.randomUUID().toString())));
    }

    /** Audit entries received, as JSON strings, oldest first. */
    public static List<String> audits() {
        synchronized (LOCK) {
            return new ArrayList<>(AUDITS);
        }
    }

    /** Residence-contact notifications received, as JSON strings, oldest first. */
    public static List<String> notifications() {
        synchronized (LOCK) {
            return new ArrayList<>(NOTIFICATIONS);
        }
    }

    /** Uploaded blob names with their byte counts. */
    public static Map<String, Integer> uploads() {
        synchronized (LOCK) {
            Map<String, Integer> sizes = new LinkedHashMap<>();
            UPLOADS.forEach((name, bytes) -> sizes.put(name, bytes.length));
            return sizes;
        }
    }

    public static byte[] uploadedBytes(String blobName) {
        synchronized (LOCK) {
            byte[] bytes = UPLOADS.get(blobName);
            return bytes == null ? null : bytes.clone();
        }
    }

    /** Chime meetings held, by MeetingId, with the ExternalUserIds of their attendees. */
    public static Map<String, List<String>> chimeMeetings() {
        synchronized (LOCK) {
            Map<String, List<String>> meetings = new LinkedHashMap<>();
            MEETINGS.forEach((id, meeting) -> {
                List<String> users = new ArrayList<>();
                JSONObject attendees = meeting.optJSONObject("Attendees");
                attendees.keys().forEachRemaining(key -> users.add(attendees.optJSONObject(key).optString("ExternalUserId")));
                meetings.put(id, users);
            });
            return meetings;
        }
    }

    /** SIP media application calls placed, as JSON strings, oldest first. */
    public static List<String> sipCalls() {
        synchronized (LOCK) {
            return new ArrayList<>(SIP_CALLS);
        }
    }

    /** Messages queued for a door-phone and not yet fetched. */
    public static List<String> pendingVideoRoomRequests(int clientLocationId) {
        synchronized (LOCK) {
            return new ArrayList<>(ROOM_REQUESTS.getOrDefault(clientLocationId, new ArrayDeque<>()));
        }
    }

    /** The shared-data tree the server holds for a location, as JSON (seeded on first use). */
    public static String sharedData(int clientLocationId) throws IOException, JSONException {
        JSONObject settings = settings();
        synchronized (LOCK) {
            return tree(clientLocationId, settings).toString();
        }
    }

    /** The time the server compares passes and expirations against; null restores the system clock. */
    public static void setClock(Clock newClock) {
        clock = newClock == null ? Clock.systemUTC() : newClock;
    }

    /** Forgets every queue, audit, notification, upload, used pass and shared-data tree. */
    public static void reset() {
        synchronized (LOCK) {
            AUDITS.clear();
            NOTIFICATIONS.clear();
            ROOM_REQUESTS.clear();
            USED_PASSES.clear();
            SHARED.clear();
            SHARED_SEEDS.clear();
            ENCODED_LOCATIONS.clear();
            UPLOADS.clear();
            MEETINGS.clear();
            SIP_CALLS.clear();
        }
    }

    // ---- Settings ----

    /** System property backend.settings, else stubs/backend/settings.json. */
    static Path settingsPath() {
        return Paths.get(System.getProperty("backend.settings", "stubs/backend/settings.json"));
    }

    /** The settings file, reread each time; null when it does not exist. */
    static JSONObject settings() throws IOException {
        Path path = settingsPath();
        if (!Files.exists(path)) {
            return null;
        }
        try {
            return new JSONObject(Files.readString(path));
        } catch (JSONException e) {
            throw new IOException("settings file " + path + " is not a JSON object: " + e.getMessage());
        }
    }

    /** Top-level entries overridden by the object under the clientLocationId key. */
    static JSONObject entries(JSONObject settings, int clientLocationId) throws JSONException {
        JSONObject entries = new JSONObject();
        if (settings == null) {
            return entries;
        }
        copyEntries(settings, entries);
        JSONObject override = settings.optJSONObject(String.valueOf(clientLocationId));
        if (override != null) {
            copyEntries(override, entries);
        }
        return entries;
    }

    private static void copyEntries(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = from.get(key);
            if (key.equals("sharedData") || key.startsWith("_") || value instanceof JSONObject) {
                continue; // "_..." keys are comments
            }
            if (value instanceof JSONArray array) {
                // lists are comma-separated, as ParamParser splits them
                List<String> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getString(i));
                }
                to.put(key, String.join(",", items));
            } else {
                to.put(key, String.valueOf(value));
            }
        }
    }

    // ---- HTTP plumbing ----

    private static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        JSONObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            this.body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    json = new JSONObject(text);
                } catch (JSONException ignored) {
                    // left null; handlers that need a body refuse it
                }
            }
        }

        /** A query parameter, else a field of the JSON body. */
        String param(String name) {
            String value = query.get(name);
            if (value == null && json != null && json.has(name)) {
                value = json.optString(name);
            }
            return value;
        }

        Integer intParam(String name) {
            try {
                return Integer.valueOf(param(name).trim());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** A response status with its JSON body. */
    private record Reply(int status, JSONObject body) {
    }

    private static Reply ok(JSONObject body) {
        return new Reply(200, body);
    }

    /** Every error answer is a JSON object: {"error": message, "AdditionalInformation": message}. */
    private static Reply error(int status, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("error", message).put("AdditionalInformation", message);
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        return new Reply(status, body);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            reply = route(new Req(ex));
        } catch (Exception e) {
            reply = error(500, "backend stand-in failed: " + e);
        }
        byte[] bytes = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        if (verbose) {
            System.out.println(what + " -> " + reply.status() + " " + reply.body());
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), reply.status() == 204 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (reply.status() != 204) {
                out.write(bytes);
            }
        }
    }

    private static Reply route(Req r) throws Exception {
        String path = r.path.toLowerCase(Locale.ROOT);
        if (path.startsWith("/blob/")) {
            return r.method.equals("PUT") ? blobPut(r) : error(405, r.method + " not allowed on blobs");
        }
        if (path.startsWith("/meetings") || path.startsWith("/sip-media-applications/")) {
            return chime(r);
        }
        if (!path.startsWith("/api/")) {
            return error(404, "no such endpoint: " + r.path);
        }
        if (!API_KEY.equals(r.ex.getRequestHeaders().getFirst("api_key"))) {
            return error(401, "missing or wrong api_key header");
        }
        boolean get = r.method.equals("GET");
        boolean write = r.method.equals("PUT") || r.method.equals("POST");
        switch (path) {
            case "/api/config":
                return get ? config(r) : notAllowed(r);
            case "/api/accesspointcoder":
                return get ? accessPoint(r) : notAllowed(r);
            case "/api/videoroomrequests":
                return get ? takeRoomRequests(r) : write ? queueRoomRequest(r) : notAllowed(r);
            case "/api/twilio":
                return get ? token(r, "video") : notAllowed(r);
            case "/api/twiliovoiceandroid":
                return get ? token(r, "voice-android") : notAllowed(r);
            case "/api/twiliovoicedoorphone":
                return get ? token(r, "voice-doorphone") : notAllowed(r);
            case "/api/visitorpasscoder":
                return get ? visitorPass(r) : notAllowed(r);
            case "/api/audit":
                return write ? audit(r) : notAllowed(r);
            case "/api/shareddata":
                return get ? getShared(r) : write ? updateShared(r) : r.method.equals("DELETE") ? deleteShared(r) : notAllowed(r);
            case "/api/notifyresidencecontact":
                return write ? notifyContact(r) : notAllowed(r);
            case "/api/clientlocationidcoder":
                return get ? clientLocationIdCoder(r) : notAllowed(r);
            case "/api/fileupload":
                return write ? prepareUpload(r) : notAllowed(r);
            default:
                return error(404, "no such endpoint: " + r.path);
        }
    }

    private static Reply notAllowed(Req r) {
        return error(405, r.method + " not allowed on " + r.path);
    }

    private static Reply missing(String name) {
        return error(400, "missing or invalid parameter " + name);
    }

    // ---- /api/Config ----

    private static Reply config(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        return ok(new JSONObject().put("Entries", entries(settings(), clientLocationId)));
    }

    // ---- /api/AccessPointCoder ----

    private static Reply accessPoint(Req r) throws Exception {
        String code = r.param("encodedAccessPoint");
        Codes.Pairing pairing = Codes.decodePairing(code);
        if (pairing == null) {
            return error(404, "unknown pairing code");
        }
        if (!pairing.expires().isAfter(clock.instant())) {
            return error(410, "pairing code expired at " + pairing.expires());
        }
        return ok(new JSONObject()
                .put("clientLocationId", pairing.clientLocationId())
                .put("accessPointName", String.valueOf(pairing.customerId()))
                .put("expirationTime", pairing.expires().toString()));
    }

    // ---- /api/VideoRoomRequests ----

    private static Reply queueRoomRequest(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        String message = r.param("accessPointName");
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        if (message == null || message.isEmpty()) {
            return missing("accessPointName");
        }
        int pending;
        synchronized (LOCK) {
            ArrayDeque<String> queue = ROOM_REQUESTS.computeIfAbsent(clientLocationId, id -> new ArrayDeque<>());
            queue.add(message);
            pending = queue.size();
        }
        return ok(new JSONObject().put("clientLocationId", clientLocationId).put("queued", message).put("pending", pending));
    }

    private static Reply takeRoomRequests(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        JSONArray requests = new JSONArray();
        synchronized (LOCK) {
            ArrayDeque<String> queue = ROOM_REQUESTS.remove(clientLocationId);
            if (queue != null) {
                queue.forEach(requests::put);
            }
        }
        return ok(new JSONObject().put("Requests", requests));
    }

    // ---- /api/Twilio, /api/TwilioVoiceAndroid, /api/TwilioVoiceDoorPhone ----

    private static Reply token(Req r, String kind) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        String asked = r.param("accessPointName");
        String device = r.param("intercomDeviceName");
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        if (asked == null || asked.isEmpty()) {
            return missing("accessPointName");
        }
        String deviceIdentity = (device == null || device.isEmpty() ? "device" : device) + "_" + clientLocationId;
        Instant now = clock.instant();
        JSONObject payload = new JSONObject()
                .put("iss", "whoo-backend-stand-in")
                .put("jti", "tok" + COUNTER.incrementAndGet())
                .put("iat", now.getEpochSecond())
                .put("exp", now.plus(Duration.ofHours(1)).getEpochSecond())
                .put("clientLocationId", clientLocationId)
                .put("grant", kind);
        switch (kind) {
            case "video" -> payload.put("identity", deviceIdentity).put("room", asked); // accessPointName is the room
            case "voice-android" -> payload.put("identity", asked); // accessPointName is the phone's identity
            default -> payload.put("identity", deviceIdentity).put("to", asked); // accessPointName is whom to call
        }
        return ok(new JSONObject().put("AdditionalInformation", Codes.token(payload)));
    }

    // ---- /api/VisitorPassCoder ----

    private static Reply visitorPass(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        boolean disabled = "true".equalsIgnoreCase(entries(settings(), clientLocationId).optString("disableVisitorPasses"));
        String encoded = r.param("encodedVisitorPass");
        if (encoded != null) {
            return validatePass(clientLocationId, encoded, disabled);
        }
        if (disabled) {
            return error(403, "visitor passes are disabled at location " + clientLocationId);
        }
        String type = r.param("typeOfPass");
        if (!"MultiUse".equals(type) && !"OneTimeUse".equals(type)) {
            return missing("typeOfPass");
        }
        LocalDateTime start = passTime(r.param("startDateTimeLocal"));
        LocalDateTime end = passTime(r.param("endDateTimeLocal"));
        if (start == null) {
            return missing("startDateTimeLocal");
        }
        if (end == null || !end.isAfter(start)) {
            return missing("endDateTimeLocal");
        }
        String repeats = r.param("repeats") == null || r.param("repeats").isEmpty() ? "never" : r.param("repeats");
        if (!repeats.equals("never") && !repeats.equals("daily") && !repeats.matches("[" + PASS_DAYS + "]+")) {
            return missing("repeats");
        }
        ZoneId zone = zone(r.param("timezone"));
        if (zone == null) {
            return missing("timezone");
        }
        String accessPointName = r.param("accessPointName") == null ? "" : r.param("accessPointName");
        String passName = r.param("passName") == null ? "" : r.param("passName");
        return ok(new JSONObject().put("AdditionalInformation", visitorPassCode(clientLocationId, accessPointName,
                passName, type, start, end, repeats, zone.getId())));
    }

    private static Reply validatePass(int clientLocationId, String encoded, boolean disabled) throws Exception {
        JSONObject pass = Codes.decodePass(encoded);
        LocalDateTime start = pass == null ? null : passTime(pass.optString("s"));
        LocalDateTime end = pass == null ? null : passTime(pass.optString("e"));
        ZoneId zone = pass == null ? null : zone(pass.optString("z"));
        if (start == null || end == null || zone == null) {
            return error(401, "not a valid visitor pass");
        }
        String name = pass.optString("n");
        if (disabled) {
            return error(401, "visitor passes are disabled at location " + clientLocationId);
        }
        int passLocation = pass.optInt("l");
        if (passLocation != clientLocationId && !sameBuilding(passLocation, clientLocationId)) {
            return error(401, "pass " + name + " is not valid at this entrance");
        }
        LocalDateTime now = LocalDateTime.now(clock.withZone(zone));
        String denial = passDenial(pass.optString("r"), start, end, now);
        if (denial != null) {
            return error(401, "pass " + name + " " + denial);
        }
        if ("OneTimeUse".equals(pass.optString("t"))) {
            synchronized (LOCK) {
                if (!USED_PASSES.add(pass.optString("i"))) {
                    return error(401, "pass " + name + " has already been used");
                }
            }
        }
        return ok(new JSONObject().put("AdditionalInformation", name));
    }

    /** The door's location is one of the effectiveClientLocationIds configured for the pass's location. */
    private static boolean sameBuilding(int passLocation, int doorLocation) throws Exception {
        for (String id : entries(settings(), passLocation).optString("effectiveClientLocationIds").split(",")) {
            if (id.trim().equals(String.valueOf(doorLocation))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when now (local time in the pass's zone) is inside the pass. A "never" pass runs from start
     * to end; a repeating pass is valid on its days between the start and end dates, during the daily
     * window from the start time to the end time (a window whose end is not after its start runs past
     * midnight, or all day when both are equal).
     */
    static String passDenial(String repeats, LocalDateTime start, LocalDateTime end, LocalDateTime now) {
        if (now.isBefore(start)) {
            return "is not valid before " + start;
        }
        if (repeats.isEmpty() || repeats.equals("never")) {
            return now.isAfter(end) ? "expired at " + end : null;
        }
        LocalTime from = start.toLocalTime();
        LocalTime to = end.toLocalTime();
        LocalTime time = now.toLocalTime();
        java.time.LocalDate day = now.toLocalDate(); // the day the current window opened
        if (to.isAfter(from)) {
            if (time.isBefore(from) || time.isAfter(to)) {
                return "is only valid from " + from + " to " + to;
            }
        } else if (!to.equals(from)) {
            if (time.isBefore(from) && time.isAfter(to)) {
                return "is only valid from " + from + " to " + to + " (next day)";
            }
            if (time.isBefore(from)) {
                day = day.minusDays(1);
            }
        }
        if (day.isBefore(start.toLocalDate())) {
            return "is not valid before " + start;
        }
        if (day.isAfter(end.toLocalDate())) {
            return "expired on " + end.toLocalDate();
        }
        DayOfWeek weekday = day.getDayOfWeek();
        if (!repeats.equals("daily") && repeats.indexOf(PASS_DAYS.charAt(weekday.getValue() - 1)) < 0) {
            return "is not valid on " + weekday.getDisplayName(java.time.format.TextStyle.FULL, Locale.US);
        }
        return null;
    }

    private static LocalDateTime passTime(String text) {
        try {
            return LocalDateTime.parse(text, PASS_TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A zone id, offset, or short name such as PST, PDT, CEST (as Joda's getShortName gives them). */
    static ZoneId zone(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        String tz = name.trim();
        Map<String, String> ambiguous = Map.of("BST", "Europe/London", "IST", "Asia/Kolkata", "CST", "America/Chicago");
        try {
            return ZoneId.of(ambiguous.getOrDefault(tz, tz));
        } catch (DateTimeException ignored) {
            // not an id or offset
        }
        try {
            return ZoneId.from(DateTimeFormatter.ofPattern("zzz", Locale.US).parse(tz));
        } catch (DateTimeException ignored) {
            // not a short name
        }
        try {
            return ZoneId.of(tz, ZoneId.SHORT_IDS);
        } catch (DateTimeException e) {
            return null;
        }
    }

    // ---- /api/Audit ----

    private static Reply audit(Req r) throws Exception {
        if (r.json == null) {
            return error(400, "the audit entry must be a JSON object body");
        }
        JSONObject entry = new JSONObject(r.json.toString());
        if (r.intParam("clientLocationId") != null && !entry.has("ClientLocationId")) {
            entry.put("ClientLocationId", r.intParam("clientLocationId"));
        }
        synchronized (LOCK) {
            AUDITS.add(entry.toString());
        }
        return ok(new JSONObject());
    }

    // ---- /api/SharedData ----
    // One tree per clientLocationId: nested objects whose list elements are keyed "0", "1", ...;
    // leaves are strings. Seeded from settings "sharedData" (the location's override first).

    /** Caller holds LOCK. Reseeds when the settings' sharedData for the location has changed. */
    private static JSONObject tree(int clientLocationId, JSONObject settings) throws JSONException {
        Object seed = null;
        if (settings != null) {
            JSONObject override = settings.optJSONObject(String.valueOf(clientLocationId));
            seed = override != null && override.has("sharedData") ? override.opt("sharedData") : settings.opt("sharedData");
        }
        String seedText = seed == null ? null : seed.toString();
        JSONObject tree = SHARED.get(clientLocationId);
        if (tree == null || (seedText != null && !seedText.equals(SHARED_SEEDS.get(clientLocationId)))) {
            Object normalized = seed instanceof JSONObject || seed instanceof JSONArray ? normalize(seed) : new JSONObject();
            tree = (JSONObject) normalized;
            tree.put("LastModifiedOn", clock.instant().toString());
            SHARED.put(clientLocationId, tree);
            SHARED_SEEDS.put(clientLocationId, seedText);
        }
        return tree;
    }

    /** Arrays become objects keyed by index; scalars become strings. */
    private static Object normalize(Object value) throws JSONException {
        if (value instanceof JSONObject object) {
            JSONObject out = new JSONObject();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, normalize(object.get(key)));
            }
            return out;
        }
        if (value instanceof JSONArray array) {
            JSONObject out = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                out.put(String.valueOf(i), normalize(array.get(i)));
            }
            return out;
        }
        return String.valueOf(value);
    }

    /** "$", "$.residents", "$.residents[2].contacts[0]" to their keys; null when not rooted at "$". */
    private static List<String> xpath(String xpath) {
        if (xpath == null || !xpath.startsWith("$")) {
            return null;
        }
        List<String> keys = new ArrayList<>();
        for (String key : xpath.substring(1).split("[.\\[\\]]+")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static Reply getShared(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        JSONObject settings = settings();
        synchronized (LOCK) {
            return ok(new JSONObject(tree(clientLocationId, settings).toString()));
        }
    }

    /** Sets each key of the body on the node at xpath (default "$"), creating the path as needed. */
    private static Reply updateShared(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        String xpathText = r.query.getOrDefault("xpath", "$");
        List<String> keys = xpath(xpathText);
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        if (keys == null) {
            return missing("xpath");
        }
        if (r.json == null) {
            return error(400, "the update must be a JSON object body");
        }
        JSONObject settings = settings();
        synchronized (LOCK) {
            JSONObject node = tree(clientLocationId, settings);
            for (String key : keys) {
                JSONObject child = node.optJSONObject(key);
                if (child == null) {
                    child = new JSONObject();
                    node.put(key, child);
                }
                node = child;
            }
            JSONObject update = (JSONObject) normalize(r.json);
            for (Iterator<String> it = update.keys(); it.hasNext(); ) {
                String key = it.next();
                node.put(key, update.get(key));
            }
            String now = clock.instant().toString();
            tree(clientLocationId, settings).put("LastModifiedOn", now);
            return ok(new JSONObject().put("clientLocationId", clientLocationId).put("xpath", xpathText)
                    .put("updated", new JSONArray(iterable(update.keys()))).put("LastModifiedOn", now));
        }
    }

    /** Removes the node at xpath, e.g. "$.residents[3]". */
    private static Reply deleteShared(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        String xpathText = r.param("xpath");
        List<String> keys = xpath(xpathText);
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        if (keys == null || keys.isEmpty()) {
            return missing("xpath");
        }
        JSONObject settings = settings();
        synchronized (LOCK) {
            JSONObject node = tree(clientLocationId, settings);
            for (String key : keys.subList(0, keys.size() - 1)) {
                node = node.optJSONObject(key);
                if (node == null) {
                    return error(404, "nothing at " + xpathText);
                }
            }
            if (node.remove(keys.get(keys.size() - 1)) == null) {
                return error(404, "nothing at " + xpathText);
            }
            String now = clock.instant().toString();
            tree(clientLocationId, settings).put("LastModifiedOn", now);
            return ok(new JSONObject().put("clientLocationId", clientLocationId).put("deleted", xpathText).put("LastModifiedOn", now));
        }
    }

    private static List<String> iterable(Iterator<String> keys) {
        List<String> list = new ArrayList<>();
        keys.forEachRemaining(list::add);
        return list;
    }

    // ---- /api/NotifyResidenceContact ----

    private static Reply notifyContact(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        String customerId = r.param("customerId");
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        if (customerId == null || !customerId.trim().matches("-?[0-9]+")) {
            return missing("customerId");
        }
        long id = COUNTER.incrementAndGet();
        JSONObject note = new JSONObject()
                .put("notificationId", id)
                .put("clientLocationId", clientLocationId)
                .put("customerId", Long.parseLong(customerId.trim()))
                .put("intercomDeviceName", r.param("intercomDeviceName") == null ? "" : r.param("intercomDeviceName"))
                .put("configName", r.param("configName") == null ? "" : r.param("configName"))
                .put("time", clock.instant().toString());
        synchronized (LOCK) {
            NOTIFICATIONS.add(note.toString());
        }
        return ok(note);
    }

    // ---- /api/ClientLocationIdCoder ----

    private static Reply clientLocationIdCoder(Req r) throws Exception {
        String encoded = r.param("encodedClientLocationId");
        if (encoded != null) {
            int[] decoded = Codes.decodeClientLocationId(encoded.trim());
            if (decoded == null) {
                return missing("encodedClientLocationId");
            }
            JSONObject reply = new JSONObject().put("clientLocationId", decoded[0]).put("parityCheck", decoded[1]);
            synchronized (LOCK) {
                JSONObject state = ENCODED_LOCATIONS.get(decoded[0]);
                reply.put("markedAsReplaced", decoded[1] == 0 && state != null && state.optBoolean("markedAsReplaced"));
            }
            return ok(reply);
        }
        Integer clientLocationId = r.intParam("clientLocationId");
        if (clientLocationId == null || !Codes.encodableClientLocationId(clientLocationId)) {
            return missing("clientLocationId");
        }
        Integer durationSec = r.param("durationSec") == null ? Integer.valueOf(0) : r.intParam("durationSec");
        if (durationSec == null || durationSec < 0) {
            return missing("durationSec");
        }
        JSONObject state = new JSONObject()
                .put("clientLocationId", clientLocationId)
                .put("encodedClientLocationId", Codes.encodeClientLocationId(clientLocationId))
                .put("markedAsReplaced", "true".equalsIgnoreCase(r.param("markAsReplaced")))
                .put("durationSec", durationSec);
        synchronized (LOCK) {
            ENCODED_LOCATIONS.put(clientLocationId, state);
        }
        return ok(new JSONObject(state.toString()));
    }

    // ---- /api/FileUpload and the blob PUT ----

    private static Reply prepareUpload(Req r) throws Exception {
        Integer clientLocationId = r.intParam("clientLocationId");
        String fileName = r.param("fileName");
        if (clientLocationId == null) {
            return missing("clientLocationId");
        }
        if (fileName == null || fileName.isBlank()) {
            return missing("fileName");
        }
        String blobName = clientLocationId + "-" + clock.instant().toEpochMilli() + "-" + COUNTER.incrementAndGet()
                + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        long expires = clock.instant().plus(Duration.ofHours(1)).getEpochSecond();
        String host = r.ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + r.ex.getLocalAddress().getPort();
        }
        JSONObject prepared = new JSONObject()
                .put("BlobName", blobName)
                .put("BaseUrl", "http://" + host + "/blob/uploads/" + blobName)
                .put("SasToken", "?sv=2021-08-06&sr=b&sp=cw&se=" + expires + "&sig=" + blobSignature(blobName, expires));
        return ok(new JSONObject().put("PreparedUpload", prepared));
    }

    private static String blobSignature(String blobName, long expires) {
        return Codes.b64(Codes.hmac("blob", (blobName + "|" + expires).getBytes(StandardCharsets.UTF_8)));
    }

    private static Reply blobPut(Req r) throws Exception {
        String prefix = "/blob/uploads/";
        if (!r.path.startsWith(prefix) || r.path.length() == prefix.length()) {
            return error(404, "no such container: " + r.path);
        }
        String blobName = r.path.substring(prefix.length());
        long expires;
        try {
            expires = Long.parseLong(r.query.getOrDefault("se", ""));
        } catch (NumberFormatException e) {
            return error(403, "missing SAS expiry");
        }
        // Only se and sig are checked here, and sv, sr and sp are ignored; Azure Blob Storage
        // signs over more of the SAS fields with the account key and also enforces the sp
        // permissions.
        if (!blobSignature(blobName, expires).equals(r.query.get("sig"))) {
            return error(403, "SAS signature does not match");
        }
        if (clock.instant().getEpochSecond() > expires) {
            return error(403, "SAS token expired");
        }
        // The body is stored even when no x-ms-blob-type header is sent, unlike Azure's Put Blob,
        // which rejects such a request and answers a success with 201 and an empty body rather
        // than this JSON.
        synchronized (LOCK) {
            UPLOADS.put(blobName, r.body);
        }
        return new Reply(201, new JSONObject().put("BlobName", blobName).put("bytes", r.body.length));
    }

    // ---- Amazon Chime: /meetings[/{id}[/attendees[/{id}]]], /sip-media-applications/{id}/calls ----

    private static Reply chime(Req r) throws Exception {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        // Only the presence of the header, its SigV4 prefix and X-Amz-Date are checked, and the
        // signature itself is never verified, unlike Amazon Chime, which rejects a request whose
        // signature does not match.
        if (auth == null || !auth.startsWith("AWS4-HMAC-SHA256 Credential=") || r.ex.getRequestHeaders().getFirst("X-Amz-Date") == null) {
            return error(403, "missing AWS Signature Version 4 authorization");
        }
        String[] parts = r.path.substring(1).split("/", -1);
        boolean post = r.method.equals("POST");
        boolean delete = r.method.equals("DELETE");
        if (parts[0].equals("sip-media-applications")) {
            return parts.length == 3 && parts[2].equals("calls") ? (post ? sipCall(r, parts[1]) : notAllowed(r))
                    : error(404, "no such endpoint: " + r.path);
        }
        synchronized (LOCK) {
            if (parts.length == 1) {
                return post ? createMeeting(r) : notAllowed(r);
            }
            JSONObject meeting = MEETINGS.get(parts[1]);
            if (meeting == null) {
                return error(404, "no meeting " + parts[1]);
            }
            if (parts.length == 2) {
                return delete && MEETINGS.remove(parts[1]) != null ? new Reply(204, new JSONObject()) : notAllowed(r);
            }
            JSONObject attendees = meeting.getJSONObject("Attendees");
            if (!parts[2].equals("attendees") || parts.length > 4) {
                return error(404, "no such endpoint: " + r.path);
            }
            if (parts.length == 4) {
                return !delete ? notAllowed(r) : attendees.remove(parts[3]) != null ? new Reply(204, new JSONObject())
                        : error(404, "no attendee " + parts[3]);
            }
            return post ? createAttendee(r, meeting, attendees) : notAllowed(r);
        }
    }

    /** Caller holds LOCK. */
    private static Reply createMeeting(Req r) throws Exception {
        if (r.json == null || r.json.optString("ClientRequestToken").isEmpty()) {
            return missing("ClientRequestToken");
        }
        if (r.json.optString("MediaRegion").isEmpty()) {
            return missing("MediaRegion");
        }
        // The meeting is returned without a MediaPlacement, unlike Chime's CreateMeeting response,
        // which includes the media URLs clients connect to.
        JSONObject meeting = new JSONObject()
                .put("MeetingId", UUID.randomUUID().toString())
                .put("ExternalMeetingId", r.json.optString("ExternalMeetingId"))
                .put("MediaRegion", r.json.getString("MediaRegion"))
                .put("MeetingFeatures", r.json.optJSONObject("MeetingFeatures") == null ? new JSONObject() : r.json.getJSONObject("MeetingFeatures"));
        MEETINGS.put(meeting.getString("MeetingId"), new JSONObject(meeting.toString()).put("Attendees", new JSONObject()));
        return ok(new JSONObject().put("Meeting", meeting));
    }

    /** Caller holds LOCK. */
    private static Reply createAttendee(Req r, JSONObject meeting, JSONObject attendees) throws Exception {
        String user = r.json == null ? "" : r.json.optString("ExternalUserId");
        if (user.length() < 2 || user.length() > 64) {
            return missing("ExternalUserId");
        }
        JSONObject limit = meeting.getJSONObject("MeetingFeatures").optJSONObject("Attendee");
        if (limit != null && attendees.length() >= limit.optInt("MaxCount", Integer.MAX_VALUE)) {
            return error(400, "meeting " + meeting.getString("MeetingId") + " is full");
        }
        JSONObject attendee = new JSONObject()
                .put("AttendeeId", UUID.randomUUID().toString())
                .put("ExternalUserId", user)
                .put("JoinToken", Codes.b64(Codes.hmac("chime", (meeting.getString("MeetingId") + "|" + user + "|"
                        + COUNTER.incrementAndGet()).getBytes(StandardCharsets.UTF_8))));
        attendees.put(attendee.getString("AttendeeId"), attendee);
        return ok(new JSONObject().put("Attendee", attendee));
    }

    /**
     * Any SIP media application id is accepted, and the call is only recorded in SIP_CALLS,
     * whereas Amazon Chime looks the application up and places a real phone call.
     */
    private static Reply sipCall(Req r, String sipMediaApplicationId) throws Exception {
        for (String number : new String[] {"FromPhoneNumber", "ToPhoneNumber"}) {
            if (r.json == null || !r.json.optString(number).matches("\\+[1-9][0-9]{1,14}")) {
                return missing(number);
            }
        }
        JSONObject call = new JSONObject(r.json.toString())
                .put("TransactionId", UUID.randomUUID().toString())
                .put("SipMediaApplicationId", sipMediaApplicationId);
        synchronized (LOCK) {
            SIP_CALLS.add(call.toString());
        }
        return new Reply(201, new JSONObject().put("SipMediaApplicationCall",
                new JSONObject().put("TransactionId", call.getString("TransactionId"))));
    }
}
