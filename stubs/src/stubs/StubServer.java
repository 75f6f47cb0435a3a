// Stand-in for the outside servers the app talks to (RPC, online config, mag-site centre, filter
// lists, downloads...): one local HTTP server on 127.0.0.1:80, reached through the hosts file
// stubs/hosts. Dynamic parts are handlers registered by path prefix in HANDLERS below; anything else
// is a plain file from stubs/www/<Host header without port>/<path>.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** Folder of the stand-in data (stubs/), relative to the working directory unless set. */
    public static final File ROOT = new File(System.getProperty("stubs.dir", "stubs"));

    /** Path prefix -> handler. Each owner adds one line here. */
    private static final Map<String, HttpHandler> HANDLERS = new LinkedHashMap<>();

    static {
        HANDLERS.put("/rpc/", new RpcHandler());
        HANDLERS.put("/config/", new ConfigHandler());
        HANDLERS.put("/magsite_center/", new MagsiteCenterHandler());
        HANDLERS.put("/su", new SearchTipsHandler());
        HANDLERS.put("/translate", new TranslateHandler());
        HANDLERS.put("/qrcode", new QrCodeHandler());
    }

    private static HttpServer http;
    private static HttpsServer https;

    /** Starts listening on 127.0.0.1:80 (and :443 when -Dstubs.keystore names a PKCS12 key). */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("stubs.port", 80)), 0);
        } catch (java.net.BindException e) {
            // Held by the copy of this class in another class loader of the same JVM (a second
            // Robolectric sandbox), which serves the same stubs: count it as started.
            return;
        }
        setUp(server);
        String keystore = System.getProperty("stubs.keystore");
        if (keystore != null) {
            try {
                char[] password = System.getProperty("stubs.keystore.password", "changeit").toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(keystore)) {
                    ks.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("stubs.tlsPort", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                setUp(https);
            } catch (Exception e) {
                server.stop(0);
                throw new IOException("TLS set-up failed", e);
            }
        }
        http = server;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    private static void setUp(HttpServer server) {
        server.createContext("/", StubServer::route);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void route(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, HttpHandler> entry : HANDLERS.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    entry.getValue().handle(exchange);
                    return;
                }
            }
            serveFile(exchange, path);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private static void serveFile(HttpExchange exchange, String path) throws IOException {
        File dir = new File(new File(ROOT, "www"), host(exchange));
        File file = new File(dir, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        type = type == null ? "application/octet-stream" : type;
        byte[] body = Files.readAllBytes(file.toPath());
        // A resumed download asks for "bytes=N-": the rest of the file from offset N.
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            send(exchange, 206, type, java.util.Arrays.copyOfRange(body, from, body.length));
            return;
        }
        send(exchange, 200, type, body);
    }

    /** The Host header without its port. */
    public static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "localhost";
        }
        int colon = host.lastIndexOf(':');
        return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
