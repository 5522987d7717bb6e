/*
 * A small HTTP server on the loopback interface for tests. route() binds a path to a function that
 * maps the request's UTF-8 body to the reply bytes. Every request is logged to received as its URI
 * and body, separated by a space. url() builds the address for a path on the port the system
 * picked.
 */
package com.selrelix.library;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** A loopback HTTP server: each path answers what its function gives for the request body. */
public final class LocalServer {
    /**
     * This is a copy-on-write list because requests are handled on the server's thread while the
     * test reads it.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port. The server is started at once, and paths can
        // still be added afterwards.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    public LocalServer route(String path, Function<String, byte[]> reply) {
        server.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            received.add(exchange.getRequestURI() + " " + body);
            byte[] out = reply.apply(body);
            // The reply's length is sent up front, and the status is always 200 whatever the
            // function returns.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
