// A stand-in for the home API server, which can't be had. It keeps accounts, objects (pins),
// panels, areas, cameras, sensors, outputs, events and settings in memory, and for the car library
// cars, personal-cabinet contracts, map places, news and offices, loaded from a seed file
// (stubs/server/seed.json), and answers the app's calls from that state. Built only on the JDK's
// com.sun.net.httpserver and Gson. Tests and the program's start command run it in their own JVM:
//
//     StandInServer server = StandInServer.start(8089);   // base URL http://127.0.0.1:8089/home/
//     ... server.state() ... server.stop();
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Seed file, relative to the working directory. */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /** Name of the cookie that carries the login. */
    public static final String SESSION_COOKIE = "HOMESESSION";

    private final Path seed;
    private final Routes routes = new Routes();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private volatile State state;
    private HttpServer http;
    private ExecutorService executor;

    private StandInServer(Path seed) throws IOException {
        this.seed = seed;
        this.state = State.load(seed);
        // The APIs served: home /home/, the car library's cabinet /cshome/ (with the payment form
        // page), the maps web API /maps/api/ and the two RSS feeds under /m/.
        register(new HomeApi());
        register(new CabinetApi());
        register(new PaymentPage());
        register(new MapsApi());
        register(new RssApi());
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the default seed file. */
    public static StandInServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static StandInServer start(int port, String seedPath) throws IOException {
        Path p = Paths.get(seedPath);
        if (!Files.isRegularFile(p)) {
            throw new IOException("Seed file not found: " + p.toAbsolutePath());
        }
        StandInServer s = new StandInServer(p);
        s.listen(port);
        return s;
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/" : the app's base URL is this plus "home/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The live state. Lock on it when changing it while the app may be calling. */
    public State state() {
        return state;
    }

    /** Reloads the seed and drops all sessions. */
    public void reset() throws IOException {
        State fresh = State.load(seed);
        synchronized (state) {
            state = fresh;
            sessions.clear();
            log.clear();
        }
    }

    /** "METHOD path" of every request served so far, oldest first. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Adds another API's endpoints (e.g. the cabinet API under /cshome/). */
    public StandInServer register(Api api) {
        api.register(routes);
        return this;
    }

    /** Opens a session for the account; the token goes into the session cookie. */
    public String openSession(State.Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.login);
        return token;
    }

    public void closeSession(String token) {
        if (token != null) sessions.remove(token);
    }

    State.Account sessionAccount(String token) {
        String login = token == null ? null : sessions.get(token);
        return login == null ? null : state.account(login);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Call call = null;
        String path = ex.getRequestURI().getPath();
        try {
            call = new Call(ex, this);
            Routes.Route route = routes.find(ex.getRequestMethod(), path);
            if (route == null) {
                int status = routes.knowsPath(path) ? 405 : 404;
                call.json(status, Call.error("No such endpoint: " + ex.getRequestMethod() + " " + path));
                return;
            }
            synchronized (state) {
                if (route.needsSession && call.account() == null) {
                    call.json(401, Call.error("Not logged in"));
                    return;
                }
                route.handler.handle(call);
            }
            if (!call.answered()) call.json(500, Call.error("Handler gave no answer"));
        } catch (Call.Fail f) {
            if (call != null && !call.answered()) call.json(f.status, f.body);
        } catch (Exception e) {
            e.printStackTrace();
            if (call != null && !call.answered()) call.json(500, Call.error(String.valueOf(e)));
            else ex.close();
        } finally {
            // logged once answered: whoever sees the request in the log sees what it changed
            log.add(ex.getRequestMethod() + " " + path);
        }
    }
}
