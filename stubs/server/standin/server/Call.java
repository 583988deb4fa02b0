// Part of the stand-in for the home API server, which can't be had: one request as a handler
// sees it, with the shared helpers for parameters, the session and JSON answers.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {

    /** Thrown by a handler to answer with this status and JSON body. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        public Fail(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpExchange ex;
    private final StandInServer server;
    private final Map<String, String> params = new LinkedHashMap<>();
    /** The request body as text ("" when none). */
    private final String body;
    private boolean answered;

    Call(HttpExchange ex, StandInServer server) throws IOException {
        this.ex = ex;
        this.server = server;
        parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body);
        }
    }

    private void parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public String method() {
        return ex.getRequestMethod();
    }

    public String path() {
        return ex.getRequestURI().getPath();
    }

    public Map<String, String> params() {
        return params;
    }

    /** A query or form parameter, null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** A parameter that must be present, else 400. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null) throw new Fail(400, error("Missing parameter " + name));
        return v;
    }

    /** The request body as text ("" when none). */
    public String body() {
        return body;
    }

    /** The request body as a JSON object (Retrofit @Body requests), else 400. */
    public JsonObject jsonBody() {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException notJson) {
            // answered below
        }
        throw new Fail(400, error("Expected a JSON object body"));
    }

    /** A member of the JSON body as text; null when absent or null. */
    public static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public long longParam(String name, long def) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, error("Bad number in " + name + ": " + v));
        }
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    public State state() {
        return server.state();
    }

    public StandInServer server() {
        return server;
    }

    /** The account of the session cookie, or null. */
    public State.Account account() {
        return server.sessionAccount(cookie(StandInServer.SESSION_COOKIE));
    }

    /** A cookie value from any Cookie header; attributes stored with it by the app are skipped. */
    public String cookie(String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    public void setCookie(String value) {
        ex.getResponseHeaders().add("Set-Cookie", value);
    }

    /** "http://host:port" as the client addressed this server, for links it will fetch. */
    public String origin() {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + server.port();
        return "http://" + host;
    }

    public void json(Object body) throws IOException {
        json(200, body);
    }

    public void json(int status, Object body) throws IOException {
        bytes(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public void bytes(int status, String contentType, byte[] data) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = method().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    boolean answered() {
        return answered;
    }

    /** A JSON object from alternating keys and values, keeping their order. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static Map<String, Object> error(String message) {
        return obj("success", false, "message", message);
    }
}
