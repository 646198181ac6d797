/*
 * Stand-in for the app's server (DataInterface.SERVER_URL), on the JDK's HTTP server. It answers
 * from the data files in stubs/server/data:
 *   POST /main         {"method":"findSelectedVideo","extendArgs":{"pageIndex":N}}: page N of
 *                      videos.txt, PAGE_SIZE videos a page, an empty list past the end; code "1"
 *   GET  /main?data=   {"method":"getAppParams"}: app_params.properties
 *   GET  /checkUpdate  update.properties
 *   GET  /files/NAME   the file data/files/NAME (thumbnails, videos, APKs)
 * A value starting with "/" names a file of this server and is answered as a full URL.
 * Start: java stubs/server/stubserver/StubServer.java [port] [data folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PORT = 8089;
    public static final int PAGE_SIZE = 6;
    public static final String DATA_DIR = "stubs/server/data";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File data = new File(args.length > 1 ? args[1] : DATA_DIR);
        start(port, data);
        System.out.println("stand-in server on http://localhost:" + port + " serving " + data);
    }

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/main", exchange -> {
            String json = request(exchange);
            String method = field(json, "method");
            if ("findSelectedVideo".equals(method)) {
                int page = Integer.parseInt(field(json, "pageIndex"));
                reply(exchange, 200, page(exchange, new File(data, "videos.txt"), page));
            } else if ("getAppParams".equals(method)) {
                reply(exchange, 200, properties(exchange, new File(data, "app_params.properties")));
            } else {
                reply(exchange, 400, "{\"message\":\"unknown method " + method + "\"}");
            }
        });
        server.createContext("/checkUpdate", exchange ->
                reply(exchange, 200, properties(exchange, new File(data, "update.properties"))));
        server.createContext("/files/", exchange -> {
            File dir = new File(data, "files");
            File file = new File(dir, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                reply(exchange, 404, "{\"message\":\"no such file\"}");
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
        return server;
    }

    /** The request's JSON: the POST body, or the "data" parameter of a GET. */
    private static String request(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        }
        String query = exchange.getRequestURI().getRawQuery();
        return query != null && query.startsWith("data=") ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String page(HttpExchange exchange, File catalogue, int page) throws IOException {
        List<String> videos = new ArrayList<>();
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                videos.add(line.trim());
            }
        }
        StringBuilder resources = new StringBuilder();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(videos.size(), page * PAGE_SIZE); i++) {
            String[] video = videos.get(i).split("\\s+");
            resources.append(resources.length() == 0 ? "" : ",")
                    .append("{\"thumbUrl\":").append(quote(url(exchange, video[0])))
                    .append(",\"resourceUrl\":").append(quote(url(exchange, video[1]))).append('}');
        }
        return "{\"body\":{\"code\":\"1\",\"resources\":[" + resources + "]}}";
    }

    private static String properties(HttpExchange exchange, File file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        StringBuilder json = new StringBuilder();
        for (String name : properties.stringPropertyNames()) {
            json.append(json.length() == 0 ? "{" : ",").append(quote(name)).append(':')
                    .append(quote(url(exchange, properties.getProperty(name))));
        }
        return json.append('}').toString();
    }

    private static String url(HttpExchange exchange, String value) {
        return value.startsWith("/") ? "http://" + exchange.getRequestHeaders().getFirst("Host") + value : value;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
