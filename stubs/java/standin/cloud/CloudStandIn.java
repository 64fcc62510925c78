// Stands in for the cloud's servers: the JSON service over HTTPS (any of its host names, POST /) and the static files its web hosts serve over HTTPS and HTTP.
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.StandIns;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()} (system properties standin.cloud.address, default 127.0.0.3, where
 * stubs/hosts puts the cloud's host names; standin.cloud.httpsPort, default 443;
 * standin.cloud.httpPort, default 80; standin.cloud.state, default stubs/cloud-state.json) or
 * {@link #start(String, int, int, Path, Path)}. Static files: GET http(s)://host/path serves
 * stubs/www/host/path (a name without an extension is a page); GET http(s)://src.example/plugins/...
 * serves the router's plugin files from stubs/router-www, a.zip being its folder a, zipped.
 */
public final class CloudStandIn {

    private final CloudService service;
    private final HttpsServer https;
    private final HttpServer http;
    private final Path www;

    private CloudStandIn(CloudService service, HttpsServer https, HttpServer http, Path www) {
        this.service = service;
        this.https = https;
        this.http = http;
        this.www = www.toAbsolutePath().normalize();
    }

    public static CloudStandIn start() throws Exception {
        return start(System.getProperty("standin.cloud.address", "127.0.0.3"),
                Integer.getInteger("standin.cloud.httpsPort", 443),
                Integer.getInteger("standin.cloud.httpPort", 80),
                StandIns.dir().resolve(System.getProperty("standin.cloud.state", "cloud-state.json")),
                StandIns.dir().resolve("www"));
    }

    public static CloudStandIn start(String address, int httpsPort, int httpPort, Path stateFile, Path www) throws Exception {
        CloudService service = new CloudService(stateFile);
        InetAddress host = InetAddress.getByName(address);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(StandIns.serverTls()));
        HttpServer http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        CloudStandIn standIn = new CloudStandIn(service, https, http, www);
        https.createContext("/", standIn::serve);
        http.createContext("/", standIn::serve);
        https.setExecutor(Executors.newCachedThreadPool(CloudStandIn::daemon));
        http.setExecutor(Executors.newCachedThreadPool(CloudStandIn::daemon));
        https.start();
        http.start();
        return standIn;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in cloud");
        t.setDaemon(true);
        return t;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    public CloudService service() {
        return service;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                JsonElement body;
                try {
                    body = JsonParser.parseString(new String(StandIns.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    body = null;
                }
                JsonObject reply;
                if (body == null || !body.isJsonObject()) {
                    reply = new JsonObject();
                    reply.addProperty("error_code", CloudService.ERR_BAD_PARAMS);
                    reply.addProperty("msg", "body is not a JSON object");
                } else {
                    reply = service.handle(body.getAsJsonObject(), token(exchange.getRequestURI().getRawQuery()));
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Path file = www.resolve(host).resolve(path.substring(1)).normalize();
            byte[] bytes = !exchange.getRequestMethod().equals("GET") ? null
                    // the plugin files at the addresses in cloud-state.json are the router's copies
                    : host.equals("src.example") && path.startsWith("/plugins/") ? StandIns.routerFile(path)
                    : file.startsWith(www) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (bytes == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = file.getFileName().toString();
            String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                    : name.endsWith(".html") || !name.contains(".") ? "text/html; charset=utf-8" : "application/octet-stream";
            send(exchange, 200, type, bytes);
        } finally {
            exchange.close();
        }
    }

    private static String token(String query) throws IOException {
        if (query == null) {
            return null;
        }
        for (String part : query.split("&")) {
            if (part.startsWith("token=")) {
                return URLDecoder.decode(part.substring("token=".length()), "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
