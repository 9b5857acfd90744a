// A small working replacement of the app's backend (the hosts named by AppConstants.getDomain(),
// ServiceGenerator and WeatherServiceGenerator) for local runs and tests. It serves the endpoints the app's
// code calls (data/network/Client, ApiHelperImpl, Sync, the models' getSyncPath URLs, the web pages it opens,
// and a plain stand-in for the weather service), keeps what the app sends in memory and answers from it.
// An account's existing data comes from seed.json beside this file, read at start; weather.json holds the
// weather stations. One loopback port serves http and https (stub-server.p12: a self-signed certificate for
// 127.0.0.1). Started by start(port) in tests or by main [port] from the project root; point the app at it
// with the system property archisnapper.server=<url()>.
package com.ralmetor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is parsed into a Req, routed while holding the server's lock, and answered from the
 * shared JSON tree; publish then drops the "_" fields and makes "/files/" links absolute on the
 * way out. The data/2.5/weather route stands in for the public current-weather service, but it
 * covers only part of that service, as noted where they differ.
 */
public class StubServer {

    /** The one setting: the app's hosts are replaced by this URL when the property is set. */
    public static final String HOST_PROPERTY = "archisnapper.server";
    static final String DIR = "stubs/com/ralmetor/stubserver/";
    /** The self-signed certificate for 127.0.0.1 that the https side presents; tests trust this key store. */
    public static final String KEY_STORE = "stub-server.p12";
    public static final String KEY_STORE_PASSWORD = "stubpass";
    private static final int PAGE_SIZE = 20;

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode db;
    private final ArrayNode weather;
    private final Map<String, byte[]> files = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpServer https;
    private ServerSocket front;
    private long nextId;

    private StubServer(File seed, File weatherFile) throws IOException {
        db = (ObjectNode) mapper.readTree(seed);
        weather = (ArrayNode) mapper.readTree(weatherFile);
        nextId = maxId(db) + 1;
        for (String key : new String[]{"checklist_pictures", "visit_pictures", "site_pictures", "signed_reports",
                "mobile_dumps", "devices", "checkins", "deleted_checklist_items", "collaborator_sites",
                "feedback_items", "sites", "contact_details"}) {
            if (!db.has(key)) db.putArray(key);
        }
        // Pictures are kept in their own lists and joined to their owners when answered.
        for (JsonNode site : db.get("sites")) {
            moveInto(site, "site_pictures", "site_id", site.get("site_id"));
            for (JsonNode visit : site.withArray("visits")) {
                moveInto(visit, "visit_pictures", "visit_uuid", visit.get("uuid"));
                for (JsonNode item : visit.withArray("checklist_items")) {
                    moveInto(item, "checklist_item_pictures", "checklist_item_uuid", item.get("uuid"));
                }
            }
        }
        Iterator<Map.Entry<String, JsonNode>> seedFiles = db.path("files").fields();
        while (seedFiles.hasNext()) {
            Map.Entry<String, JsonNode> f = seedFiles.next();
            JsonNode spec = f.getValue();
            List<String> lines = new ArrayList<>();
            spec.path("pdf").forEach(l -> lines.add(l.asText()));
            files.put(f.getKey(), spec.has("pdf") ? StubFiles.pdf(lines)
                    : StubFiles.jpeg(spec.path("jpeg").asText("#888888"), 64, 48));
        }
        db.remove("files");
    }

    private void moveInto(JsonNode owner, String field, String key, JsonNode value) {
        JsonNode list = ((ObjectNode) owner).remove(field);
        String target = field.equals("checklist_item_pictures") ? "checklist_pictures" : field;
        if (list != null) list.forEach(p -> db.withArray(target).add(((ObjectNode) p).set(key, value)));
    }

