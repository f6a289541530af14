/*
 * Stand-in for the game's score server, which is not rebuilt: a plain HTTP server on this machine
 * that keeps the submitted scores in memory. It answers the status row ("true", or "false" and a
 * message for a submission without a name) and then the top ten, one "name<TAB>score" row a line.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer implements HttpHandler {

    private final List<Object[]> scores = new ArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        System.out.println("Score stand-in on port " + port);
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        StringBuilder answer = new StringBuilder();
        synchronized (scores) {
            String name = query.get("name");
            if (name == null || name.isEmpty()) {
                answer.append("false\tPlease sign in to submit your score.\n");
            } else {
                scores.add(new Object[] { name, Integer.valueOf(query.get("score")) });
                scores.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
                answer.append("true\tScore saved\n");
                for (int i = 0; i < Math.min(10, scores.size()); i++) {
                    answer.append(scores.get(i)[0]).append('\t').append(scores.get(i)[1]).append('\n');
                }
            }
        }
        send(exchange, "text/plain", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> fields = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18802);
    }
}
