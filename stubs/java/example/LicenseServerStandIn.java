// Stand-in for the licence backend, for runs and tests: a JDK HttpServer on 127.0.0.1 that refuses every
// licence, trial, activation, report and extension, and answers the update check with the versions it was given.
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class LicenseServerStandIn implements AutoCloseable {
    private final HttpServer server;

    public LicenseServerStandIn(int port, String minVersion, String latestVersion) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        answer("/trial", 403, "{\"error\":\"not_eligible\"}");
        answer("/activate", 403, "{\"error\":\"invalid_code\"}");
        answer("/validate", 200, "{\"valid\":false,\"state\":\"INVALID\"}");
        answer("/sessions/report", 401, "{\"error\":\"invalid_license\"}");
        answer("/shader-usage", 401, "{\"error\":\"invalid_license\"}");
        answer("/extension-request", 403, "{\"error\":\"not_eligible\"}");
        server.createContext("/check", ex -> {
            String modVersion = "";
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("modVersion=")) modVersion = URLDecoder.decode(pair.substring(11), StandardCharsets.UTF_8);
            }
            reply(ex, 200, "{\"latestVersion\":\"" + latestVersion + "\",\"minVersion\":\"" + minVersion
                    + "\",\"updateRequired\":" + below(modVersion, minVersion) + "}");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Compares the numbers in the two versions, part by part; a missing part counts as 0. */
    static boolean below(String version, String min) {
        String[] a = version.split("\\D+"), b = min.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private void answer(String path, int status, String body) {
        server.createContext(path, ex -> reply(ex, status, body));
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (var out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