    private static long maxId(JsonNode node) {
        long max = 0;
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if ((e.getKey().equals("id") || e.getKey().endsWith("_id")) && e.getValue().canConvertToLong()) {
                max = Math.max(max, e.getValue().asLong());
            }
            max = Math.max(max, maxId(e.getValue()));
        }
        if (node.isArray()) for (JsonNode child : node) max = Math.max(max, maxId(child));
        return max;
    }

    /** Starts on 127.0.0.1 with the seed and weather files beside this class (port 0 = a free port). */
    public static StubServer start(int port) throws IOException {
        return start(port, new File(DIR + "seed.json"));
    }

    public static StubServer start(int port, File seed) throws IOException {
        StubServer server = new StubServer(seed, new File(DIR + "weather.json"));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(StubFiles.tlsContext(new File(DIR + KEY_STORE), KEY_STORE_PASSWORD)));
        server.https = https;
        for (HttpServer s : new HttpServer[]{server.http, server.https}) {
            s.createContext("/", server::handle);
            s.setExecutor(server.pool);
            s.start();
        }
        server.front = new ServerSocket(port, 50, loopback);
        server.pool.execute(server::accept);
        return server;
    }

    /**
     * One port for both schemes, because the app rewrites report PDF links to https
     * (ApiHelperImpl.downloadReport): a connection that opens with a TLS handshake goes to the TLS
     * server, any other to the plain one.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> forward(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void forward(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            int first = in.read();
            if (first < 0) return;
            HttpServer target = first == 0x16 ? https : http;
            try (Socket back = new Socket(InetAddress.getLoopbackAddress(), target.getAddress().getPort())) {
                back.getOutputStream().write(first);
                pool.execute(() -> pipe(in, back));
                pipe(back.getInputStream(), c);
            }
        } catch (IOException ignored) {
            // the app closed the connection
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = from.read(buf)) > 0; ) {
                to.getOutputStream().write(buf, 0, n);
                to.getOutputStream().flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** The base URL to give the app through the archisnapper.server property. */
    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /** Everything the server holds (for tests to read what the app sent). */
    public synchronized ObjectNode db() {
        return db;
    }

    /** A stored file by its name or by a URL the server handed out. */
    public synchronized byte[] file(String nameOrUrl) {
        return files.get(nameOrUrl.substring(nameOrUrl.lastIndexOf('/') + 1).split("\\?")[0]);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server listening; run the app with -D" + HOST_PROPERTY + "=" + server.url());
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing

    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final class Req {
        final String method;
        final String path;
        final String base;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String contentType;
        JsonNode json;
        Map<String, StubFiles.Part> parts;
        Matcher m;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                body = out.toByteArray();
            }
        }

        JsonNode json() throws IOException {
            if (json == null) {
                boolean isJson = contentType != null && contentType.contains("json") && body.length > 0;
                json = isJson ? mapper.readTree(body) : mapper.createObjectNode();
            }
            return json;
        }

        Map<String, StubFiles.Part> parts() {
            if (parts == null) parts = contentType != null && contentType.startsWith("multipart/")
                    ? StubFiles.parseMultipart(contentType, body) : new HashMap<>();
            return parts;
        }

        /** A parameter from the query, the JSON body or a multipart text part, in that order. */
        String param(String name) throws IOException {
            if (query.containsKey(name)) return query.get(name);
            if (json().hasNonNull(name)) return json().get(name).asText();
            StubFiles.Part part = parts().get(name);
            return part == null ? null : part.text();
        }

        boolean is(String method, String regex) {
            if (!this.method.equals(method)) return false;
            m = Pattern.compile(regex).matcher(path);
            return m.matches();
        }

        long group(int i) {
            return Long.parseLong(m.group(i));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                reply = route(req);
                if (reply.type.contains("json")) {
                    reply = new Reply(reply.code, reply.type, mapper.writeValueAsBytes(publish(mapper.readTree(reply.body), req.base)));
                }
            }
        } catch (HttpError e) {
            ObjectNode error = mapper.createObjectNode().put("status", false).put("message", e.getMessage());
            reply = new Reply(e.code, "application/json", mapper.writeValueAsBytes(error));
        } catch (Exception e) {
            e.printStackTrace();
            ObjectNode error = mapper.createObjectNode().put("status", false).put("message", String.valueOf(e));
            reply = new Reply(500, "application/json", mapper.writeValueAsBytes(error));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.code == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    /** Drops the server's own "_" fields and makes the stored "/files/..." links absolute. */
    private JsonNode publish(JsonNode node, String base) {
        if (node.isTextual() && node.asText().startsWith("/files/")) return new TextNode(base + node.asText().substring(1));
        if (node.isArray()) {
            ArrayNode out = mapper.createArrayNode();
            node.forEach(n -> out.add(publish(n, base)));
            return out;
        }
        if (node.isObject()) {
            ObjectNode out = mapper.createObjectNode();
            node.fields().forEachRemaining(e -> {
                if (!e.getKey().startsWith("_")) out.set(e.getKey(), publish(e.getValue(), base));
            });
            return out;
        }
        return node;
    }

    private Reply json(Object value) throws IOException {
        return new Reply(200, "application/json", mapper.writeValueAsBytes(value));
    }

    private Reply html(String title, String body) {
        String page = "<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------------------------------------
    // Routes

    private Reply route(Req r) throws IOException {
        String api = "api/v6/";
        if (r.is("POST", api + "sessions/login")) return login(r);
        // The weather route is matched before auth, and it reads no appid from the query. Any
        // request gets an answer here, while the real weather service refuses a missing or wrong
        // API key with a 401.
        if (r.is("GET", "data/2.5/weather")) return weather(r);
        if (r.is("GET", "files/([^/]+)")) return serveFile(r.m.group(1));
        if (r.is("GET", api + "uuid_to_id/([^/]+)")) return uuidToId(r.m.group(1));

        JsonNode user = auth(r);
        if (r.is("GET", api + "settings")) return settings(user);
        // Index downloads of Sync (Volley)
        if (r.is("GET", api + "sites\\.json")) return page(r, sitesOut());
        if (r.is("GET", api + "sites/summary\\.json")) return siteSummary();
        if (r.is("GET", api + "categories\\.json")) return json(db.withArray("categories"));
        if (r.is("GET", api + "checklists\\.json")) return page(r, db.withArray("checklists"));
        if (r.is("GET", api + "checklists/summary\\.json")) return summary(db.withArray("checklists"), "id");
        if (r.is("GET", api + "contact_details\\.json")) return page(r, db.withArray("contact_details"));
        if (r.is("GET", api + "contact_details/summary\\.json")) return summary(db.withArray("contact_details"), "uuid");
        if (r.is("GET", api + "contact_detail_types\\.json")) return json(db.withArray("contact_detail_types"));
        if (r.is("GET", api + "remark_templates\\.json")) return json(db.withArray("remark_templates"));
        // Report uploads and downloads
        if (r.is("POST", api + "sites/(\\d+)/visits")) return saveVisit(r, r.group(1), null);
        if (r.is("PUT", api + "sites/(\\d+)/visits/(\\d+)")) return saveVisit(r, r.group(1), r.group(2));
        if (r.is("GET", api + "sites/(\\d+)/visits/(\\d+)")) return json(obj().set("visit", visitOut(visit(r.group(1), r.group(2)))));
        if (r.is("POST", api + "visits/(\\d+)/checklist_items")) return saveItem(r, r.group(1), null);
        if (r.is("PUT", api + "visits/(\\d+)/checklist_items/(\\d+)")) return saveItem(r, r.group(1), r.group(2));
        if (r.is("DELETE", api + "visits/(\\d+)/checklist_items/(\\d+)")) return deleteItem(r.group(1), r.group(2));
        if (r.is("PUT", api + "sites/(\\d+)")) return saveSiteNotes(r, r.group(1));
        if (r.is("POST", api + "contact_details")) return saveContact(r);
        if (r.is("POST", api + "checklist_pictures")) return saveChecklistPicture(r);
        if (r.is("GET", api + "checklist_pictures/get_updated_version")) return pictureUpdate(r);
        if (r.is("POST", api + "visit_pictures")) return saveVisitPicture(r);
        if (r.is("POST", api + "sites/(\\d+)/site_pictures")) return saveSitePicture(r, r.group(1));
        if (r.is("GET", api + "visits/(\\d+)/signed_reports")) return signedReports(r.group(1));
        if (r.is("POST", api + "visits/(\\d+)/signed_reports")) return saveSignedReport(r, r.group(1));
        if (r.is("POST", api + "mobile-dumps/upload")) return saveDump(r, user);
        if (r.is("POST", api + "user/device")) return saveDevice(r, user);
        if (r.is("POST", api + "checkin_at_works")) return checkIn(r, user);
        if (r.is("GET", api + "checkin_at_works/recent_checkins")) return recentCheckins(r);
        // Feedback loop (subcontractor = collaborator, and owner)
        if (r.is("GET", api + "collaborator/sites\\.json")) return collaboratorSites();
        if (r.is("GET", api + "(collaborator|owner)/checklist_items\\.json")) return feedbackItems(r);
        if (r.is("POST", api + "(collaborator|owner)/checklist_items/(\\d+)/checklist_item_feedback")) return saveFeedback(r, user);
        if (r.is("PUT", api + "collaborator/checklist_items/(\\d+)/toggle_ok_from_feedback\\.json")) {
            return json(feedbackItem(r.group(1)).set("ok_from_feedback", r.json().path("checklist_item").path("ok_from_feedback")));
        }
        if (r.is("PUT", api + "owner/checklist_items/(\\d+)/edit_status")) {
            return json(feedbackItem(r.group(1)).put("status", r.json().path("status").asText()));
        }
        if (r.is("PUT", api + "owner/checklist_items/(\\d+)/accept_done\\.json")) {
            return json(feedbackItem(r.group(1)).put("status", "ok").put("accepted", true));
        }
        // Web pages the app opens
        if (r.is("GET", "sites/(\\d+)/visits/(\\d+)/report\\.pdf")) return reportPdf(visit(r.group(1), r.group(2)));
        if (r.is("GET", "sites/(\\d+)/visits/(\\d+)")) return reportPage(visit(r.group(1), r.group(2)));
        if (r.is("GET", "phone/send_observation/(\\d+)")) return observationPage(r.group(1));
        if (r.is("GET", "phone/visits/(\\d+)/report_mailings/new")) return mailingPage(r.group(1));
        throw new HttpError(404, "No route for " + r.method + " /" + r.path);
    }

    private ObjectNode obj() {
        return mapper.createObjectNode();
    }

    private String now() {
        return StubFiles.serverDate(new Date());
    }

    private long newId() {
        return nextId++;
    }

    private static ObjectNode find(JsonNode list, Predicate<JsonNode> test) {
        for (JsonNode n : list) if (test.test(n)) return (ObjectNode) n;
        return null;
    }

    private static List<JsonNode> filter(JsonNode list, Predicate<JsonNode> test) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode n : list) if (test.test(n)) out.add(n);
        return out;
    }

    private static void removeIf(ArrayNode list, Predicate<JsonNode> test) {
        for (int i = list.size() - 1; i >= 0; i--) if (test.test(list.get(i))) list.remove(i);
    }

    /** Copies the fields the app sent over the stored object, except those named. */
    private static void merge(ObjectNode target, JsonNode source, String... except) {
        source.fields().forEachRemaining(e -> {
            for (String x : except) if (x.equals(e.getKey())) return;
            target.set(e.getKey(), e.getValue());
        });
    }

    /** Upserts the objects of a list by uuid into a stored list. */
    private static void mergeByUuid(ArrayNode stored, JsonNode incoming) {
        for (JsonNode n : incoming) {
            ObjectNode existing = find(stored, s -> s.path("uuid").asText().equals(n.path("uuid").asText()));
            if (existing == null) stored.add(n.deepCopy());
            else merge(existing, n);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts

    private Reply login(Req r) throws IOException {
        JsonNode body = r.json();
        ObjectNode user = find(db.withArray("users"), u -> u.path("email").asText().equalsIgnoreCase(body.path("email").asText())
                && u.path("password").asText().equals(body.path("password").asText()));
        if (user == null) {
            // Read by the app as a failed login: status false with a message and no token.
            return json(obj().put("status", false).put("message", "Invalid email or password."));
        }
        return json(obj().put("status", true).put("authentication_token", user.path("authentication_token").asText()));
    }

    private JsonNode auth(Req r) throws IOException {
        String token = r.param("auth_token");
        ObjectNode user = token == null ? null : find(db.withArray("users"), u -> u.path("authentication_token").asText().equals(token));
        if (user == null) throw new HttpError(401, "Invalid authentication token.");
        return user;
    }

    private Reply settings(JsonNode user) throws IOException {
        ObjectNode out = obj().put("user_id", user.path("user_id").asLong()).put("user_name", user.path("user_name").asText())
                .put("user_lang", user.path("user_lang").asText("en"));
        out.set("account_settings", user.path("account_settings"));
        return json(out);
    }

    private Reply saveDevice(Req r, JsonNode user) throws IOException {
        JsonNode device = r.json().path("device");
        ArrayNode devices = db.withArray("devices");
        removeIf(devices, d -> d.path("identifier").asText().equals(device.path("identifier").asText()));
        ObjectNode stored = devices.addObject().put("user_id", user.path("user_id").asText())
                .put("identifier", device.path("identifier").asText()).put("name", device.path("name").asText())
                .put("platform", device.path("platform").asText()).put("last_time_used", now());
        return json(stored);
    }

    private Reply saveDump(Req r, JsonNode user) throws IOException {
        StubFiles.Part database = r.parts().get("database");
        if (database == null) throw new HttpError(422, "database missing");
        String name = "dump-" + newId() + ".realm";
        files.put(name, database.data);
        db.withArray("mobile_dumps").addObject().put("user_id", user.path("user_id").asLong())
                .put("file", r.param("file")).put("size", database.data.length).put("url", "/files/" + name).put("created_at", now());
        return json(obj().put("status", true));
    }

    // ---------------------------------------------------------------------------------------------
    // Index lists

    private Reply page(Req r, JsonNode list) throws IOException {
        if (!r.query.containsKey("page")) return json(list);
        int page = Integer.parseInt(r.query.get("page"));
        ArrayNode out = mapper.createArrayNode();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < page * PAGE_SIZE; i++) out.add(list.get(i));
        return json(out);
    }

    private Reply summary(JsonNode list, String key) throws IOException {
        ArrayNode out = mapper.createArrayNode();
        list.forEach(n -> out.addObject().set(key, n.get(key)));
        return json(out);
    }

    private ArrayNode sitesOut() {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode site : db.withArray("sites")) {
            ObjectNode s = site.deepCopy();
            ArrayNode visits = s.putArray("visits");
            site.withArray("visits").forEach(v -> visits.add(visitOut((ObjectNode) v)));
            s.set("site_pictures", mapper.valueToTree(filter(db.withArray("site_pictures"), p -> p.path("site_id").asLong() == site.path("site_id").asLong())));
            out.add(s);
        }
        return out;
    }

    private Reply siteSummary() throws IOException {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode site : db.withArray("sites")) {
            ObjectNode entry = out.addObject().put("site_id", site.path("site_id").asLong());
            ArrayNode contacts = entry.putArray("contact_details");
            for (JsonNode cd : db.withArray("contact_details")) {
                for (JsonNode id : cd.path("_site_ids")) {
                    if (id.asLong() == site.path("site_id").asLong()) contacts.addObject().put("contact_detail_uuid", cd.path("uuid").asText());
                }
            }
        }
        return json(out);
    }

    // ---------------------------------------------------------------------------------------------
    // Sites, reports (visits) and their checklist items

    private ObjectNode site(long siteId) {
        ObjectNode site = find(db.withArray("sites"), s -> s.path("site_id").asLong() == siteId);
        if (site == null) throw new HttpError(404, "Site " + siteId + " not found");
        return site;
    }

    private ObjectNode visit(long siteId, long visitId) {
        ObjectNode visit = find(site(siteId).withArray("visits"), v -> v.path("visit_id").asLong() == visitId);
        if (visit == null) throw new HttpError(404, "Report " + visitId + " not found");
        return visit;
    }

    private ObjectNode visitById(long visitId) {
        for (JsonNode site : db.withArray("sites")) {
            ObjectNode visit = find(site.withArray("visits"), v -> v.path("visit_id").asLong() == visitId);
            if (visit != null) return visit;
        }
        throw new HttpError(404, "Report " + visitId + " not found");
    }

    private ObjectNode itemWhere(Predicate<JsonNode> test) {
        for (JsonNode site : db.withArray("sites")) {
            for (JsonNode visit : site.withArray("visits")) {
                ObjectNode item = find(visit.withArray("checklist_items"), test);
                if (item != null) return item;
            }
        }
        return null;
    }

    private ObjectNode visitOut(ObjectNode visit) {
        ObjectNode v = visit.deepCopy();
        ArrayNode items = v.putArray("checklist_items");
        for (JsonNode item : visit.withArray("checklist_items")) {
            ObjectNode ci = item.deepCopy();
            for (String field : new String[]{"date", "updated_at"}) {
                Date date = StubFiles.parseDate(ci.path(field).asText(null));
                if (date != null) ci.put(field, StubFiles.checklistItemDate(date));
            }
            ci.set("checklist_item_pictures", mapper.valueToTree(filter(db.withArray("checklist_pictures"),
                    p -> p.path("checklist_item_uuid").asText().equals(item.path("uuid").asText()))));
            items.add(ci);
        }
        v.set("visit_pictures", mapper.valueToTree(filter(db.withArray("visit_pictures"),
                p -> p.path("visit_uuid").asText().equals(visit.path("uuid").asText()))));
        return v;
    }

    private Reply saveVisit(Req r, long siteId, Long visitId) throws IOException {
        ObjectNode site = site(siteId);
        JsonNode sent = r.json().path("visit");
        if (!sent.hasNonNull("uuid")) throw new HttpError(422, "visit.uuid missing");
        ObjectNode visit = visitId != null ? visit(siteId, visitId)
                : find(site.withArray("visits"), v -> v.path("uuid").asText().equals(sent.path("uuid").asText()));
        if (visit == null) {
            visit = site.withArray("visits").addObject().put("visit_id", newId()).put("created_at", now());
            visit.putArray("checklist_items");
        }
        merge(visit, sent, "visit_id", "checklist_items");
        Date date = StubFiles.parseDate(sent.path("date").asText(null));
        if (date != null) visit.put("date", StubFiles.serverDate(date));
        visit.put("site_id", siteId).put("updated_at", now());
        site.put("site_or_related_updated_at", now());
        for (JsonNode item : sent.path("checklist_items")) storeItem(visit, item, null);
        ObjectNode answer = obj().put("uuid", visit.path("uuid").asText()).put("visit_id", visit.path("visit_id").asLong())
                .put("site_id", siteId);
        return json(obj().set("visit", answer));
    }

    private Reply saveItem(Req r, long visitId, Long itemId) throws IOException {
        ObjectNode visit = visitById(visitId);
        if (itemId != null && find(db.withArray("deleted_checklist_items"), d -> d.path("id").asLong() == itemId) != null) {
            // The item was deleted on the server: the app then deletes its copy.
            return new Reply(204, "application/json", new byte[0]);
        }
        JsonNode sent = r.json().path("checklist_item");
        if (!sent.hasNonNull("uuid")) throw new HttpError(422, "checklist_item.uuid missing");
        ObjectNode item = storeItem(visit, sent, itemId);
        return json(obj().put("uuid", item.path("uuid").asText()).put("id", item.path("id").asLong())
                .put("name", item.path("name").asText()).put("status", item.path("status").asText(null)).put("deleted", false));
    }

    private ObjectNode storeItem(ObjectNode visit, JsonNode sent, Long itemId) {
        ArrayNode items = visit.withArray("checklist_items");
        ObjectNode item = find(items, i -> itemId != null ? i.path("id").asLong() == itemId
                : i.path("uuid").asText().equals(sent.path("uuid").asText()));
        if (item == null && itemId != null) throw new HttpError(404, "Checklist item " + itemId + " not found");
        if (item == null) item = items.addObject().put("id", newId()).put("created_at", now());
        // The upload is the whole item: a field the app leaves out is unset.
        item.retain("id", "created_at");
        merge(item, sent, "id", "checklist_pictures", "changed_order");
        item.put("updated_at", StubFiles.checklistItemDate(new Date()));
        return item;
    }

    private Reply deleteItem(long visitId, long itemId) throws IOException {
        ArrayNode items = visitById(visitId).withArray("checklist_items");
        ObjectNode item = find(items, i -> i.path("id").asLong() == itemId);
        ObjectNode gone = find(db.withArray("deleted_checklist_items"), d -> d.path("id").asLong() == itemId);
        if (item == null && gone == null) throw new HttpError(404, "Checklist item " + itemId + " not found");
        if (item != null) {
            removeIf(items, i -> i.path("id").asLong() == itemId);
            gone = db.withArray("deleted_checklist_items").addObject().put("id", itemId)
                    .put("uuid", item.path("uuid").asText()).put("visit_id", visitId).put("deleted_at", now());
        }
        return json(obj().put("uuid", gone.path("uuid").asText()).put("id", itemId).put("deleted", true));
    }

    private Reply uuidToId(String uuid) throws IOException {
        ObjectNode item = itemWhere(i -> i.path("uuid").asText().equals(uuid));
        return json(item == null ? obj().put("id", "NOT_FOUND") : obj().put("id", item.path("id").asLong()));
    }

    private Reply saveSiteNotes(Req r, long siteId) throws IOException {
        ObjectNode site = site(siteId);
        mergeByUuid(site.withArray("site_notes"), r.json().path("site_notes"));
        site.withArray("site_notes").forEach(n -> ((ObjectNode) n).put("site_id", siteId));
        site.put("updated_at", now()).put("site_or_related_updated_at", now());
        return json(obj().set("site", obj().put("site_id", siteId).put("uuid", site.path("uuid").asText())));
    }

    private Reply saveContact(Req r) throws IOException {
        JsonNode sent = r.json().path("contact_detail");
        if (!sent.hasNonNull("uuid")) throw new HttpError(422, "contact_detail.uuid missing");
        ArrayNode contacts = db.withArray("contact_details");
        ObjectNode cd = find(contacts, c -> c.path("uuid").asText().equals(sent.path("uuid").asText()));
        if (cd == null) cd = contacts.addObject().put("contact_detail_id", newId()).put("created_at", now());
        merge(cd, sent, "sites");
        ArrayNode siteIds = cd.withArray("_site_ids");
        for (JsonNode s : sent.path("sites")) {
            if (filter(siteIds, id -> id.asLong() == s.path("site_id").asLong()).isEmpty()) siteIds.add(s.path("site_id").asLong());
        }
        ObjectNode type = find(db.withArray("contact_detail_types"), t -> t.path("name").asText().equals(sent.path("contact_detail_type").asText()));
        if (type != null) {
            cd.put("contact_detail_type_id", type.path("contact_detail_type_id").asLong())
                    .put("contact_detail_type_position", type.path("relevance").asInt());
        }
        cd.put("updated_at", now());
        return json(obj().set("contact_detail", obj().put("uuid", cd.path("uuid").asText()).put("name", cd.path("name").asText(null))));
    }

    // ---------------------------------------------------------------------------------------------
    // Pictures and files

    private String storeUpload(Req r, String part, String prefix, String extension) {
        StubFiles.Part file = r.parts().get(part);
        if (file == null || file.data.length == 0) throw new HttpError(422, part + " missing");
        String name = prefix + "-" + newId() + extension;
        files.put(name, file.data);
        return "/files/" + name;
    }

    private ObjectNode picture(ArrayNode list, String uuid, String url, String createdAt) {
        boolean replaced = find(list, p -> p.path("uuid").asText().equals(uuid)) != null;
        removeIf(list, p -> p.path("uuid").asText().equals(uuid));
        ObjectNode picture = list.addObject();
        // A new file for a picture the server already held is a newer version of it.
        if (replaced) picture.put("_version_at", now());
        return picture.put("uuid", uuid).put("url", url).put("url_square", url).put("url_thumb", url)
                .put("url_original", url).put("url_large", url)
                .put("created_at", createdAt == null || StubFiles.parseDate(createdAt) == null ? now() : StubFiles.serverDate(StubFiles.parseDate(createdAt)))
                .put("updated_at", now());
    }

    private Reply saveChecklistPicture(Req r) throws IOException {
        String uuid = r.param("uuid");
        if (uuid == null) throw new HttpError(422, "uuid missing");
        ObjectNode p = picture(db.withArray("checklist_pictures"), uuid, storeUpload(r, "image", "checklist-picture", ".jpg"), r.param("created_at"))
                .put("checklist_item_uuid", r.param("checklist_item_uuid")).put("comment", r.param("comment"))
                .put("copied", "true".equals(r.param("copied")));
        return json(obj().set("checklist_picture", obj().put("uuid", uuid).put("url_square", p.path("url_square").asText())
                .put("url_thumb", p.path("url_thumb").asText()).put("url_original", p.path("url_original").asText())));
    }

    private Reply pictureUpdate(Req r) throws IOException {
        ObjectNode p = find(db.withArray("checklist_pictures"), x -> x.path("uuid").asText().equals(r.query.get("uuid")));
        if (p == null) throw new HttpError(404, "Picture not found");
        Date lastSync = StubFiles.parseDate(r.query.get("last_sync"));
        Date updated = StubFiles.parseDate(p.path("_version_at").asText(null));
        ObjectNode out = obj().put("updated", lastSync != null && updated != null && updated.after(lastSync))
                .put("url_square", p.path("url_square").asText()).put("url_thumb", p.path("url_thumb").asText())
                .put("url_original", p.path("url_original").asText());
        return json(obj().set("checklist_picture", out));
    }

    private Reply saveVisitPicture(Req r) throws IOException {
        String uuid = r.param("uuid");
        if (uuid == null) throw new HttpError(422, "uuid missing");
        picture(db.withArray("visit_pictures"), uuid, storeUpload(r, "image", "visit-picture", ".jpg"), r.param("created_at"))
                .put("visit_uuid", r.param("visit_uuid"));
        return json(obj().set("visit_picture", obj().put("uuid", uuid)));
    }

    private Reply saveSitePicture(Req r, long siteId) throws IOException {
        site(siteId);
        String uuid = UUID.randomUUID().toString();
        picture(db.withArray("site_pictures"), uuid, storeUpload(r, "image", "site-picture", ".jpg"), null).put("site_id", siteId);
        return json(obj().set("site_picture", obj().put("uuid", uuid).put("site_id", siteId)));
    }

    private Reply serveFile(String name) {
        byte[] data = files.get(name);
        if (data == null) throw new HttpError(404, "File not found");
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, data);
    }

    private Reply signedReports(long visitId) throws IOException {
        ArrayNode out = mapper.createArrayNode();
        List<JsonNode> reports = filter(db.withArray("signed_reports"), s -> s.path("visit_id").asLong() == visitId);
        for (int i = reports.size() - 1; i >= 0; i--) {
            out.addObject().put("url", reports.get(i).path("url").asText()).put("created_at", reports.get(i).path("created_at").asText());
        }
        return json(out);
    }

    private Reply saveSignedReport(Req r, long visitId) throws IOException {
        visitById(visitId);
        String url = storeUpload(r, "signed_report[report]", "signed-report-" + visitId, ".pdf");
        ObjectNode report = db.withArray("signed_reports").addObject().put("visit_id", visitId).put("url", url).put("created_at", now());
        return json(report);
    }

    private Reply reportPdf(ObjectNode visit) {
        List<String> lines = new ArrayList<>();
        lines.add("Report: " + visit.path("title").asText());
        lines.add("Date: " + visit.path("date").asText() + "   Status: " + visit.path("status").asText(""));
        for (JsonNode item : visit.withArray("checklist_items")) {
            lines.add(item.path("unique_index").asText("") + " " + item.path("name").asText() + " [" + item.path("status").asText("") + "]");
        }
        return new Reply(200, "application/pdf", StubFiles.pdf(lines));
    }

    // ---------------------------------------------------------------------------------------------
    // Web pages

    private String itemsHtml(JsonNode items) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonNode item : items) {
            list.append("<li>").append(esc(item.path("name").asText())).append(" - ").append(esc(item.path("status").asText(""))).append("</li>");
        }
        return list.append("</ul>").toString();
    }

    private Reply reportPage(ObjectNode visit) {
        return html(visit.path("title").asText(), "<p>" + esc(visit.path("date").asText()) + "</p>" + itemsHtml(visit.withArray("checklist_items")));
    }

    private Reply observationPage(long id) {
        ObjectNode item = itemWhere(i -> i.path("id").asLong() == id);
        if (item == null) throw new HttpError(404, "Observation not found");
        return html(item.path("name").asText(), itemsHtml(mapper.createArrayNode().add(item))
                + "<form method=\"post\"><input name=\"email\" type=\"email\"/><button>Send</button></form>");
    }

    private Reply mailingPage(long visitId) {
        ObjectNode visit = visitById(visitId);
        return html(visit.path("title").asText(), itemsHtml(visit.withArray("checklist_items"))
                + "<form method=\"post\"><input name=\"email\" type=\"email\"/><button>Send report</button></form>");
    }

    // ---------------------------------------------------------------------------------------------
    // Check-in at work

    private Reply checkIn(Req r, JsonNode user) throws IOException {
        String siteId = r.query.get("site_id");
        boolean known = find(db.withArray("sites"), s -> s.path("site_id").asText().equals(siteId)) != null;
        String id = String.valueOf(newId());
        db.withArray("checkins").addObject().put("response_id", id).put("site_id", siteId).put("qr_data", r.query.get("qr_data"))
                .put("user_id", user.path("user_id").asLong()).put("user_name", user.path("user_name").asText())
                .put("success", known).put("created_at", now());
        return json(obj().put("response_id", id).put("success", known).put("status", known ? "checked_in" : "unknown_site"));
    }

    private Reply recentCheckins(Req r) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonNode c : filter(db.withArray("checkins"), c -> c.path("site_id").asText().equals(r.query.get("site_id")))) {
            list.append("<li>").append(esc(c.path("user_name").asText())).append(" ").append(esc(c.path("created_at").asText())).append("</li>");
        }
        return html("Recent check-ins", list.append("</ul>").toString());
    }

    // ---------------------------------------------------------------------------------------------
    // Feedback loop

    private Reply collaboratorSites() throws IOException {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode site : db.withArray("collaborator_sites")) {
            List<JsonNode> items = filter(db.withArray("feedback_items"), i -> i.path("site_id").asLong() == site.path("id").asLong());
            ObjectNode s = site.deepCopy();
            s.put("checklist_items_ok", filter(mapper.valueToTree(items), i -> "ok".equals(i.path("status").asText())).size());
            s.put("checklist_items_not_ok", filter(mapper.valueToTree(items), i -> "not_ok".equals(i.path("status").asText())).size());
            out.add(s);
        }
        return json(out);
    }

    private Reply feedbackItems(Req r) throws IOException {
        long siteId = Long.parseLong(r.query.getOrDefault("q[site_id_eq]", "0"));
        boolean collaborator = r.m.group(1).equals("collaborator");
        JsonNode roleSites = collaborator ? db.withArray("collaborator_sites") : db.withArray("sites");
        String key = collaborator ? "id" : "site_id";
        ArrayNode items = mapper.createArrayNode();
        if (find(roleSites, s -> s.path(key).asLong() == siteId) != null) {
            filter(db.withArray("feedback_items"), i -> i.path("site_id").asLong() == siteId).forEach(items::add);
        }
        return page(r, items);
    }

    private ObjectNode feedbackItem(long id) {
        ObjectNode item = find(db.withArray("feedback_items"), i -> i.path("id").asLong() == id);
        if (item == null) throw new HttpError(404, "Checklist item " + id + " not found");
        item.put("updated_at", now());
        return item;
    }

    private Reply saveFeedback(Req r, JsonNode user) throws IOException {
        ObjectNode item = feedbackItem(r.group(2));
        JsonNode sent = r.json().path("checklist_item_feedback");
        long id = newId();
        ObjectNode feedback = item.withArray("checklist_item_feedbacks").addObject().put("id", id)
                .put("checklist_item_id", item.path("id").asLong()).put("user_id", user.path("user_id").asLong())
                .put("name", user.path("user_name").asText()).put("created_at", now()).put("updated_at", now());
        if (sent.hasNonNull("message")) feedback.put("message", sent.get("message").asText());
        if (sent.hasNonNull("image")) {
            String name = "feedback-" + id + ".jpg";
            String image = sent.get("image").asText();
            // The app sends the picture as a data URI (data:image/png;base64,...).
            files.put(name, Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1)));
            feedback.put("url", "/files/" + name);
        }
        if (!feedback.has("message") && !feedback.has("url")) throw new HttpError(422, "message or image missing");
        return json(feedback);
    }

    // ---------------------------------------------------------------------------------------------
    // Weather (stand-in for the outside weather service): the nearest station of weather.json

    private Reply weather(Req r) throws IOException {
        // Only lat and lon pick the place, and a missing one counts as 0. So a request with
        // neither gets the station nearest 0,0. The real service also accepts a city name, id or
        // zip, which this stub ignores, and it answers a request without a location with an error
        // instead of a result.
        double lat = Double.parseDouble(r.query.getOrDefault("lat", "0"));
        double lon = Double.parseDouble(r.query.getOrDefault("lon", "0"));
        JsonNode best = null;
        // The station with the smallest squared difference in degrees wins, with no wrap at ±180
        // longitude. For example, asking for lat 50.0, lon 4.0 scores a station at 51.0, 4.0 as
        // 1.0 and one at 50.0, 6.0 as 4.0, so the first one is used. The answer is that station's
        // fixed reading from weather.json, not live data.
        for (JsonNode station : weather) {
            if (best == null || distance(station, lat, lon) < distance(best, lat, lon)) best = station;
        }
        // This 404 only happens when weather.json holds no stations. Like every error of this
        // stub, its body is {"status": false, "message": ...}, while the real service's errors
        // carry "cod" and "message".
        if (best == null) throw new HttpError(404, "No weather data");
        String units = r.query.getOrDefault("units", "standard");
        double celsius = best.path("temp_c").asDouble();
        double wind = best.path("wind_ms").asDouble();
        double temp = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        // The answer holds only name, coord, one weather entry with a description, main.temp and
        // wind.speed. The real service's answer also has fields such as weather id, main and icon,
        // main.humidity and pressure, wind.deg, sys, dt and cod, which are absent here. Code that
        // reads them gets a missing node. coord is the chosen station's own position, not the one
        // that was asked for.
        ObjectNode out = obj().put("name", best.path("name").asText());
        out.putObject("coord").put("lat", best.path("lat").asDouble()).put("lon", best.path("lon").asDouble());
        // The description is the fixed text from weather.json, and any lang parameter is ignored.
        // The real service translates this text when lang is given.
        out.putArray("weather").addObject().put("description", best.path("description").asText());
        out.putObject("main").put("temp", Math.round(temp * 100) / 100.0);
        out.putObject("wind").put("speed", units.equals("imperial") ? Math.round(wind * 2.23694 * 100) / 100.0 : wind);
        return json(out);
    }

    private static double distance(JsonNode station, double lat, double lon) {
        double dLat = station.path("lat").asDouble() - lat;
        double dLon = station.path("lon").asDouble() - lon;
        return dLat * dLat + dLon * dLon;
    }
}
