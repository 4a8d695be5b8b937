/*
 * Serves every path from one handler on a loopback port. For each request it looks up the scripted
 * status and body for the path, falling back to 404 with not_found. It records the request as its
 * Authorization header, raw query and body joined by spaces. The maps are concurrent and read on
 * every request, so tests can change answers between calls while the server thread answers.
 */
package com.dorlalix.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test backend on 127.0.0.1: answers each path as told and keeps its requests. It never answers a licence as valid. */
final class ScriptedBackend implements AutoCloseable {
    final Map<String, String[]> answers = new ConcurrentHashMap<>();
    final Map<String, List<String>> requests = new ConcurrentHashMap<>();
    private final HttpServer server;

    ScriptedBackend() throws IOException {
        // Port 0 takes any free port, which url reads back; backlog 0 leaves the queue length to
        // the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String[] answer = answers.getOrDefault(path, new String[] {"404", "{\"error\":\"not_found\"}"});
            // A missing header or query is written as "null", which tests match with
            // startsWith("null ").
            requests.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(ex.getRequestHeaders().getFirst("Authorization")
                    + " " + ex.getRequestURI().getRawQuery() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // The content length comes from the encoded bytes, not the string length, so bodies
            // with non-ASCII text are sent whole.
            ex.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void answer(String path, int status, String body) {
        answers.put(path, new String[] {String.valueOf(status), body});
    }

    List<String> requests(String path) {
        // A path never requested gives an empty list rather than null.
        return requests.getOrDefault(path, List.of());
    }

    @Override
    public void close() {
        // Delay 0: stops without waiting for exchanges still open.
        server.stop(0);
    }
}
