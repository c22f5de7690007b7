// Stand-in for the app's config server (http://slots-config.example/index.php), which can't be had here.
// It answers GET /index.php with {"country": "<value>"}; the app reaches it through the JVM's proxy
// settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>). Not part of the app's build.
// Run: java stubs/ConfigServer.java <country> [port, default 8765]
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        String country = args[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", exchange -> {
            byte[] body = ("{\"country\": \"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("config stand-in on 127.0.0.1:" + port + " answers country " + country);
    }
}
