package com.landedex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the app's backend (the PHP server at the address the app names): a small HTTP
 * server on 127.0.0.1 answering the app's endpoints from in-memory {@link State}, seeded from
 * shop-seed.json. {@code ShopServer.start()}, then put {@link #url()} into the system property
 * "landedex.server"; {@link #state()} shows what the server holds; {@link #stop()} ends it.
 */
public final class ShopServer {
    /** An endpoint's answer: a {@link Http.Reply} is sent as is, null as "null", else as JSON. */
    public interface Endpoint {
        Object answer(Http.Req req) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** In reverse order: of two prefixes of one path, the longer is tried first. */
    private final Map<String, Endpoint> routes = new TreeMap<>(Comparator.reverseOrder());
    private final State state;
    private final HttpServer http;

    private ShopServer(State state, HttpServer http) {
        this.state = state;
        this.http = http;
        // Every area's endpoints are registered here.
        new CatalogHandler(state).register(this);
        new AccountHandler(state).register(this);
        new BrowseHandler(state).register(this);
        new OrderHandler(state).register(this);
        new PointsHandler(state).register(this);
        new MoreHandler(state).register(this);
        http.createContext("/", this::handle);
    }

    /** Starts a server with fresh state from the seed on a free port of 127.0.0.1. */
    public static ShopServer start() throws IOException {
        State state;
        try (Reader in = new InputStreamReader(ShopServer.class.getResourceAsStream("/shop-seed.json"), StandardCharsets.UTF_8)) {
            state = GSON.fromJson(in, State.class);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ShopServer server = new ShopServer(state, http);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT", the value for the system property landedex.server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers an endpoint for a path; a path ending in "/" takes every path below it that no closer route takes. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Http.Reply reply;
        try {
            Http.Req req = new Http.Req(exchange);
            Endpoint endpoint = routes.get(req.path);
            for (Map.Entry<String, Endpoint> e : routes.entrySet()) {
                if (endpoint == null && e.getKey().endsWith("/") && req.path.startsWith(e.getKey())) {
                    endpoint = e.getValue();
                }
            }
            Object answer;
            synchronized (state) {
                answer = endpoint == null ? Http.Reply.notFound() : endpoint.answer(req);
            }
            reply = answer instanceof Http.Reply ? (Http.Reply) answer
                    : new Http.Reply(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply = new Http.Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
