/*
 * Stand-in replacement for the courier backend: the servers the app's code calls cannot be had
 * here, so this small HTTPS server answers them on this machine (127.0.0.1). It serves, by the
 * Host header (or, for an unknown host, by path): the courier REST API and JSON-RPC and the web
 * app (api.courier.example, api.carrier.example; Courier.java), a plain OAuth sign-in stand-in
 * (oauth.courier.example; OAuth.java), the mPOS payment server of the minipos library
 * (payments.example; Payments.java) and the caller-IP echo (ipinfo.io). All state is held in
 * memory, seeded from stubs/backend/seed.json. The run's settings point those host names at this
 * machine (hosts file and trust store from stubs/backend/make-tls.sh).
 *
 * Start: java -cp <classes>:<gson.jar> backend.Server [--port 443] [--keystore server.p12]
 *        [--storepass changeit] [--seed seed.json] [--http] [-v]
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

import java.io.ByteArrayOutputStream;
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
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final TimeZone KYIV = TimeZone.getTimeZone("Europe/Kiev");

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static boolean sVerbose;
    /** The whole backend state, one JSON tree; every service reads and writes it under its lock. */
    static JsonObject db;
    private static List<Routes> sServices = new ArrayList<>();
    private static Map<String, Routes> sByHost = new LinkedHashMap<>();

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
     * Starts the server on 127.0.0.1:port. With a keystore (PKCS12) it serves HTTPS, without one
     * plain HTTP. seed null: system property backend.seed, else stubs/backend/seed.json, else the
     * classpath resource backend/seed.json.
     */
    public static synchronized void start(int port, File keystore, String storePass, File seed) throws Exception {
        if (sServer != null) stop();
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
        sExecutor = Executors.newFixedThreadPool(8);
        server.setExecutor(sExecutor);
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) sServer.stop(0);
        if (sExecutor != null) sExecutor.shutdownNow();
        sServer = null;
        sExecutor = null;
    }

    /** Reloads the state from the seed file (see start). */
    public static synchronized void reset(File seed) throws IOException {
        String text;
        String prop = System.getProperty("backend.seed");
        if (seed == null && prop != null) seed = new File(prop);
        if (seed == null && new File("stubs/backend/seed.json").isFile()) seed = new File("stubs/backend/seed.json");
        if (seed != null) {
            text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = Server.class.getResourceAsStream("/backend/seed.json")) {
                if (in == null) throw new IOException("seed.json not found");
                text = new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        JsonObject state = JsonParser.parseString(text).getAsJsonObject();
        Map<String, JsonObject> refs = new LinkedHashMap<>();
        expand(state, refs, false);
        expand(state, refs, true);
        synchronized (Server.class) {
            db = state;
            sServices.clear();
            sByHost.clear();
            Courier courier = new Courier();
            OAuth oauth = new OAuth();
            Payments payments = new Payments();
            sServices.add(courier.routes);
            sServices.add(oauth.routes);
            sServices.add(payments.routes);
            sByHost.put("api.courier.example", courier.routes);
            sByHost.put("api.carrier.example", courier.routes);
            sByHost.put("oauth.courier.example", oauth.routes);
            sByHost.put("payments.example", payments.routes);
            sByHost.put("ipinfo.io", oauth.routes);
        }
    }

    // ----------------------------------------------------------------------------------------
    // HTTP plumbing

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = null;
        try {
            req = new Req(ex);
            Routes primary;
            synchronized (Server.class) {
                primary = sByHost.get(req.host);
            }
            resp = null;
            synchronized (Server.class) {
                if (primary != null) resp = primary.dispatch(req);
                for (int i = 0; resp == null && primary == null && i < sServices.size(); i++)
                    resp = sServices.get(i).dispatch(req);
            }
            if (resp == null) resp = error(404, "Not found: " + req.method + " /" + req.path);
        } catch (Fail f) {
            resp = f.resp;
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, String.valueOf(e));
        }
        if (sVerbose && req != null)
            System.err.println(req.method + " " + req.host + "/" + req.path + " -> " + resp.status);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", resp.type);
        byte[] body = resp.body;
        ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                map.put(k, v);
            }
        }
        return map;
    }

    /** A request as the handlers see it: path without the leading slash, query, body helpers. */
    static final class Req {
        final String method, host, path, remote;
        final Map<String, String> query;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        final byte[] body;
        String[] params = new String[0];
        private JsonElement mJson;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            query = parseForm(ex.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
            body = readAll(ex.getRequestBody());
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
        }

        String header(String name) {
            List<String> v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String cookie(String name) {
            List<String> all = headers.get("cookie");
            if (all != null) for (String line : all)
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv[0].equals(name)) return kv.length > 1 ? kv[1] : "";
                }
            return null;
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        String p(int i) {
            return params[i];
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON (JsonNull when empty or not JSON). */
        JsonElement json() {
            if (mJson == null) {
                try {
                    mJson = body.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(text());
                } catch (Exception e) {
                    mJson = JsonNull.INSTANCE;
                }
            }
            return mJson;
        }

        /** The "data" member of a JSON object body, else the body itself. */
        JsonElement data() {
            JsonElement j = json();
            return j.isJsonObject() && j.getAsJsonObject().has("data") ? j.getAsJsonObject().get("data") : j;
        }

        Map<String, String> form() {
            return parseForm(text());
        }

        /** multipart/form-data parts: name -> {filename, bytes}; text parts have no filename. */
        Map<String, Part> parts() {
            Map<String, Part> parts = new LinkedHashMap<>();
            String type = header("content-type");
            Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m == null || !m.find()) return parts;
            byte[] sep = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, sep, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2; // CRLF before the boundary
                byte[] content = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (n.find()) parts.put(n.group(1), new Part(f.find() ? f.group(1) : null, content));
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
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

        Resp header(String k, String v) {
            headers.put(k, v);
            return this;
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
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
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
     * A route table. Templates name path segments in braces ("TMS/MyTasks/{id}") or end in "**"
     * (any rest). A handler's result: a Resp is sent as is; anything else is turned into a Resp by
     * the table's wrap function (the courier API wraps it in {"data": ...}).
     */
    static final class Routes {
        private final List<Object[]> mList = new ArrayList<>();
        private final java.util.function.Function<Object, Resp> mWrap;

        Routes(java.util.function.Function<Object, Resp> wrap) {
            mWrap = wrap;
        }

        void on(String methods, String template, Handler h) {
            StringBuilder re = new StringBuilder();
            Matcher m = Pattern.compile("\\{[A-Za-z]*\\}|\\*\\*").matcher(template);
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(template.substring(last, m.start())));
                re.append(m.group().equals("**") ? "(.*)" : "([^/]+)");
                last = m.end();
            }
            re.append(Pattern.quote(template.substring(last)));
            mList.add(new Object[]{methods, Pattern.compile(re.toString()), h});
        }

        Resp dispatch(Req r) throws Exception {
            for (Object[] route : mList) {
                if (!((String) route[0]).contains(r.method)) continue;
                Matcher m = ((Pattern) route[1]).matcher(r.path);
                if (!m.matches()) continue;
                r.params = new String[m.groupCount()];
                for (int i = 0; i < r.params.length; i++)
                    r.params[i] = URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), "UTF-8");
                Object result = ((Handler) route[2]).handle(r);
                return result instanceof Resp ? (Resp) result : mWrap.apply(result);
            }
            return null;
        }
    }

    // ----------------------------------------------------------------------------------------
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
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Date) return date((Date) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object i : (List<?>) v) a.add(el(i));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject ref(String object, String id, String name) {
        return obj("_type", "Ref", "object", object, "id", id, "name", name);
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    /** Member as a string ("" when absent or null); a Ref or Date gives its id or iso. */
    static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement v = o.getAsJsonObject().get(key);
        return idOf(v);
    }

    static String idOf(JsonElement v) {
        if (v == null || v.isJsonNull()) return "";
        if (v.isJsonPrimitive()) return v.getAsString();
        if (v.isJsonObject() && v.getAsJsonObject().has("id")) return idOf(v.getAsJsonObject().get("id"));
        if (v.isJsonObject() && v.getAsJsonObject().has("iso")) return idOf(v.getAsJsonObject().get("iso"));
        return "";
    }

    static double num(JsonElement o, String key) {
        try {
            String s = str(o, key);
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonElement o, String key) {
        return "true".equals(str(o, key));
    }

    static JsonObject o(JsonElement parent, String key) {
        if (parent == null || !parent.isJsonObject()) return new JsonObject();
        JsonElement v = parent.getAsJsonObject().get(key);
        if (v == null || !v.isJsonObject()) {
            v = new JsonObject();
            parent.getAsJsonObject().add(key, v);
        }
        return v.getAsJsonObject();
    }

    static JsonArray a(JsonElement parent, String key) {
        if (parent == null || !parent.isJsonObject()) return new JsonArray();
        JsonElement v = parent.getAsJsonObject().get(key);
        if (v == null || !v.isJsonArray()) {
            v = new JsonArray();
            parent.getAsJsonObject().add(key, v);
        }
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

    static Date parseIso(String iso) {
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy", "yyyyMMdd HH:mm:ss", "yyyyMMdd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setTimeZone(KYIV);
                f.setLenient(false);
                return f.parse(iso);
            } catch (Exception ignored) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * Seed shorthands, expanded when the state is loaded: "Catalog.X|id|name" (also Document.,
     * Enum.) is a Ref object, "@id" repeats the Ref with that id, and "today HH:mm" / "today-N
     * HH:mm" is that Kyiv time (an ISO date under "iso", else "yyyy-MM-dd HH:mm:ss").
     */
    private static JsonElement expand(JsonElement e, Map<String, JsonObject> refs, boolean resolve) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                if (resolve && v.isJsonPrimitive() && v.getAsString().startsWith("today"))
                    m.setValue(new JsonPrimitive(fmt(m.getKey().equals("iso") ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd HH:mm:ss", relative(v.getAsString()))));
                else m.setValue(expand(v, refs, resolve));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, expand(a.get(i), refs, resolve));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            String[] p = s.split("\\|", -1);
            if (p.length == 3 && s.matches("(Catalog|Document|Enum)\\.\\w+\\|.*")) {
                JsonObject r = ref(p[0], p[1], p[2]);
                refs.putIfAbsent(p[1], r);
                return r;
            }
            if (resolve && s.startsWith("@") && refs.containsKey(s.substring(1))) return refs.get(s.substring(1)).deepCopy();
        }
        return e;
    }

    private static Date relative(String s) {
        Matcher m = Pattern.compile("today([+-]\\d+)? (\\d\\d):(\\d\\d)").matcher(s);
        if (!m.matches()) return new Date();
        java.util.Calendar c = java.util.Calendar.getInstance(KYIV);
        if (m.group(1) != null) c.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
        c.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
        c.set(java.util.Calendar.MINUTE, Integer.parseInt(m.group(3)));
        c.set(java.util.Calendar.SECOND, 0);
        return c.getTime();
    }
}
