/*
 * Stand-in for the ad service, which is not rebuilt: a plain HTTP server on this machine. It
 * serves the set of ads in ads.txt (GET /ads), the pages they link to (GET /page/NAME) and a page
 * built from the fields a form sends (/form, GET or POST), in the wire format that AdScreen
 * describes, and records the log entries that arrive in the Log header.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import unnamed.AdScreen;

public final class AdServer implements HttpHandler {

    /** The log entries received, in order. */
    public final Set<String> log = new LinkedHashSet<>();

    public HttpServer server;

    private final String base;
    private final Map<String, String> set = new LinkedHashMap<>();
    private final List<String[]> options = new ArrayList<>();
    private final List<Map<String, String>> adHeaders = new ArrayList<>();
    private final List<List<String>> ads = new ArrayList<>();
    private final Map<String, List<String>> pages = new LinkedHashMap<>();

    public AdServer(int port, File data) throws IOException {
        base = "http://localhost:" + port;
        List<String> block = null;
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            if (words[0].equals("set")) {
                set.putAll(pairs(rest));
            } else if (words[0].equals("option")) {
                options.add(rest.split("\\|", -1));
            } else if (words[0].equals("ad")) {
                adHeaders.add(pairs(rest));
                ads.add(block = new ArrayList<>());
            } else if (words[0].equals("page")) {
                pages.put(rest, block = new ArrayList<>());
            } else if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                block.add(line.trim());
            }
        }
    }

    public static AdServer start(int port) throws IOException {
        AdServer ads = new AdServer(port, new File("stubs/standin/ads.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ads);
        server.start();
        ads.server = server;
        System.out.println("Ad stand-in on port " + port);
        return ads;
    }

    private static Map<String, String> pairs(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.trim().split(" +")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String logHeader = exchange.getRequestHeaders().getFirst("Log");
        if (logHeader != null && !logHeader.isEmpty()) {
            synchronized (log) {
                for (String entry : logHeader.split(" ")) {
                    if (log.add(entry)) System.out.println("Ad log: " + entry);
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/ads")) {
                ScoreServer.send(exchange, AdScreen.ADSET_TYPE, adSet());
            } else if (path.startsWith("/page/") && pages.containsKey(path.substring(6))) {
                ScoreServer.send(exchange, "application/vnd.hovr.binary+xhtml", encode(pages.get(path.substring(6))));
            } else if (path.equals("/form")) {
                String query = exchange.getRequestMethod().equals("POST")
                        ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        : exchange.getRequestURI().getRawQuery();
                List<String> page = new ArrayList<>();
                page.add("text Thank you. We received:");
                for (Map.Entry<String, String> field : ScoreServer.parseQuery(query).entrySet()) {
                    page.add("text " + field.getKey() + ": " + field.getValue());
                }
                ScoreServer.send(exchange, "application/vnd.hovr.binary+xhtml", encode(page));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private byte[] adSet() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header(out, set, null, 0);
        ByteArrayOutputStream menu = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(menu);
        for (String[] option : options) {
            data.writeUTF(option[0]);
            data.writeUTF(url(option[1]));
        }
        header(out, set, "application/vnd.hovr.menu+options", menu.size());
        menu.writeTo(out);
        for (int i = 0; i < ads.size(); i++) {
            byte[] ad = encode(ads.get(i));
            header(out, adHeaders.get(i), "application/vnd.hovr.binary+xhtml", ad.length);
            out.write(ad);
        }
        return out.toByteArray();
    }

    private static void header(ByteArrayOutputStream out, Map<String, String> fields, String type, int length) {
        StringBuilder text = new StringBuilder();
        if (type != null) {
            text.append("Content-Type: ").append(type).append("\r\nContent-Length: ").append(length).append("\r\n");
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append(": ").append(field.getValue()).append("\r\n");
        }
        out.writeBytes(text.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private String url(String url) {
        return url.startsWith("/") ? base + url : url;
    }

    /** Encodes the lines of an ad or a page as AdScreen's elements. */
    private byte[] encode(List<String> lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String line : lines) {
            String[] words = line.split(" ", 2);
            String[] args = words.length > 1 ? words[1].split("\\|", -1) : new String[] { "" };
            switch (words[0]) {
            case "text":
                out.writeByte(AdScreen.TEXT);
                out.writeUTF(args[0]);
                break;
            case "image":
                String[] size = args[0].split(" ");
                BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(new Color(Integer.parseInt(size[2], 16)));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                out.writeByte(AdScreen.IMAGE);
                out.writeInt(png.size());
                png.writeTo(out);
                break;
            case "link":
                out.writeByte(AdScreen.LINK);
                out.writeUTF(args[0]);
                out.writeUTF(url(args[1]));
                out.writeUTF(args[2]);
                break;
            case "form":
                out.writeByte(AdScreen.FORM);
                out.writeUTF(args[0]);
                out.writeUTF(url(args[1]));
                break;
            case "field":
                out.writeByte(AdScreen.FIELD);
                out.writeUTF(args[0]);
                out.writeUTF(args[1]);
                out.writeUTF(args[2]);
                break;
            default:
                out.writeByte(AdScreen.SUBMIT);
                out.writeUTF(args[0]);
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18801);
    }
}
