/*
 * Stand-in fingerprint server, not the real service: for the tests and the README's example.
 * A POST of form-encoded device features is answered with
 * {"fingerprint": SHA-256 of the features (udid left out), "expiration": seconds,
 *  "udid": the one sent, else a new one}.
 * Start it with: java stubs/FingerprintServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class FingerprintServer {
    public static final long EXPIRATION_SECONDS = 86400;

    /** Serves on loopback at the port; port 0 takes a free one (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", FingerprintServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
        Map<String, String> features = new TreeMap<>();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                features.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String udid = features.containsKey("udid") ? features.get("udid") : UUID.randomUUID().toString();
        byte[] reply = ("{\"fingerprint\":\"" + fingerprint(features) + "\",\"expiration\":" + EXPIRATION_SECONDS
                + ",\"udid\":\"" + udid + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** SHA-256, in hex, of the features sorted by name, udid left out. */
    public static String fingerprint(Map<String, String> features) {
        Map<String, String> sorted = new TreeMap<>(features);
        sorted.remove("udid");
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(sorted.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in fingerprint server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
