/*
 * The constructor has every service add its routes to one map keyed "METHOD path", and start()
 * then makes this the dispatcher. dispatch cuts the path from the request line, strips a proxy's
 * absolute URL, and gives the route a Call whose params merge the query and a url-encoded form
 * body, a later field of the same name winning. Unknown routes get 404, and an exception from a
 * route becomes a 500 whose body is its text. stop() also clears the proxy properties.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the servers the app talks to (its own API, sign-in, feedback, invite): one HTTP
 * server on a loopback port that keeps in memory what it is sent. Each service adds its routes,
 * keyed by method and path (the host is ignored), so clients reach it either through a base URL
 * setting or through the JVM's proxy setting ({@link #proxyThisJvm()}) for their http test hosts.
 * Run alone: java standin.StandInServer [port].
 */
public class StandInServer extends Dispatcher {

    public interface Route {
        MockResponse handle(Call call) throws Exception;
    }

    /** One request, with its query and form fields merged into params. */
    public static class Call {
        public final RecordedRequest request;
        public final String path;
        public final Map<String, String> params = new HashMap<>();

        Call(RecordedRequest request, String path, String query) {
            this.request = request;
            this.path = path;
            parseFields(query);
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseFields(request.getBody().readUtf8());
            }
        }

        private void parseFields(String fields) {
            if (fields == null || fields.isEmpty()) {
                return;
            }
            for (String pair : fields.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static final Gson GSON = new Gson();

    private final Map<String, Route> routes = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    public final AppStandIn app;
    public final SsoStandIn sso;

    public StandInServer() {
        app = AppStandIn.register(this);
        sso = SsoStandIn.register(this);
        FeedbackStandIn.register(this);
        InviteStandIn.register(this);
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** Starts on a free loopback port, or on the given one. */
    public StandInServer start(int... port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port.length > 0 ? port[0] : 0);
        return this;
    }

    public int port() {
        return server.getPort();
    }

    /** http://127.0.0.1:port followed by path. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Sends this JVM's plain-http requests to other hosts through this server. */
    public void proxyThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    public static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body instanceof String ? (String) body : GSON.toJson(body));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // From the request line: getPath() turns a proxied request's whole URL into "/".
        String line = request.getRequestLine();
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        // A proxied request names the whole URL: keep only its path.
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', "http://".length());
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Route route = routes.get(request.getMethod() + " " + path);
        if (route == null) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return route.handle(new Call(request, path, q < 0 ? null : target.substring(q + 1)));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on port " + server.port());
    }
}
