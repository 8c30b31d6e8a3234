/*
 * Stand-in replacement for the courier backend: the servers the app calls cannot be had here, so
 * this small HTTPS server answers them on 127.0.0.1. By Host header (by path for other hosts) it
 * serves the courier REST API, JSON-RPC and web pages (api.courier.example, api.carrier.example;
 * Courier.java), a plain OAuth sign-in stand-in and the caller-IP echo (oauth.courier.example,
 * ipinfo.io; OAuth.java), the minipos payment server (payments.example; Payments.java) and the
 * learning site (lms.example; Lms.java). The state is one JSON tree in memory, seeded from
 * seed.json. The run's settings point the host names at this machine (hosts file and trust store
 * from make-tls.sh).
 *
 * java -cp <classes>:<gson.jar> backend.Server [--port 443] [--keystore server.p12]
 *      [--storepass changeit] [--seed seed.json] [--http] [-v]
 * In-process: Server.start(443, keystoreFile, "changeit", null) ... Server.stop().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final TimeZone KYIV = TimeZone.getTimeZone("Europe/Kiev");
    /**
     * The whole backend state; handlers run one at a time (locked on Server.class). Public: what an operator sets in the
     * back office (e.g. a courier's profile CashMode) is set here.
     */
    public static JsonObject db;
    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static boolean sVerbose;
    private static final Map<String, Routes> sByHost = new LinkedHashMap<>();

    private Server() {
    }

    public static void main(String[] args) throws Exception {
        int port = 443;
        String keystore = "target/tls/server.p12", pass = "changeit", seed = null;
        boolean http = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--keystore": keystore = args[++i]; break;
                case "--storepass": pass = args[++i]; break;
                case "--seed": seed = args[++i]; break;
                case "--http": http = true; break;
                case "-v": sVerbose = true; break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        start(port, http ? null : new File(keystore), pass, seed == null ? null : new File(seed));
        System.err.println("backend listening on 127.0.0.1:" + port + (http ? " (http)" : " (https)"));
    }

    /**
     * Serves HTTPS (PKCS12 keystore) or, without a keystore, HTTP on 127.0.0.1:port. seed null:
     * property backend.seed, else stubs/backend/seed.json, else the classpath's backend/seed.json.
     */
    public static synchronized void start(int port, File keystore, String storePass, File seed) throws Exception {
        stop();
        reset(seed);
        HttpServer server;
        if (keystore != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, storePass.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storePass.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        }
        server.createContext("/", Server::handle);
        server.setExecutor(sExecutor = Executors.newFixedThreadPool(8));
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) sServer.stop(0);
        if (sExecutor != null) sExecutor.shutdownNow();
        sServer = null;
        sExecutor = null;
    }

    /** Reloads the state from the seed (see start). */
    public static void reset(File seed) throws IOException {
        String prop = System.getProperty("backend.seed");
        if (seed == null && prop != null) seed = new File(prop);
        if (seed == null && new File("stubs/backend/seed.json").isFile()) seed = new File("stubs/backend/seed.json");
        byte[] text;
        if (seed != null) {
            text = Files.readAllBytes(seed.toPath());
        } else {
            try (InputStream in = Server.class.getResourceAsStream("/backend/seed.json")) {
                if (in == null) throw new IOException("seed.json not found");
                text = in.readAllBytes();
            }
        }
        JsonObject state = JsonParser.parseString(new String(text, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, JsonObject> refs = new LinkedHashMap<>();
        expand(state, refs, false);
        expand(state, refs, true);
        synchronized (Server.class) {
            db = state;
            Routes courier = new Courier().routes, oauth = new OAuth().routes;
            sByHost.clear();
            sByHost.put("api.courier.example", courier);
            sByHost.put("api.carrier.example", courier);
            sByHost.put("oauth.courier.example", oauth);
            sByHost.put("ipinfo.io", oauth);
            sByHost.put("payments.example", new Payments().routes);
            sByHost.put("lms.example", new Lms().routes);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp = null;
        Req req = null;
        try {
            req = new Req(ex);
            synchronized (Server.class) {
                Routes primary = sByHost.get(req.host);
                if (primary != null) resp = primary.dispatch(req);
                else for (Routes r : new ArrayList<>(sByHost.values())) if (resp == null) resp = r.dispatch(req);
            }
            if (resp == null) resp = error(404, "Not found: " + req.method + " /" + req.path);
        } catch (Fail f) {
            resp = f.resp;
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, String.valueOf(e));
        }
        if (sVerbose && req != null) System.err.println(req.method + " " + req.host + "/" + req.path + " -> " + resp.status);
        resp.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A request: path without the leading slash, query, headers (lower-case names), body. */
    static final class Req {
        final String method, host, path, remote;
        final Map<String, String> query;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        final byte[] body;
        String[] params = new String[0];

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            query = parseForm(ex.getRequestURI().getRawQuery());
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v));
            body = ex.getRequestBody().readAllBytes();
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
        }

        String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String cookie(String name) {
            for (String line : headers.getOrDefault("cookie", List.of()))
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv[0].equals(name)) return kv.length > 1 ? kv[1] : "";
                }
            return null;
        }

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        String p(int i) {
            return params[i];
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON (JsonNull when empty or not JSON). */
        JsonElement json() {
            try {
                return body.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(text());
            } catch (Exception e) {
                return JsonNull.INSTANCE;
            }
        }

        /** The "data" member of a JSON object body, else the body itself. */
        JsonElement data() {
            JsonElement j = json();
            return j.isJsonObject() && j.getAsJsonObject().has("data") ? j.getAsJsonObject().get("data") : j;
        }

        Map<String, String> form() {
            return parseForm(text());
        }

        /** multipart/form-data parts by name. */
        Map<String, Part> parts() {
            Map<String, Part> parts = new LinkedHashMap<>();
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(header("content-type")));
            if (!m.find()) return parts;
            String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + m.group(1);
            for (String chunk : all.split(Pattern.quote(sep))) {
                int head = chunk.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(head < 0 ? "" : chunk.substring(0, head));
                if (n.find()) parts.put(n.group(1), new Part(n.group(3),
                        chunk.substring(head + 4, Math.max(head + 4, chunk.length() - 2)).getBytes(StandardCharsets.ISO_8859_1)));
            }
            return parts;
        }
    }

    static final class Part {
        final String filename;
        final byte[] content;

        Part(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with an error reply. */
    static final class Fail extends RuntimeException {
        final Resp resp;

        Fail(Resp resp) {
            super(new String(resp.body, StandardCharsets.UTF_8));
            this.resp = resp;
        }

        Fail(int status, String message) {
            this(error(status, message));
        }
    }

    static Resp json(int status, JsonElement e) {
        return text(status, "application/json; charset=utf-8", GSON.toJson(e));
    }

    static Resp text(int status, String type, String s) {
        return new Resp(status, type, s.getBytes(StandardCharsets.UTF_8));
    }

    /** The REST error shape the app reads: {"error": text, "errorText": text}. */
    static Resp error(int status, String message) {
        return json(status, obj("error", message, "errorText", message));
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /**
     * A route table. Templates name path segments in braces ("TMS/MyTasks/{id}") or end in "**".
     * A handler's Resp is sent as is; any other result goes through the table's wrap function.
     */
    static final class Routes {
        private final List<Object[]> mList = new ArrayList<>();
        private final Function<Object, Resp> mWrap;

        Routes(Function<Object, Resp> wrap) {
            mWrap = wrap;
        }

        void on(String methods, String template, Handler h) {
            String re = Pattern.quote(template).replaceAll("\\{[A-Za-z]*}", "\\\\E([^/]+)\\\\Q").replace("**", "\\E(.*)\\Q");
            mList.add(new Object[]{methods, Pattern.compile(re), h});
        }

        Resp dispatch(Req r) throws Exception {
            for (Object[] route : mList) {
                Matcher m = ((Pattern) route[1]).matcher(r.path);
                if (!((String) route[0]).contains(r.method) || !m.matches()) continue;
                r.params = new String[m.groupCount()];
                for (int i = 0; i < r.params.length; i++)
                    r.params[i] = URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
                Object result = ((Handler) route[2]).handle(r);
                return result instanceof Resp ? (Resp) result : mWrap.apply(result);
            }
            return null;
        }
    }

    // JSON helpers shared by the services

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(el(i));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return new JsonPrimitive(((Double) v).longValue());
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject ref(String object, String id, String name) {
        return obj("_type", "Ref", "object", object, "id", id, "name", name);
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    /** A member as a string ("" when absent or null; a Ref gives its id, a Date its iso). */
    static String str(JsonElement o, String key) {
        return o != null && o.isJsonObject() ? idOf(o.getAsJsonObject().get(key)) : "";
    }

    static String idOf(JsonElement v) {
        if (v == null || v.isJsonNull() || v.isJsonArray()) return "";
        if (v.isJsonPrimitive()) return v.getAsString();
        JsonObject o = v.getAsJsonObject();
        return o.has("id") ? idOf(o.get("id")) : o.has("iso") ? idOf(o.get("iso")) : "";
    }

    static double num(JsonElement o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonElement o, String key) {
        return "true".equals(str(o, key));
    }

    /** The object member (created when absent). */
    static JsonObject o(JsonElement parent, String key) {
        if (parent == null || !parent.isJsonObject()) return new JsonObject();
        JsonElement v = parent.getAsJsonObject().get(key);
        if (v == null || !v.isJsonObject()) parent.getAsJsonObject().add(key, v = new JsonObject());
        return v.getAsJsonObject();
    }

    /** The array member (created when absent). */
    static JsonArray a(JsonElement parent, String key) {
        if (parent == null || !parent.isJsonObject()) return new JsonArray();
        JsonElement v = parent.getAsJsonObject().get(key);
        if (v == null || !v.isJsonArray()) parent.getAsJsonObject().add(key, v = new JsonArray());
        return v.getAsJsonArray();
    }

    static String fmt(String pattern, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(KYIV);
        return f.format(d);
    }

    /** A Date object of the wire format: {"_type":"Date","iso":"yyyy-MM-ddTHH:mm:ss+0200"}. */
    static JsonObject date(Date d) {
        return obj("_type", "Date", "iso", fmt("yyyy-MM-dd'T'HH:mm:ssZ", d));
    }

    static Date parseDate(String s) {
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy", "yyyyMMdd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setTimeZone(KYIV);
                f.setLenient(false);
                return f.parse(s);
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Seed shorthands, expanded on load: "Catalog.X|id|name" (also Document., Enum.) is a Ref,
     * "@id" repeats the Ref with that id, "today HH:mm" / "today-N HH:mm" is that Kyiv time (an
     * ISO date under "iso", else "yyyy-MM-dd HH:mm:ss").
     */
    private static JsonElement expand(JsonElement e, Map<String, JsonObject> refs, boolean resolve) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                String s = m.getValue().isJsonPrimitive() ? m.getValue().getAsString() : "";
                Matcher t = Pattern.compile("today([+-]\\d+)? (\\d\\d):(\\d\\d)").matcher(s);
                if (resolve && t.matches()) {
                    Calendar c = Calendar.getInstance(KYIV);
                    c.add(Calendar.DAY_OF_MONTH, t.group(1) == null ? 0 : Integer.parseInt(t.group(1)));
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.group(2)));
                    c.set(Calendar.MINUTE, Integer.parseInt(t.group(3)));
                    c.set(Calendar.SECOND, 0);
                    m.setValue(new JsonPrimitive(fmt(m.getKey().equals("iso") ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd HH:mm:ss", c.getTime())));
                } else {
                    m.setValue(expand(m.getValue(), refs, resolve));
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, expand(a.get(i), refs, resolve));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            String[] p = s.split("\\|", -1);
            if (p.length == 3 && s.matches("(Catalog|Document|Enum)\\.\\w+\\|.*")) {
                refs.putIfAbsent(p[1], ref(p[0], p[1], p[2]));
                return ref(p[0], p[1], p[2]);
            }
            if (resolve && s.startsWith("@") && refs.containsKey(s.substring(1))) return refs.get(s.substring(1)).deepCopy();
        }
        return e;
    }
}
