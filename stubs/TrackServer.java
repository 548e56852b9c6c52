/*
 * Stand-in for the licence's tracking server, which is the maker's and can't be had here.
 * It serves /track on this machine's loopback, on the port given as its argument, prints the api
 * key, version and count that it was sent, and always refuses: {"authorized": false}.
 * Start it with `java stubs/TrackServer.java 8765`; a licence whose domains hold
 * "http://localhost:8765" sends its reports here. Not packaged.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TrackServer {

    private static final byte[] REFUSED = "{\"authorized\": false}".getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/track", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            System.out.println("track apiKey=" + query.get("apiKey") + " version=" + query.get("version")
                    + " count=" + query.get("count"));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, REFUSED.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(REFUSED);
            }
        });
        server.start();
        System.out.println("TrackServer listening on port " + port);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
