/*
 * Stand-in for the app's web server, which can't be had here: a small working replacement on the
 * JDK's HTTP server. It answers every action the request classes in web/ send
 * (POST /api?action=<name>&timestamp=<ms>, url-encoded or multipart form bodies), keeps users,
 * access tokens, leads with their uploaded files, contact requests and setData actions in memory,
 * and serves areas, job types, categories and button texts from its data file (stubserver/data.json).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Reply text of signinByEmail when the e-mail is unknown or the password wrong (as web.SignIn checks it). */
    static final String WRONG_PASSWORD = "userEmail or password incorrect";
    /** Reply text of signupByEmail when the signature does not match (as web.SignUpByEmail checks it). */
    static final String SIGNATURE_NOT_VALID = "signature not valid";
    static final String TOKEN_NOT_VALID = "accessToken not valid";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final String secretKey;

    // in-memory state, guarded by this
    private final Map<String, Map<String, String>> usersByEmail = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> usersById = new HashMap<>();
    private final Map<String, String> userIdByToken = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Map<String, String>> leads = new ArrayList<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final List<Map<String, String>> setDataActions = new ArrayList<>();
    private int nextUserId = 1;

    private StubServer(int port) throws IOException {
        data = loadData();
        secretKey = data.get("secretKey").getAsString();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/api", this::handleApi);
        server.createContext("/files/", this::handleFile);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("Stub server listening on http://127.0.0.1:" + s.port() + "/api?action=...");
        Thread.currentThread().join();
    }

    // ---- what the server received, for tests ----

    /** Leads in arrival order: the fields sent, plus "action" (the call used) and "File" (stored file name) when a file came. */
    public synchronized List<Map<String, String>> leads() {
        return copy(leads);
    }

    /** Contact requests (setNewContact) that were accepted: Subject, Area, Name, Phone, accessToken. */
    public synchronized List<Map<String, String>> contacts() {
        return copy(contacts);
    }

    /** setData actions that were accepted: actionType, ParamValue..., plus "IDUser" of the token's user. */
    public synchronized List<Map<String, String>> setDataActions() {
        return copy(setDataActions);
    }

    /** Stored users: IDUser, userFullName, userPhone, userEmail, userType, userPassword, DeviceToken, DeviceID, userImage (stored file name or ""). */
    public synchronized List<Map<String, String>> users() {
        return copy(new ArrayList<>(usersByEmail.values()));
    }

    /** An uploaded file by its stored name (as named in leads() and users()), or null. */
    public synchronized byte[] file(String storedName) {
        byte[] b = files.get(storedName);
        return b == null ? null : b.clone();
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) out.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        return Collections.unmodifiableList(out);
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = parseUrlEncoded(ex.getRequestURI().getRawQuery());
            Form form = readForm(ex);
            String action = query.getOrDefault("action", "");
            Reply reply = dispatch(action, form, ex);
            send(ex, reply.code, reply.contentType, reply.body);
        } catch (Exception e) {
            JsonObject err = new JsonObject();
            err.addProperty("error", String.valueOf(e));
            send(ex, 500, JSON, err.toString());
        }
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
        byte[] b = file(name);
        if (b == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found");
        } else {
            sendBytes(ex, 200, "application/octet-stream", b);
        }
    }

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private static final class Reply {
        final int code;
        final String contentType;
        final String body;

        Reply(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static Reply json(JsonObject o) {
        return new Reply(200, JSON, o.toString());
    }

    private static Reply response(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("response", text);
        return json(o);
    }

    private Reply dispatch(String action, Form f, HttpExchange ex) {
        switch (action) {
            case "signupByEmail": return signUp(f);
            case "signinByEmail": return signIn(f);
            case "getUserDetails": return userDetails(f, ex);
            case "userEmailExist": return emailExists(f);
            case "passwordRestore": return passwordRestore(f);
            case "setNewLead": return lead(action, f, "CategoryID");
            case "setNewLead_v2":
            case "SetNewLead_v2_new": return lead(action, f, "CategoryIDList");
            case "setNewContact": return contact(f);
            case "setData": return setData(f);
            case "authenticate": return response("ok");
            case "getData": return getData(f);
            case "getButtonsTxt": return buttons(f);
            default:
                JsonObject err = new JsonObject();
                err.addProperty("error", "unknown action: " + action);
                return new Reply(404, JSON, err.toString());
        }
    }

    // ---- actions ----

    private synchronized Reply signUp(Form f) {
        String email = f.get("userEmail");
        JsonObject o = new JsonObject();
        o.addProperty("userType", "");
        if (!md5Hex(secretKey + email).equalsIgnoreCase(f.get("signature"))) {
            o.addProperty("accessToken", SIGNATURE_NOT_VALID);
            return json(o);
        }
        if (email.isEmpty() || f.get("userPassword").isEmpty()) {
            o.addProperty("accessToken", "userEmail or password missing");
            return json(o);
        }
        if (usersByEmail.containsKey(email.toLowerCase())) {
            o.addProperty("accessToken", "userEmail exists");
            return json(o);
        }
        String id = String.valueOf(nextUserId++);
        Map<String, String> user = new LinkedHashMap<>();
        user.put("IDUser", id);
        for (String k : new String[]{"userFullName", "userPhone", "userEmail", "userType", "userPassword", "DeviceToken", "DeviceID"}) {
            user.put(k, f.get(k));
        }
        user.put("userImage", storeFile(f, "ImageFile"));
        usersByEmail.put(email.toLowerCase(), user);
        usersById.put(id, user);
        o.addProperty("accessToken", newToken(id));
        o.addProperty("userType", user.get("userType"));
        return json(o);
    }

    private synchronized Reply signIn(Form f) {
        Map<String, String> user = usersByEmail.get(f.get("userEmail").toLowerCase());
        String password = f.get("userPassword");
        // sign-up with an image sends md5(secret + password), without one the password itself
        if (user == null || password.isEmpty()
                || !(user.get("userPassword").equals(password) || user.get("userPassword").equals(md5Hex(secretKey + password)))) {
            return response(WRONG_PASSWORD);
        }
        JsonObject o = new JsonObject();
        o.addProperty("response", newToken(user.get("IDUser")));
        o.addProperty("userType", user.get("userType"));
        return json(o);
    }

    private synchronized Reply userDetails(Form f, HttpExchange ex) {
        String ownId = userIdByToken.get(f.get("accessToken"));
        if (ownId == null) return response(TOKEN_NOT_VALID);
        String id = f.has("UserID") ? f.get("UserID") : ownId;
        Map<String, String> user = usersById.get(id);
        if (user == null) return response("user not found");
        JsonObject o = new JsonObject();
        o.addProperty("IDUser", Long.parseLong(user.get("IDUser")));
        o.addProperty("userFullName", user.get("userFullName"));
        o.addProperty("userEmail", user.get("userEmail"));
        o.addProperty("userPhone", user.get("userPhone"));
        o.addProperty("userType", user.get("userType"));
        String image = user.get("userImage");
        o.addProperty("userImage", image.isEmpty() ? "" : "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + image);
        return json(o);
    }

    private synchronized Reply emailExists(Form f) {
        return response(String.valueOf(usersByEmail.containsKey(f.get("userEmail").toLowerCase())));
    }

    private synchronized Reply passwordRestore(Form f) {
        String email = f.get("userEmail").toLowerCase();
        return new Reply(200, TEXT, !email.isEmpty() && usersByEmail.containsKey(email) ? "OK" : "Not Exists");
    }

    private synchronized Reply lead(String action, Form f, String categoryField) {
        for (String k : new String[]{"ResidentialAreaId", categoryField, "JobTypeID", "Name", "Phone"}) {
            if (f.get(k).trim().isEmpty()) return response(missing(k));
        }
        Map<String, String> lead = new LinkedHashMap<>(f.fields);
        lead.put("action", action);
        String stored = storeFile(f, "File");
        if (!stored.isEmpty()) lead.put("File", stored);
        leads.add(lead);
        JsonObject o = new JsonObject();
        o.addProperty("response", "ok");
        o.addProperty("LeadID", leads.size());
        return json(o);
    }

    private synchronized Reply contact(Form f) {
        for (String k : new String[]{"Subject", "Area", "Name", "Phone"}) {
            if (f.get(k).trim().isEmpty()) return response(missing(k));
        }
        contacts.add(new LinkedHashMap<>(f.fields));
        return response("ok");
    }

    private synchronized Reply setData(Form f) {
        String userId = userIdByToken.get(f.get("accessToken"));
        if (userId == null) return response(TOKEN_NOT_VALID);
        if (f.get("actionType").isEmpty()) return response(missing("actionType"));
        Map<String, String> action = new LinkedHashMap<>(f.fields);
        action.put("IDUser", userId);
        setDataActions.add(action);
        return response("ok");
    }

    private Reply getData(Form f) {
        String what = f.get("what");
        JsonObject o = new JsonObject();
        switch (what) {
            case "ResidentialArea":
            case "JobTypes":
                o.add(what, data.get(what).deepCopy());
                return json(o);
            case "CategoriesByResidentialArea":
                JsonElement list = data.getAsJsonObject("Categories").get(f.get("param"));
                o.add("Categories", list == null ? new JsonArray() : list.deepCopy());
                return json(o);
            default:
                return response("unknown what: " + what);
        }
    }

    private Reply buttons(Form f) {
        if (!"buttonstext".equals(f.get("what"))) return response("unknown what: " + f.get("what"));
        JsonObject o = new JsonObject();
        o.add("Buttons", data.get("Buttons").deepCopy());
        return json(o);
    }

    // ---- helpers ----

    private static String missing(String field) {
        return "חסר שדה חובה: " + field;
    }

    /** Issues a new access token (32 characters) for the user. Caller holds the lock. */
    private String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        userIdByToken.put(token, userId);
        return token;
    }

    /** Keeps the uploaded part, if any, and returns its stored name ("" when none came). Caller holds the lock. */
    private String storeFile(Form f, String part) {
        FilePart fp = f.files.get(part);
        if (fp == null || fp.fileName.isEmpty()) return "";
        String name = (files.size() + 1) + "-" + fp.fileName.replaceAll("[^\\w.\\-]", "_");
        files.put(name, fp.content);
        return name;
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IOException("stubserver/data.json missing");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        sendBytes(ex, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // one request per connection: the app's pooled client does no stale check
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- form bodies: application/x-www-form-urlencoded and multipart/form-data ----

    private static final class FilePart {
        final String fileName;
        final byte[] content;

        FilePart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    private static final class Form {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, FilePart> files = new HashMap<>();

        boolean has(String name) {
            return fields.containsKey(name);
        }

        /** The field's value, "" when absent. */
        String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }
    }

    private static Form readForm(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Form form = new Form();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, headerParam(type, "boundary"), form);
        } else {
            form.fields.putAll(parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1)));
        }
        return form;
    }

    private static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A parameter of a header value, e.g. boundary of a Content-Type or name of a Content-Disposition. */
    private static String headerParam(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static void parseMultipart(byte[] body, String boundary, Form form) {
        if (boundary == null) return;
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter may open the body without a line end before it
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start = skipLineEnd(body, start);
            int end = indexOf(body, delim, start);
            if (end < 0) break;
            int h = indexOf(body, headerEnd, start);
            if (h >= 0 && h + headerEnd.length <= end) {
                String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, h + headerEnd.length, end);
                String disposition = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) disposition = line.substring(line.indexOf(':') + 1);
                }
                String name = disposition == null ? null : headerParam(disposition, "name");
                if (name != null) {
                    String fileName = headerParam(disposition, "filename");
                    if (fileName != null) {
                        form.files.put(name, new FilePart(fileName, content));
                    } else {
                        form.fields.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = end;
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
