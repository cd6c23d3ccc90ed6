// Stands for the app's HTTP backend: a loopback server answering each API name with <api>.json from a data folder.
package com.lorrera.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The code sends base + api (+ "&k=v"), the base ending in "?act=", so the API name is the value
 * of "act"; the other query pairs and the POST form are its parameters.
 */
public class BackendStandIn {

    public static final String FAILURE = "{\"success\":false,\"code\":-1,\"msg\":\"no data\",\"data\":{}}";

    /** One request as received: its API name and parameters (query and form, url-decoded). */
    public static class Call {
        public final String api;
        public final Map<String, String> params;

        Call(String api, Map<String, String> params) {
            this.api = api;
            this.params = params;
        }

        @Override
        public String toString() {
            return api + " " + params;
        }
    }

    private final File dataDir;
    private final HttpServer server;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private BackendStandIn(File dataDir, HttpServer server) {
        this.dataDir = dataDir;
        this.server = server;
    }

    /** Starts on a free loopback port, serving the JSON files of dataDir. */
    public static BackendStandIn start(File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BackendStandIn standIn = new BackendStandIn(dataDir, server);
        server.createContext("/", standIn::answer);
        server.start();
        return standIn;
    }

    /** The base URL the app appends API names to. */
    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/?act=";
    }

    /** The requests received so far, oldest first. */
    public List<Call> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String api = params.remove("act");
        calls.add(new Call(api, params));

        File file = new File(dataDir, api + ".json");
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : FAILURE.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
