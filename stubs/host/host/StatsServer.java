/*
 * Stand-in for the stats server behind N7gLog (the game's server is not rebuilt here): a small
 * HTTP server on a loopback port. account/login gives each new uname the next uid; user/purc and
 * user/ad are taken from a known uid only. Each request is printed as one line and recorded.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsServer {
    private final HttpServer server;
    private final Map<String, Integer> uids = new HashMap<>();
    /** "path?query" of each call received, in order. */
    public final List<String> recorded = Collections.synchronizedList(new ArrayList<>());

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String call = path.substring(1) + "?" + query;
        System.out.println("stats server: " + call);
        recorded.add(call);
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body;
        int status = 200;
        if (path.equals("/account/login")) {
            int uid = uids.computeIfAbsent(params.get("uname"), name -> uids.size() + 1);
            body = "{\"code\":0,\"data\":{\"uid\":" + uid + "}}";
        } else if (path.equals("/user/purc") || path.equals("/user/ad")) {
            if (uids.containsValue(parseUid(params.get("uid")))) {
                body = "{\"code\":0}";
            } else {
                body = "{\"code\":1,\"msg\":\"unknown uid\"}";
            }
        } else {
            status = 404;
            body = "{\"code\":1,\"msg\":\"unknown call\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int parseUid(String uid) {
        try {
            return Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
