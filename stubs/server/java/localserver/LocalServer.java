// Stands in for the servers the app talks to (warehouse, profile, accounts, login, update page,
// store page, TConnect, Dropbox): one HTTPS server on 127.0.0.1:443 over the catalog in stubs/server/catalog.
// The host names are pointed here by stubs/server/hosts (-Djdk.net.hosts.file); see README.md.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts one HTTPS server on loopback port 443 that loads catalog.json and sends each request by
 * its path to the warehouse, Dropbox or folder-cloud handlers or to its own routes, always closing
 * the exchange. start must run first because it sets the catalog and the cloud roots; a later
 * start returns the running server until stop clears it. Keys made at sign-in, always for the
 * catalog's first user, and the tokens made from them live only in memory.
 */
public final class LocalServer {
    static File CATALOG;
    private static HttpsServer server;
    static Map<String, Object> catalog;
    /** Warehouse auth keys and TConnect tokens handed out, to the id of their user. */
    static final Map<String, String> authKeys = new ConcurrentHashMap<>(), tcTokens = new ConcurrentHashMap<>();
    private static final byte[] jwtKey = UUID.randomUUID().toString().getBytes();

    public static void main(String[] args) throws Exception {
        start();
    }

    @SuppressWarnings("unchecked")
    public static synchronized HttpsServer start() throws Exception {
        if (server != null) return server;
        CATALOG = new File(System.getProperty("localserver.dir", "stubs/server"), "catalog");
        Clouds.TC = new File(CATALOG, "tconnect");
        Clouds.DBX = new File(CATALOG, "dropbox");
        catalog = (Map<String, Object>) Json.parse(Files.readString(new File(CATALOG, "catalog.json").toPath()));
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(CATALOG, "../../../target/localserver/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        // The first provider's TLS, as the clients in this JVM use (Conscrypt under Robolectric:
        // SunJSSE fails to initialise once Conscrypt is put first, so it is initialised here).
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", LocalServer::handle);
        s.start();
        return server = s;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange x) {
        try {
            String p = x.getRequestURI().getPath();
            Map<String, String> q = query(x);
            if (p.startsWith("/warehouse/v1.0/")) Warehouse.handle(x, p.substring(16), q);
            else if (p.startsWith("/2/")) Clouds.dropbox(x, p.substring(3));
            else if (p.contains("/tc/")) Clouds.tconnect(x, p, q);
            else if (p.equals("/login/v2/login/trimbleid")) signIn(x, q.get("destination"));
            else if (p.equals("/login/v2/logout/trimbleid")) redirect(x, q.get("destination"));
            else if (p.equals("/updates/sumobile.html"))
                file(x, new File(System.getProperty("localserver.update", CATALOG + "/update.txt")), "text/plain");
            else if (p.equals("/store/apps/details")) // the store's app page, with the version in store.txt
                send(x, 200, "text/html", ("<div itemprop=\"softwareVersion\"> " + Files.readString(new File(
                        System.getProperty("localserver.store", CATALOG + "/store.txt")).toPath()).trim() + " </div>").getBytes());
            else if (!List.of("/login/v2/users/connecttoken", "/idp/userInfo", "/v1.0/userprofile/me", "/v1.0/userprofile/me/avatar").contains(p))
                notFound(x);
            else {
                Map<String, Object> u = user(authKeys.get(cookie(x)));
                if (u == null) json(x, 401, Map.of("error", "Unauthorized"));
                else if (p.equals("/login/v2/users/connecttoken")) {
                    String t = UUID.randomUUID().toString();
                    tcTokens.put(t, (String) u.get("id"));
                    json(x, 200, Map.of("token", t));
                } else if (p.equals("/idp/userInfo")) json(x, 200, Map.of("3dw_id", u.get("id"), "email", u.get("email")));
                else if (p.equals("/v1.0/userprofile/me"))
                    json(x, 200, Map.of("firstName", u.get("firstName"), "lastName", u.get("lastName"), "email", u.get("email")));
                else file(x, new File(CATALOG, "avatar.png"), "image/png");
            }
        } catch (Exception e) {
            try {
                send(x, 500, "text/plain", String.valueOf(e).getBytes());
            } catch (IOException ignored) {
            }
        } finally {
            x.close();
        }
    }

    /** The stand-in sign-in page: signs in the catalog's first user and returns to the app. */
    @SuppressWarnings("unchecked")
    private static void signIn(HttpExchange x, String destination) throws IOException {
        // Unlike a real sign-in page, no credentials are asked for: each visit signs in the first
        // user in the catalog and makes a new key.
        String id = (String) ((Map<String, Object>) list("users").get(0)).get("id"), key = UUID.randomUUID().toString();
        authKeys.put(key, id);
        long exp = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        String body = b64(Json.write(Map.of("alg", "HS256", "typ", "JWT"))) + "."
                + b64(Json.write(Map.of("sub", id, "token", key, "exp", exp)));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            // The token is a JWT signed with HMAC-SHA256 under a random key made when the class
            // loads, so its signature cannot be checked anywhere else.
            body += "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(body.getBytes()));
        } catch (Exception e) {
            throw new IOException(e);
        }
        redirect(x, destination + "?token=" + body);
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange x, String to) throws IOException {
        if (to == null) {
            send(x, 400, "text/plain", "No destination".getBytes());
            return;
        }
        x.getResponseHeaders().set("Location", to);
        send(x, 302, "text/html", ("<a href=\"" + to + "\">Continue</a>").getBytes());
    }

    /** The warehouse auth key from a SID= (or stage SSID=) cookie. */
    static String cookie(HttpExchange x) {
        for (String c : String.valueOf(x.getRequestHeaders().getFirst("Cookie")).split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && (kv[0].equals("SID") || kv[0].equals("SSID"))) return kv[1];
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(String key) {
        return (List<Object>) catalog.get(key);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> user(String id) {
        for (Object u : list("users")) if (((Map<String, Object>) u).get("id").equals(id)) return (Map<String, Object>) u;
        return null;
    }

    static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void json(HttpExchange x, int code, Object o) throws IOException {
        send(x, code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }

    static void notFound(HttpExchange x) throws IOException {
        send(x, 404, "text/plain", "Not found".getBytes());
    }

    static void file(HttpExchange x, File f, String type) throws IOException {
        if (f == null || !f.isFile()) {
            notFound(x);
            return;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, f.length());
        try (OutputStream out = x.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }
}
