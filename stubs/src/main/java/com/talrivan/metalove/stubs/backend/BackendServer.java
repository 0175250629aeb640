// Stand-in for the app's backend (a server not to be had here): a small HTTP server on loopback. It serves the
// service-info directory (URL key -> URL, every URL pointing back at this server) and one endpoint per URL key, each
// doing its work over in-memory state. A part of the app that calls the backend adds its endpoints in the constructor.
// Signed requests are checked against the app's signing settings once given (checkSignatures); a wrong signature is
// refused with 401.
package com.talrivan.metalove.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** The port the app's shipped environment setting names (src/main/assets/ikenv.json). */
    public static final int DEFAULT_PORT = 18080;
    /** Where ServiceInfoManager asks its host for the directory. */
    public static final String DIRECTORY_PATH = "/serviceinfo/info";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** One request, as an endpoint sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        /** The query parameters, decoded. */
        public final Map<String, String> query = new LinkedHashMap<>();
        /** The query as it came, still encoded; null when there is none. */
        public final String rawQuery;
        /** The request headers, names in lower case, first value each. */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            rawQuery = raw;
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) {
                        query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
            }
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            body = exchange.getRequestBody().readAllBytes();
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON value (maps, lists, strings, numbers), or its text when it is no JSON. */
        public Object json() {
            try {
                return GSON.fromJson(JsonParser.parseString(text()), Object.class);
            } catch (JsonParseException e) {
                return text();
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** One answer: a status, a content type and a body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** 200 with the JSON of value. */
        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value));
        }

        /** 200 with the app's envelope: dm_error 0, error_msg "", and the given fields. */
        public static Reply ok(Map<String, ?> fields) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("dm_error", 0);
            envelope.put("error_msg", "");
            envelope.putAll(fields);
            return json(envelope);
        }

        /** 200 with the nvwa envelope: dm_error 0, error_msg "", a fresh trace_id, and data. */
        public static Reply data(Object data) {
            return nvwa(0, "", data);
        }

        /** 200 with the nvwa envelope of a refusal: dm_error code and error_msg msg. */
        public static Reply error(int code, String msg) {
            return nvwa(code, msg, null);
        }

        private static Reply nvwa(int code, String msg, Object data) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("dm_error", code);
            envelope.put("error_msg", msg);
            envelope.put("trace_id", java.util.UUID.randomUUID().toString());
            envelope.put("data", data);
            return json(envelope);
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text);
        }
    }

    public interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    /** URL key -> path, in the directory. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final TrackerCollector collector = new TrackerCollector();
    private volatile SignatureCheck signatureCheck;
    private final WidgetService widgets;
    private final LongConnEndpoints longConnection = new LongConnEndpoints();

    private BackendServer(int port, Path widgetData) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        endpoints.put(DIRECTORY_PATH, this::directory);
        add("ECHO", "/echo", BackendServer::echo);
        add(TrackerCollector.KEY, TrackerCollector.PATH, collector);
        add(AutoTrackConfigEndpoint.KEY, AutoTrackConfigEndpoint.PATH, new AutoTrackConfigEndpoint());
        UserEndpoints.register(this);
        new UploadEndpoints(widgetData).addTo(this);
        widgets = new WidgetService(widgetData);
        add("ML_V1_USER_WIDGET_DIARY_DATA", "/api/widget/diary_data", widgets::diaryData);
        add("ML_V1_USER_WIDGET_INSTALL_SYNC", "/api/widget/install_sync", widgets::installSync);
        longConnection.addTo(this);
    }

    /** Starts a server on the loopback port (0: any free one). */
    public static BackendServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts a server on the loopback port (0: any free one) whose widget data comes from widgetData. */
    public static BackendServer start(int port, Path widgetData) throws IOException {
        BackendServer backend = new BackendServer(port, widgetData);
        backend.server.start();
        return backend;
    }

    public WidgetService widgets() {
        return widgets;
    }

    /** Serves endpoint at path and lists it in the directory under key. */
    public void add(String key, String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        keys.put(key, path);
    }

    /** The long-connection SDK's endpoints: tell them where the long-connection server is. */
    public LongConnEndpoints longConnection() {
        return longConnection;
    }

    /** From now on, signed requests must be signed with these settings of the app. */
    public void checkSignatures(String bundleId, String accessKeyId, String accessSecret) {
        signatureCheck = new SignatureCheck(bundleId, accessKeyId, accessSecret);
    }

    /** The tracking collector, with what it took. */
    public TrackerCollector collector() {
        return collector;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        widgets.stop();
    }

    /** Every URL key with the URL of its endpoint here, on the host the caller reached. */
    private Reply directory(Call call) {
        String host = call.headers.getOrDefault("host", "127.0.0.1:" + port());
        Map<String, String> urls = new LinkedHashMap<>();
        keys.forEach((key, path) -> urls.put(key, "http://" + host + path));
        return Reply.ok(Map.of("urls", urls));
    }

    /** What the request carried: method, query, headers and body (inke_network's calls land here). */
    private static Reply echo(Call call) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("method", call.method);
        fields.put("query", call.query);
        fields.put("headers", call.headers);
        fields.put("body", call.body.length == 0 ? null : call.json());
        return Reply.ok(fields);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            Call call = new Call(exchange);
            SignatureCheck check = signatureCheck;
            reply = endpoint == null ? Reply.text(404, "no such path")
                    : check != null && !check.accepts(call) ? Reply.text(401, "signature refused")
                    : endpoint.handle(call);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * Arguments: the port (default {@value #DEFAULT_PORT}, 0 = any), the widget data file ("-" for none), then
     * optionally the bundle id, access key id and secret that signed requests must be signed with (the app's manifest
     * meta-data). Runs until stopped.
     */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                args.length > 1 && !"-".equals(args[1]) ? Paths.get(args[1]) : null);
        if (args.length > 4) {
            backend.checkSignatures(args[2], args[3], args[4]);
        }
        System.out.println("backend stand-in at " + backend.baseUrl());
    }
}
