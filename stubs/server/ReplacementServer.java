/*
 * Serves the app's HTTP calls on the loopback address: each request is read into a Call, route
 * picks a handler by the lower-cased path, and handle writes back the JSON or bytes the handler
 * left in the Call. Search, reverse lookup, log upload and file storage paths are matched first.
 * Every other path must be a POST, and all of them except sign-in, sign-out, password reset and
 * dispatcher need a session cookie that ServerState knows. A Refusal is sent as its JSON body with
 * its code, any other IOException or RuntimeException as a 400, and a 304, an empty answer or a
 * HEAD request goes out with no body.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the organisation's server (web API, dispatcher, file storage, log upload) and for
 * the public geocoder (address search and reverse lookup). It answers the endpoints the app calls
 * on 127.0.0.1 and does their work on the data set of stubs/server/data (see {@link ServerState}).
 * Start: {@code java -cp <classes and Jackson> server.ReplacementServer [port]} (default 8780, or the
 * property qc.server.port), or
 * {@link #start(int)} with 0 for a free port in tests.
 */
public final class ReplacementServer {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final String COOKIE = "QCCookie";

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;

    private ReplacementServer(HttpServer http, ExecutorService executor, ServerState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("qc.server.port", "8780")));
        System.out.println("Replacement server on " + server.baseUrl());
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static ReplacementServer start(int port) throws IOException {
        ServerState state = ServerState.load(System.getProperty("qc.server.data", "stubs/server/data"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        ReplacementServer server = new ReplacementServer(http, executor, state);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    private static ReplacementServer shared;

    /** One server per JVM on a free port, shared by the tests. */
    public static synchronized ReplacementServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Address of the server, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** What the app sent, for reading back. */
    public ServerState state() {
        return state;
    }

    /** One request: its decoded parts and the answer being built. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String base;
        int status = 200;
        byte[] out = new byte[0];
        String contentType;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String target = exchange.getRequestURI().toString();
            int mark = target.indexOf('?');
            path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/{2,}", "/");
            String raw = mark < 0 ? null : target.substring(mark + 1);
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            body = readAll(exchange.getRequestBody());
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        ObjectNode json() throws IOException {
            JsonNode node = body.length == 0 ? null : JSON.readTree(body);
            return node instanceof ObjectNode ? (ObjectNode) node : JSON.createObjectNode();
        }

        String cookie(String name) {
            String header = header("Cookie");
            if (header == null) {
                return null;
            }
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
            return null;
        }

        void reply(int code, JsonNode node) throws IOException {
            status = code;
            out = JSON.writeValueAsBytes(node);
            contentType = "application/json; charset=utf-8";
        }

        void replyBytes(int code, byte[] bytes, String type) {
            status = code;
            out = bytes;
            contentType = type;
        }

        void setHeader(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }
    }

    /** A refusal answered as a JSON BaseResponse body. */
    static final class Refusal extends Exception {
        final int code;
        final ObjectNode body;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
            body = JSON.createObjectNode().put("status", 1).put("errorCode", String.valueOf(code)).put("message", message);
        }

        Refusal with(String field, int value) {
            body.put(field, value);
            return this;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            try {
                route(call);
            } catch (Refusal refusal) {
                call.reply(refusal.code, refusal.body);
            } catch (IOException | RuntimeException e) {
                call.reply(400, JSON.createObjectNode().put("status", 1).put("errorCode", "400").put("message", "Bad request: " + e.getMessage()));
            }
            if (call.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", call.contentType);
            }
            boolean empty = call.out.length == 0 || call.status == 304 || "HEAD".equals(call.method);
            exchange.sendResponseHeaders(call.status, empty ? -1 : call.out.length);
            if (!empty) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(call.out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void route(Call call) throws IOException, Refusal {
        String p = call.path.toLowerCase(Locale.ROOT);
        if (p.equals("/search")) {
            call.reply(200, state.searchAddresses(call.query.get("q"), intOr(call.query.get("limit"), 10)));
            return;
        }
        if (p.endsWith("/reverse")) {
            call.reply(200, state.reverse(Double.parseDouble(call.query.get("lat")), Double.parseDouble(call.query.get("lon"))));
            return;
        }
        if (p.startsWith("/logs/") && call.method.equals("PUT")) {
            state.keepLog(call.path.substring(call.path.lastIndexOf('/') + 1), new String(call.body, StandardCharsets.UTF_8));
            call.replyBytes(201, new byte[0], null);
            return;
        }
        if (p.startsWith("/storage/files/")) {
            storage(call, call.path.substring("/storage/files/".length()));
            return;
        }
        if (!call.method.equals("POST")) {
            throw new Refusal(405, "Method not allowed");
        }
        ObjectNode in = call.json();
        switch (p) {
            case "/api/account/signin":
                signIn(call, in);
                return;
            case "/api/account/signout":
                call.reply(200, state.signOut(call.cookie(COOKIE)));
                return;
            case "/api/user/forgetpassword":
                call.reply(200, state.forgotPassword(in));
                return;
            case "/api/dispatcher":
                call.reply(200, state.dispatch(call.header("x-mobile-dispatcher-key"), text(in, "userUPN"), call.base));
                return;
            default:
                break;
        }
        String user = state.sessionUser(call.cookie(COOKIE));
        if (user == null) {
            throw new Refusal(401, "Session expired");
        }
        switch (p) {
            case "/api/user/changeuserpassword":
                call.reply(200, state.changePassword(user, in));
                return;
            case "/api/mobile/synchronizedeclaration":
                call.reply(200, state.receiveDeclarations(user, in));
                return;
            case "/api/mobile/synchronizerepository":
                call.reply(200, state.repositoryPage(user, in.path("distantSyncNumber").asInt(0)));
                return;
            case "/api/mobile/synchronizeequipment":
                call.reply(200, state.equipment(in, call.base));
                return;
            case "/api/mobile/pushnotificationregister":
                call.reply(200, state.register(user, in));
                return;
            case "/api/mobile/pushnotificationunregister":
                call.reply(200, state.unregister(in));
                return;
            case "/api/mobile/downloadtodolist":
                ObjectNode list = state.todoList(user, in);
                if (list == null) {
                    call.replyBytes(304, new byte[0], null);
                } else {
                    call.reply(200, list);
                }
                return;
            case "/api/mobile/searchdeclarationformobile":
                call.reply(200, state.searchDeclarations(user, in));
                return;
            case "/api/mobile/action":
                call.reply(200, state.runAction(user, in));
                return;
            case "/api/storage/storearrayindexes":
                call.reply(200, state.indexDocuments(in, call.base));
                return;
            case "/api/entities/datasource/getsearchfieldvalues":
                call.reply(200, state.searchDataSource(in));
                return;
            case "/api/entities/datasource/validatecache":
                call.reply(200, state.validateCache(in));
                return;
            case "/api/aadquery/searchuser":
                call.reply(200, state.searchDirectory(in));
                return;
            default:
                throw new Refusal(404, "No endpoint " + call.path);
        }
    }

    private void signIn(Call call, ObjectNode in) throws IOException, Refusal {
        String authorization = call.header("Authorization");
        String bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        ServerState.SignIn result = state.signIn(text(in, "userUPN"), text(in, "password"), bearer, call.base);
        if (result.session != null) {
            call.setHeader("Set-Cookie", COOKIE + "=" + result.session + "; Path=/; HttpOnly");
        }
        call.reply(200, result.body);
    }

    private void storage(Call call, String id) throws IOException, Refusal {
        if (state.sessionUser(call.cookie(COOKIE)) == null) {
            throw new Refusal(401, "Session expired");
        }
        if (call.method.equals("POST") || call.method.equals("PUT")) {
            ServerState.StoredFile file = state.storeFile(id, Multipart.part(call.header("Content-Type"), call.body, "fileContent"));
            call.setHeader("X-C2S-STORAGE-NEW-SIZE", String.valueOf(file.content.length));
            call.setHeader("ETag", file.eTag);
            call.reply(200, JSON.createObjectNode().put("status", 0).put("size", file.content.length));
            return;
        }
        ServerState.StoredFile file = state.file(id);
        if (file == null) {
            throw new Refusal(404, "No file " + id);
        }
        call.setHeader("ETag", file.eTag);
        if (file.eTag.equals(call.header("If-None-Match"))) {
            call.replyBytes(304, new byte[0], null);
            return;
        }
        call.setHeader("Content-Disposition", "attachment; filename=\"" + file.name + "\"");
        state.countDownload(file);
        call.replyBytes(200, file.content, file.contentType);
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    static int intOr(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
