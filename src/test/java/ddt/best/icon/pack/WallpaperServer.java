/*
 * A local HTTP server that maps each request path onto a file under root and answers 200 with its
 * bytes. It answers 404 when the normalized path leaves root or is not a regular file. The
 * constructor binds the fixed port and starts serving, so stop must run before another instance is
 * created.
 */
package ddt.best.icon.pack;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves stubs/wallpapers (or another folder) on 127.0.0.1:8642, the address that
 * R.string.wallpaper_feed_url names.
 */
public final class WallpaperServer {
    private final HttpServer server;

    public WallpaperServer() throws IOException {
        this(Paths.get("stubs", "wallpapers").toAbsolutePath());
    }

    public WallpaperServer(final Path root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash so that resolve treats the path as relative to
            // root.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        // A delay of zero stops at once and frees the port.
        server.stop(0);
    }
}
