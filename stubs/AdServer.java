/*
 * A stand-in for the ad server, which can't be had here: a small HTTP server on localhost for the
 * SDK and the demo app to run against. It is not the real ad service.
 *
 *   java stubs/AdServer.java [port] [ads.json]     (defaults: 8080, stubs/ads.json)
 *
 * GET /ad             {"ads":[...]}: the first num_ads ads of the data file, in order (all of
 *                     them without num_ads). "${server}" in the data becomes this server's address,
 *                     as the request reached it.
 * GET /img/NAME.png   a PNG of one solid colour (picked by NAME), NAME_W_H[_meta].png at W x H,
 *                     otherwise 300 x 200.
 * GET anything else   a tracking call, such as an impression or a click: {} back, and one line
 *                     with its path and query on standard output.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServer {
    private static final Pattern SIZED_IMAGE = Pattern.compile("/img/(.+?)_(\\d+)_(\\d+)(_[^/]*)?\\.png");
    private static final Pattern NUM_ADS = Pattern.compile("(?:^|&)num_ads=(\\d+)");

    private final List<String> ads;

    AdServer(String data) {
        ads = splitObjects(data.substring(data.indexOf('[') + 1));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = Files.readString(Paths.get(args.length > 1 ? args[1] : "stubs/ads.json"));
        AdServer adServer = new AdServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", adServer::handle);
        server.start();
        System.out.println("Ad server stand-in on http://localhost:" + port + "/ad with " + adServer.ads.size() + " ads");
    }

    /** The top-level {...} objects of a JSON array's body, read up to its closing ']'. */
    private static List<String> splitObjects(String array) {
        List<String> objects = new ArrayList<>();
        int depth = 0, start = 0;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                objects.add(array.substring(start, i + 1));
            } else if (c == ']' && depth == 0) {
                break;
            }
        }
        return objects;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body;
        String type = "application/json";
        if (path.equals("/ad")) {
            Matcher num = NUM_ADS.matcher(query == null ? "" : query);
            int count = num.find() ? Math.min(Integer.parseInt(num.group(1)), ads.size()) : ads.size();
            String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String reply = "{\"ads\":[" + String.join(",", ads.subList(0, count)) + "]}";
            body = reply.replace("${server}", server).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            body = png(path);
            type = "image/png";
        } else {
            System.out.println("track " + path + (query == null ? "" : "?" + query));
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] png(String path) throws IOException {
        Matcher sized = SIZED_IMAGE.matcher(path);
        boolean hasSize = sized.matches();
        int width = hasSize ? Math.max(1, Integer.parseInt(sized.group(2))) : 300;
        int height = hasSize ? Math.max(1, Integer.parseInt(sized.group(3))) : 200;
        String name = hasSize ? sized.group(1) : path.substring(5, path.length() - 4);
        // One hue a name, so that each ad's images are told apart.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.6f, 0.85f);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
