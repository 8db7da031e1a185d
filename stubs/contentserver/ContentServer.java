/*
 * Stand-in for the app's two content servers, holi-content.example and wallpaper-service.example,
 * which can't be had here. It serves on 127.0.0.1 the file <folder>/<host>/<path> for a GET of
 * http://<host><path>, and 404 when there is none; stubs/content holds the served data. The app's
 * URLs stay: proxyThisJvm() points the JVM's http.proxyHost/http.proxyPort at this server.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ContentServer {
    private final HttpServer server;

    public ContentServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
                File file = new File(new File(folder, host), exchange.getRequestURI().getPath());
                boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** Sends the JVM's plain HTTP calls, the app's and Picasso's, to this server. */
    public ContentServer proxyThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
