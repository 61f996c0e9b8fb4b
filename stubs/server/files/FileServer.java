/*
 * Stand-in for the file hosts (CDNs) that X51Game, X52Game and BNSGame download their tutorial
 * videos from, which can't be had here. It runs on this machine; the system property files.url
 * points FileDownloadUtil at it. Every .webm path is served a placeholder video: a WebM header
 * with no frames. Other paths are not found.
 */
package files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class FileServer {
    /** EBML header: version 1, ids up to 4 bytes, sizes up to 8, doc type "webm" version 2. */
    private static final byte[] WEBM = {0x1A, 0x45, (byte) 0xDF, (byte) 0xA3, (byte) 0x9F,
            0x42, (byte) 0x86, (byte) 0x81, 1, 0x42, (byte) 0xF7, (byte) 0x81, 1, 0x42, (byte) 0xF2, (byte) 0x81, 4,
            0x42, (byte) 0xF3, (byte) 0x81, 8, 0x42, (byte) 0x82, (byte) 0x84, 'w', 'e', 'b', 'm',
            0x42, (byte) 0x87, (byte) 0x81, 2, 0x42, (byte) 0x85, (byte) 0x81, 2};

    private final HttpServer server;

    public FileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The value for the files.url system property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith(".webm")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/webm");
        exchange.sendResponseHeaders(200, WEBM.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(WEBM);
        }
    }
}
