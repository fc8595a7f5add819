/*
 * STAND-IN SERVER (stubs/): a plain local replacement for the SDK's back end (sign-in,
 * update, ad and billing services), JDK only. It is used as the HTTP proxy of the SDK's
 * client (http.proxyHost/http.proxyPort), so it receives the absolute URLs the SDK calls
 * and answers each host and path from the state it keeps. Not the real service.
 *
 * Start: java -cp target/test-classes standin.StandInServer <port> [appKey]
 *        [--update <version> <forceupdate 0|1|2>] [--notice]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The app key the example game and the tests use. */
    public static final String DEFAULT_APP_KEY = "pelvobexdemokey1";

    /** One request as the stand-in saw it. */
    public static final class Call {
        public String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** the SDK's User-Agent1 header, decrypted: sid, login (user id), loginkey, ver, pid, ... */
        public final Map<String, String> client = new LinkedHashMap<>();

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + " " + params;
        }
    }

    /** What the stand-in answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply text(String contentType, String body) {
            return bytes(contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return text("text/plain", "not found");
        }
    }

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    /** Each area's requests. */
    public interface Api {
        void register(StandInServer server);
    }

    public final Crypto crypto;
    public final Accounts accounts = new Accounts();
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer http;

    /** Update check: the newest app version and how hard the update is pushed (0, 1, 2). */
    public String latestVersion = "";
    public String forceUpdate = "0";
    /** Update check: whether init is asked to open the notice page. */
    public boolean notice = false;
    /** Update check: when the menu last changed; an older client timestamp gets the menu. */
    public long menuLastUpdate = 1000L;
    /** The menu the update check hands out, JSON: [{title,url,id,seq}]. */
    public String menuJson = "[]";

    public StandInServer(String appKey) {
        crypto = new Crypto(appKey);
        route("update.example", "/version.php", this::version);
        route("serv.sdk.example", "/idsapi.php", call -> plain(Json.obj("result", 1, "desc", "")));
        route("serv.sdk.example", "/playerinfo.php", call -> encrypted(Json.obj("result", 1, "desc", "")));
        route("passport.sdk.example", "/logout.php", this::logout);
        for (Api api : new Api[] {new LoginApi(), new AccountApi(), new MenuApi(), new PaymentApi(), new PpCreditApi()}) {
            api.register(this);
        }
    }

    public void route(String host, String path, Route route) {
        routes.put(host + path, route);
    }

    public Reply encrypted(Map<String, Object> json) {
        return Reply.text("text/plain", crypto.encrypt(Json.write(json)));
    }

    public static Reply plain(Map<String, Object> json) {
        return Reply.text("application/json", Json.write(json));
    }

    /** A failed answer in the SDK's ApiResult form. */
    public Reply refuse(String desc) {
        return encrypted(Json.obj("result", 0, "desc", desc));
    }

    /** The calls made to one host and path, oldest first. */
    public List<Call> callsTo(String host, String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) if (c.host.equals(host) && c.path.equals(path)) found.add(c);
        }
        return found;
    }

    private Reply version(Call call) {
        String clientVersion = call.client.getOrDefault("ver", "");
        String isNotice = notice ? "1" : "0";
        if (!latestVersion.isEmpty() && compareVersions(clientVersion, latestVersion) < 0) {
            return encrypted(Json.obj("result", 1, "desc", "", "type", "2", "is_notice", isNotice, "data",
                    Json.obj("title", "发现新版本 " + latestVersion, "content", "新版本 " + latestVersion + " 已发布",
                            "url", "http://update.example/download/game-" + latestVersion + ".apk",
                            "forceupdate", forceUpdate, "appver", latestVersion)));
        }
        long timestamp = parseLong(call.param("timestamp"));
        if (timestamp < menuLastUpdate) {
            return encrypted(Json.obj("result", 1, "desc", "", "type", "1", "is_notice", isNotice, "data",
                    Json.obj("lastupdate", String.valueOf(menuLastUpdate), "menu", menuJson)));
        }
        return encrypted(Json.obj("result", 1, "desc", "", "type", "0", "is_notice", isNotice));
    }

    /** The signed-in user's device must sign in again before it may log in silently. */
    private Reply logout(Call call) {
        Accounts.Account a = accounts.byId(call.client.getOrDefault("login", ""));
        if (a == null || !a.loginKey.equals(call.client.get("loginkey"))) return refuse("请先登录");
        a.devices.remove(call.client.getOrDefault("sid", ""));
        return encrypted(Json.obj("result", 1, "desc", ""));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i]) : 0, q = i < y.length ? parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            call.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            call.path = uri.getRawPath();
            parseQuery(uri.getRawQuery(), call.params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            String header = exchange.getRequestHeaders().getFirst("User-Agent1");
            String clientQuery = header == null ? null : crypto.decrypt(header);
            if (clientQuery != null) parseQuery(clientQuery, call.client);
            calls.add(call);
            Route route = routes.get(call.host + call.path);
            reply = route == null ? Reply.notFound() : route.handle(call);
            if (route == null) reply = new Reply(404, reply.contentType, reply.body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Listens on 127.0.0.1 (port 0: any free port). */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String appKey = args.length > 1 && !args[1].startsWith("--") ? args[1] : DEFAULT_APP_KEY;
        StandInServer server = new StandInServer(appKey);
        for (int i = 0; i < args.length; i++) {
            if ("--update".equals(args[i])) {
                server.latestVersion = args[i + 1];
                server.forceUpdate = args[i + 2];
            } else if ("--notice".equals(args[i])) {
                server.notice = true;
            }
        }
        server.start(port);
        System.out.println("stand-in server on 127.0.0.1:" + server.port() + " (use it as http.proxyHost/http.proxyPort)");
    }
}
