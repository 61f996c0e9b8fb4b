/*
 * Stand-in for the cloud configuration server that CloudApi asks (/cfg/get), which can't be had
 * here. It runs on this machine and answers from a data file that maps each biz type to its
 * {"value": "..."} entry; the file is read again for every request.
 */
package cloudconfig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CloudConfigServer {
    /** The data the start command serves. */
    public static final File DEFAULT_DATA = new File("stubs/server/cloudconfig/cloud-config.json");

    private final HttpServer server;
    private final File data;

    public CloudConfigServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cfg/get", this::answer);
        server.start();
    }

    /** The value for CloudApi's cloudApiHost setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Replies ret_code 200 with the entries of the asked biz types that the file holds. */
    private void answer(HttpExchange exchange) throws IOException {
        JsonObject entries = JsonParser.parseString(
                new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject configs = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("biztypes=")) {
                for (String biz : URLDecoder.decode(pair.substring(9), "UTF-8").split(",")) {
                    if (entries.has(biz)) {
                        configs.add(biz, entries.get(biz));
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret_code", 200);
        reply.add("configs", configs);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
