// Stands in for the app's REST server (the host that api/Api.java names), which can't be had here.
// An in-memory HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver and Gson: it
// reads the requests the way rest/GsonRequest, rest/MultipartRequest and BaseResource send them
// (query string, form, multipart or JSON body; the token as "Authorization: Token x" or a token
// parameter) and answers {"head":{"retCode","retMessage"},"body":{...}} as api/response reads it.
// Point the app at it with -Duuchat.api.host=<the URL start() returns>.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps at most one server at a time in static fields guarded by the class lock: start creates it
 * once, on the given port or a free one, and stop clears it. Each request is parsed into a Req
 * outside the lock, then dispatched to Endpoints under the lock, so handlers run one at a time on
 * a single daemon thread. A Store.Blob reply is sent raw with its own content type, and any other
 * reply is wrapped with code OK. A Fail becomes its HTTP status with its code in the head, and any
 * other runtime exception becomes status 500 with code 0.
 */
public final class RestServer {

    /** The system property that api/Api.java reads its host from. */
    public static final String HOST_PROPERTY = "uuchat.api.host";
    /** Path prefix of every endpoint, as Api's host carries it. */
    public static final String PREFIX = "/v1_0_3/";

    /** Server codes in the head: 10000 is success (api/resource/Error.NO_ERROR). */
    static final int OK = 10000, EMPTY = 10001, NOT_FOUND = 10002, WRONG_PASSWORD = 10003,
            CONFLICT = 10004, WRONG_CODE = 10005, FORBIDDEN = 10006;

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static Endpoints sEndpoints;
    private static String sBase;

    private RestServer() {
    }

    /** Starts on a free port of 127.0.0.1 (once) and returns the base URL of the endpoints. */
    public static String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            sBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            sEndpoints = new Endpoints(new Store(sBase));
            server.createContext("/", RestServer::handle);
            sExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "rest-stand-in");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(sExecutor);
            server.start();
            sServer = server;
        }
        return apiUrl();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            sEndpoints = null;
        }
    }

    /** Base URL of the endpoints, e.g. http://127.0.0.1:40123/v1_0_3/; null when stopped. */
    public static synchronized String apiUrl() {
        return sServer == null ? null : sBase + PREFIX.substring(1);
    }

    /** The last sms code the server "sent" to a phone (its sms gateway can't be had either). */
    public static synchronized String smsCode(String phone) {
        return sEndpoints == null ? null : sEndpoints.store.smsCode(phone);
    }

    /** Publishes a release that versions/check offers to older clients of the device type. */
    public static synchronized void publishVersion(int deviceType, int versionCode, String versionName,
            String description, boolean forced) {
        sEndpoints.store.publishVersion(deviceType, versionCode, versionName, description, forced);
    }

    /** Standalone: java -cp <classes>:<gson> server.RestServer [port] */
    public static void main(String[] args) throws IOException {
        Store.sPrintSms = true;
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("REST stand-in listening at " + url);
        System.out.println("run the app with -D" + HOST_PROPERTY + "=" + url);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req req = new Req(ex);
            Object reply;
            synchronized (RestServer.class) {
                Endpoints endpoints = sEndpoints;
                if (endpoints == null) {
                    throw new Fail(503, 0, "stopped");
                }
                reply = endpoints.dispatch(req);
            }
            if (reply instanceof Store.Blob) {
                type = ((Store.Blob) reply).type;
                out = ((Store.Blob) reply).data;
            } else {
                out = wrap(OK, "", (JsonElement) reply).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.http;
            out = wrap(f.code, f.getMessage(), null).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = wrap(0, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The wrapper of api/response/BaseResponse: head always, body when there is one. */
    private static JsonObject wrap(int code, String message, JsonElement body) {
        JsonObject head = new JsonObject();
        head.addProperty("retCode", code);
        head.addProperty("retMessage", message);
        JsonObject o = new JsonObject();
        o.add("head", head);
        if (body != null && !body.isJsonNull()) {
            o.add("body", body);
        }
        return o;
    }

    /** An error reply: HTTP status plus the head's code and message. */
    static final class Fail extends RuntimeException {
        final int http;
        final int code;

        Fail(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }

        Fail(int code, String message) {
            this(200, code, message);
        }
    }

    /** One request: method, path below PREFIX, parameters from every place they may come from. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Store.Blob> files = new HashMap<>();
        String token;
        String uid;
        List<String> args = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct;
            if (body.length > 0) {
                String lower = ct.toLowerCase();
                if (lower.startsWith("multipart/")) {
                    parseMultipart(body, ct);
                } else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    if (lower.contains("json") || text.startsWith("{")) {
                        parseJson(text);
                    } else {
                        parseForm(text);
                    }
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Token ")) {
                token = auth.substring(6).trim();
            } else if (params.containsKey("token")) {
                token = params.get("token");
            }
        }

        String str(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        /** A field that must not be empty; answers "<label>不能为空" otherwise. */
        String need(String name, String label) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail(EMPTY, label + "不能为空");
            }
            return v.trim();
        }

        long lng(String name, long def) {
            String v = str(name);
            if (v == null) {
                return def;
            }
            try {
                return new java.math.BigDecimal(v.trim()).longValue();
            } catch (NumberFormatException e) {
                throw new Fail(EMPTY, name + "格式不正确");
            }
        }

        int integer(String name, int def) {
            return (int) lng(name, def);
        }

        double dbl(String name, double def) {
            String v = str(name);
            try {
                return v == null ? def : Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(EMPTY, name + "格式不正确");
            }
        }

        Boolean bool(String name) {
            String v = str(name);
            return v == null ? null : "true".equalsIgnoreCase(v.trim()) || "1".equals(v.trim());
        }

        String arg(int i) {
            return args.get(i);
        }

        private void parseForm(String raw) throws UnsupportedEncodingException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void parseJson(String text) {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) {
                return;
            }
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                if (!v.isJsonNull()) {
                    params.put(m.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }

        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

        private void parseMultipart(byte[] body, String contentType) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!bm.find()) {
                return;
            }
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    int dataStart = headEnd + 4;
                    int dataEnd = Math.max(dataStart, next - 2); // CRLF before the delimiter
                    byte[] data = new byte[dataEnd - dataStart];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    Matcher n = NAME.matcher(head);
                    if (n.find()) {
                        Matcher f = FILENAME.matcher(head);
                        if (f.find()) {
                            Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                            files.put(n.group(1), new Store.Blob(t.find() ? t.group(1).trim()
                                    : "application/octet-stream", data, f.group(1)));
                        } else {
                            params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                        }
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }
}
