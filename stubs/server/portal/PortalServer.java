/*
 * Stand-in for the game portal's play-time service (/capi/user/x5time) that X51Game and X52Game
 * ask, which can't be had here. It runs on this machine; the system property portal.url points
 * HttpRequestUtil at it. A request with a start_token cookie gets the free minutes the server was
 * started with and no paid minutes (an unpaid user); one without is refused.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PortalServer {
    private final HttpServer server;
    private final int freeMinutes;

    public PortalServer(int freeMinutes) throws IOException {
        this.freeMinutes = freeMinutes;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/capi/user/x5time", this::answer);
        server.start();
    }

    /** The value for the portal.url system property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String reply = cookie != null && cookie.matches("(.*;)?start_token=[^;]+;.*")
                ? "{\"code\":0,\"message\":\"ok\",\"data\":{\"left_free_minute\":" + freeMinutes + ",\"left_paid_minute\":0}}"
                : "{\"code\":401,\"message\":\"no start_token\"}";
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
