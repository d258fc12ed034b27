// Stand-in for the app's servers (back office, content server, sign-in, form upload and DCM sync,
// push device registration, Cellforce targeting, REST page APIs): one HTTP server on 127.0.0.1 at
// the port of the app configuration's backOfficeURL, serving stubs/server/content/.
package com.lormeno.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoints:
 * <ul>
 * <li>GET any other path: the file of that path under content/ (query ignored), with Last-Modified
 * and ETag; 304 when If-None-Match or If-Modified-Since shows the client's copy is current.</li>
 * <li>POST /auth/signin: checks username/password (JSON or form, keys in any case) against
 * content/users.json; {"success":1,"status":"SUCCESS","token":...} or success 0, status FAILURE.</li>
 * <li>POST /auth/token: OAuth code exchange (form); {"access_token":...,"token_type":"bearer"} for a
 * request carrying a code, else 400 {"error":"invalid_request"}.</li>
 * <li>POST /upload/...: form submits, registrations, photos and DCM sync items (JSON, form or
 * multipart, whose file parts are kept as sent); kept in memory, answered
 * {"STATUS":"Success","MESSAGE":...,"GUID":...}.</li>
 * <li>POST /devices/register: push device registration (JSON with application.packageId).</li>
 * <li>POST /cellforce/register|location|targets: form posts with the apikey header of
 * content/cellforce.json; {"status":"success","details":..,"errcode":..,"fences":[..],"beacons":[..]}.</li>
 * <li>/rest/{collection}[/{id}]: GET, POST, PUT, DELETE of JSON items seeded from
 * content/rest/{collection}.json.</li>
 * </ul>
 * A request whose query carries a "token" that no sign-in gave out is answered 401. Every accepted
 * POST body is recorded by path, see {@link #received(String)} and {@link #receivedFiles(String)}.
 */
public final class StubServer {

    private static final File CONFIG = new File("src/main/res/raw/android_app_config.json");
    private static final File CONTENT = new File("stubs/server/content");

    private final HttpServer mServer;
    private final Map<String, List<Map<String, String>>> mReceived = new LinkedHashMap<>();
    private final Map<String, List<Map<String, byte[]>>> mReceivedFiles = new LinkedHashMap<>();
    private final Set<String> mTokens = new HashSet<>();
    private final Set<String> mCellforceDevices = new HashSet<>();
    private final Map<String, Map<String, JSONObject>> mRest = new LinkedHashMap<>();

    private StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the server at the port of the configuration's backOfficeURL. */
    public static StubServer start() throws IOException {
        Matcher m = Pattern.compile("\"backOfficeURL\"\\s*:\\s*\"([^\"]+)\"").matcher(Files.readString(CONFIG.toPath()));
        if (!m.find()) {
            throw new IOException("no backOfficeURL in " + CONFIG);
        }
        return new StubServer(URI.create(m.group(1)).getPort());
    }

    public void close() {
        mServer.stop(0);
    }

    /** The bodies posted to a path (e.g. "/upload/feedback"), oldest first, as name to value (a file part: its file name). */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(mReceived.getOrDefault(path, Collections.emptyList()));
    }

    /** The file parts of the bodies posted to a path, oldest first (one map a body), as name to the file's bytes. */
    public synchronized List<Map<String, byte[]>> receivedFiles(String path) {
        return new ArrayList<>(mReceivedFiles.getOrDefault(path, Collections.emptyList()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher token = Pattern.compile("(?:^|&)token=([^&]*)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
        try {
            if (token.find() && !hasToken(URLDecoder.decode(token.group(1), StandardCharsets.UTF_8))) {
                reply(ex, 401, new JSONObject().put("status", "failure").put("message", "sign in again"));
            } else if (path.startsWith("/rest/")) {
                rest(ex, path);
            } else if ("POST".equals(ex.getRequestMethod())) {
                post(ex, path);
            } else {
                file(ex, path);
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized boolean hasToken(String token) {
        return mTokens.contains(token);
    }

    private void file(HttpExchange ex, String path) throws IOException {
        File file = new File(CONTENT, path);
        File zipDir = new File(CONTENT, path.replaceFirst("\\.zip$", ""));
        boolean zip = path.endsWith(".zip") && zipDir.isDirectory();
        if (!(file.isFile() || zip) || !file.getCanonicalPath().startsWith(CONTENT.getCanonicalPath())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (zip) {
            file = zipDir;
        }
        byte[] body = zip ? zip(zipDir) : Files.readAllBytes(file.toPath());
        String etag = "\"" + digest(body) + "\"";
        long modified = file.lastModified() / 1000 * 1000;
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
        String inm = ex.getRequestHeaders().getFirst("If-None-Match");
        String ims = ex.getRequestHeaders().getFirst("If-Modified-Since");
        boolean current = (inm != null) ? inm.equals(etag) : notModifiedSince(http, ims, modified);
        if (current) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".html") ? "text/html" : name.endsWith(".png") ? "image/png" : zip ? "application/zip" : "application/octet-stream";
        send(ex, 200, type, body);
    }

    /** A directory's files as a zip archive (an applet is served this way). */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
                Stream<Path> files = Files.walk(dir.toPath())) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                if (Files.isRegularFile(f)) {
                    ZipEntry entry = new ZipEntry(dir.toPath().relativize(f).toString());
                    entry.setTime(f.toFile().lastModified());
                    zip.putNextEntry(entry);
                    zip.write(Files.readAllBytes(f));
                }
            }
        }
        return bytes.toByteArray();
    }

    private static boolean notModifiedSince(SimpleDateFormat http, String ims, long modified) {
        try {
            return ims != null && http.parse(ims).getTime() >= modified;
        } catch (ParseException e) {
            return false;
        }
    }

    private void post(HttpExchange ex, String path) throws IOException, JSONException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> body = readBody(ex, files);
        JSONObject answer;
        int code = 200;
        if ("/auth/signin".equals(path)) {
            answer = signIn(body);
        } else if ("/auth/token".equals(path)) {
            code = body.getOrDefault("code", "").isEmpty() ? 400 : 200;
            answer = (code == 400) ? new JSONObject().put("error", "invalid_request")
                    : new JSONObject().put("access_token", newToken()).put("token_type", "bearer");
        } else if (path.startsWith("/upload/")) {
            answer = new JSONObject().put("STATUS", body.isEmpty() ? "Failure" : "Success")
                    .put("MESSAGE", body.isEmpty() ? "" : "Received " + body.size() + " fields");
            if (!body.isEmpty()) {
                answer.put("GUID", body.getOrDefault("guid", UUID.randomUUID().toString()));
            }
        } else if ("/devices/register".equals(path)) {
            JSONObject app = new JSONObject(body.getOrDefault("application", "{}"));
            boolean ok = !app.optString("packageId").isEmpty() && body.containsKey("platformType");
            code = ok ? 201 : 400;
            answer = new JSONObject().put("status", ok ? "success" : "failure");
        } else if (path.startsWith("/cellforce/")) {
            answer = cellforce(ex, path, body);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (code < 300 && !"failure".equalsIgnoreCase(answer.optString("status")) && !"Failure".equals(answer.optString("STATUS"))) {
            synchronized (this) {
                mReceived.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                mReceivedFiles.computeIfAbsent(path, k -> new ArrayList<>()).add(files);
            }
        }
        reply(ex, code, answer);
    }

    private JSONObject signIn(Map<String, String> body) throws IOException, JSONException {
        String user = null, password = null;
        for (Map.Entry<String, String> e : body.entrySet()) {
            if ("username".equalsIgnoreCase(e.getKey())) user = e.getValue();
            if ("password".equalsIgnoreCase(e.getKey())) password = e.getValue();
        }
        JSONArray users = new JSONObject(read("users.json")).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(user) && u.getString("password").equals(password)) {
                return new JSONObject().put("success", 1).put("status", "SUCCESS").put("token", newToken());
            }
        }
        return new JSONObject().put("success", 0).put("status", "FAILURE").put("message", "Wrong user name or password");
    }

    /** A token of this server's making, accepted from now on. */
    private synchronized String newToken() {
        String token = UUID.randomUUID().toString();
        mTokens.add(token);
        return token;
    }

    private JSONObject cellforce(HttpExchange ex, String path, Map<String, String> form) throws IOException, JSONException {
        JSONObject conf = new JSONObject(read("cellforce.json"));
        String device = form.get("deviceid");
        String error = null;
        if (!conf.getString("apiKey").equals(ex.getRequestHeaders().getFirst("apikey"))) {
            error = "401";
        } else if (device == null || form.get("applicationid") == null) {
            error = "400";
        } else if (path.endsWith("/register")) {
            String action = form.getOrDefault("action", "");
            synchronized (this) {
                boolean known = mCellforceDevices.contains(device);
                if ("add".equals(action)) mCellforceDevices.add(device);
                else if ("remove".equals(action) && known) mCellforceDevices.remove(device);
                else if (!"update".equals(action) || !known) error = "404";
            }
        } else if (path.endsWith("/location") && (form.get("location") == null || form.get("targetid") == null)) {
            error = "400";
        }
        JSONObject answer = new JSONObject().put("status", error == null ? "success" : "failure")
                .put("details", error == null ? path.substring("/cellforce/".length()) : "rejected")
                .put("errcode", error == null ? "0" : error);
        boolean targets = error == null && path.endsWith("/targets");
        return answer.put("fences", targets ? conf.getJSONArray("fences") : new JSONArray())
                .put("beacons", targets ? conf.getJSONArray("beacons") : new JSONArray());
    }

    private synchronized void rest(HttpExchange ex, String path) throws IOException, JSONException {
        String[] parts = path.substring("/rest/".length()).split("/");
        Map<String, JSONObject> items = mRest.get(parts[0]);
        if (items == null) {
            items = new LinkedHashMap<>();
            File seed = new File(CONTENT, "rest/" + parts[0] + ".json");
            JSONArray arr = seed.isFile() ? new JSONArray(read("rest/" + parts[0] + ".json")) : new JSONArray();
            for (int i = 0; i < arr.length(); i++) {
                items.put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i));
            }
            mRest.put(parts[0], items);
        }
        String id = parts.length > 1 ? parts[1] : null;
        String method = ex.getRequestMethod();
        if (id == null && "GET".equals(method)) {
            reply(ex, 200, new JSONObject().put("items", new JSONArray(items.values())));
        } else if (id == null && "POST".equals(method)) {
            JSONObject item = new JSONObject(readText(ex)).put("id", UUID.randomUUID().toString());
            items.put(item.getString("id"), item);
            mReceived.computeIfAbsent(path, k -> new ArrayList<>()).add(readMap(item));
            reply(ex, 201, item);
        } else if (id != null && items.containsKey(id)) {
            if ("PUT".equals(method)) {
                JSONObject update = new JSONObject(readText(ex));
                for (String key : readMap(update).keySet()) {
                    items.get(id).put(key, update.get(key));
                }
            } else if ("DELETE".equals(method)) {
                reply(ex, 200, items.remove(id));
                return;
            }
            reply(ex, 200, items.get(id));
        } else {
            reply(ex, 404, new JSONObject().put("error", "no item " + id));
        }
    }

    /**
     * The body's fields: a JSON object (nested values as JSON text), form fields or multipart parts;
     * the bytes of a multipart file part go into files.
     */
    private static Map<String, String> readBody(HttpExchange ex, Map<String, byte[]> files) throws IOException, JSONException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String text = new String(bytes, StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        if (text.trim().startsWith("{")) {
            return readMap(new JSONObject(text));
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            // ISO-8859-1 keeps each byte of a file part as one char
            for (String part : new String(bytes, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                Matcher m = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n(.*)\\r\\n", Pattern.DOTALL).matcher(part);
                if (m.find()) {
                    byte[] value = m.group(3).getBytes(StandardCharsets.ISO_8859_1);
                    if (m.group(2) != null) {
                        files.put(m.group(1), value);
                    }
                    fields.put(m.group(1), m.group(2) != null ? m.group(2) : new String(value, StandardCharsets.UTF_8));
                }
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, String> readMap(JSONObject jo) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Iterator<String> keys = jo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, String.valueOf(jo.opt(key)));
        }
        return map;
    }

    private static String readText(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String read(String name) throws IOException {
        return Files.readString(new File(CONTENT, name).toPath());
    }

    private static String digest(byte[] body) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int code, Object jo) throws IOException {
        send(ex, code, "application/json", jo.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
