// Part of the stand-in for the home API server, which can't be had: the table of paths the
// server answers, filled by each Api.
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps "METHOD path" to a handler. A path ending in "*" matches every path starting with what
 * comes before it. Routes added with get/post need a logged-in session; openGet/openPost don't.
 */
public final class Routes {

    static final class Route {
        final Api.Handler handler;
        final boolean needsSession;

        Route(Api.Handler handler, boolean needsSession) {
            this.handler = handler;
            this.needsSession = needsSession;
        }
    }

    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();

    public void get(String path, Api.Handler h) {
        add("GET", path, true, h);
    }

    public void post(String path, Api.Handler h) {
        add("POST", path, true, h);
    }

    public void openGet(String path, Api.Handler h) {
        add("GET", path, false, h);
    }

    public void openPost(String path, Api.Handler h) {
        add("POST", path, false, h);
    }

    public synchronized void add(String method, String path, boolean needsSession, Api.Handler h) {
        Route r = new Route(h, needsSession);
        if (path.endsWith("*")) {
            prefixes.put(method + " " + path.substring(0, path.length() - 1), r);
        } else {
            exact.put(method + " " + path, r);
        }
    }

    synchronized Route find(String method, String path) {
        Route r = exact.get(method + " " + path);
        if (r != null) return r;
        // HEAD is answered like GET (players probe stream addresses with it).
        if (method.equals("HEAD")) return find("GET", path);
        for (Map.Entry<String, Route> e : prefixes.entrySet()) {
            if ((method + " " + path).startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    /** True when the path is served under some other method. */
    synchronized boolean knowsPath(String path) {
        for (String key : exact.keySet()) {
            if (key.substring(key.indexOf(' ') + 1).equals(path)) return true;
        }
        return false;
    }
}
