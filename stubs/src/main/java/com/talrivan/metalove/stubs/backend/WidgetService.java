// Stand-in for the home-screen widgets' part of the app's backend (BackendServer serves it): the widget data of the
// signed-in user (ML_V1_USER_WIDGET_DIARY_DATA) and the record of installed widgets (ML_V1_USER_WIDGET_INSTALL_SYNC).
// The widget data is what the couple's diary, written by other programs, holds; it comes from a JSON file given at
// start ({"<uid>": {now_date, love_days, date_orig, unread_num, mood, lover_diary}, ...}), read anew at each request.
// In that file ${images} stands for the address of the image host: an HTTPS server here that serves the files of the
// data file's folder, with a certificate made at build time (images.p12, see stubs/pom.xml).
package com.talrivan.metalove.stubs.backend;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class WidgetService {
    private static final char[] PASSWORD = "standin".toCharArray();

    private final Path data;
    private final HttpsServer images;
    /** uid -> the ids of the widgets it has installed. */
    private final Map<String, Set<String>> installed = new ConcurrentHashMap<>();

    /** data: the widget data file, or null for none (then no user has data and no image host runs). */
    WidgetService(Path data) throws IOException {
        this.data = data;
        if (data == null) {
            images = null;
            return;
        }
        images = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.setHttpsConfigurator(new HttpsConfigurator(context(true)));
        images.createContext("/", this::image);
        images.start();
    }

    /** Where the images are: what ${images} stands for in the data file. */
    public String imagesUrl() {
        return images == null ? "" : "https://127.0.0.1:" + images.getAddress().getPort();
    }

    /** The ids of the widgets uid has reported installed and not removed. */
    public Set<String> installed(String uid) {
        return Collections.unmodifiableSet(installed.getOrDefault(uid, Collections.emptySet()));
    }

    /** Sockets that trust the image host, as a device that has its certificate installed. */
    public static SSLSocketFactory trustingSocketFactory() {
        return context(false).getSocketFactory();
    }

    /** The signed-in user's widget data; a user without data in the file has nothing yet (lover_diary type 0). */
    BackendServer.Reply diaryData(BackendServer.Call call) throws IOException {
        String uid = call.query.getOrDefault("uid", "");
        if (uid.isEmpty()) {
            return notSignedIn();
        }
        Map<String, Object> users = Collections.emptyMap();
        if (data != null) {
            String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8).replace("${images}", imagesUrl());
            users = BackendServer.GSON.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
        }
        Object user = users.get(uid);
        return BackendServer.Reply.ok(Map.of("data", user != null ? user : Map.of("lover_diary", Map.of("type", 0))));
    }

    /** status 1: widget_id installed, 2: removed. Answers the ids installed now. */
    BackendServer.Reply installSync(BackendServer.Call call) {
        String uid = call.query.getOrDefault("uid", "");
        String status = call.query.getOrDefault("status", "");
        String widgetId = call.query.get("widget_id");
        if (uid.isEmpty()) {
            return notSignedIn();
        }
        if (widgetId == null || !(status.equals("1") || status.equals("2"))) {
            return BackendServer.Reply.json(Map.of("dm_error", 400, "error_msg", "status 1 or 2 and widget_id wanted"));
        }
        Set<String> ids = installed.computeIfAbsent(uid, key -> Collections.synchronizedSet(new TreeSet<>()));
        if (status.equals("1")) {
            ids.add(widgetId);
        } else {
            ids.remove(widgetId);
        }
        List<String> now;
        synchronized (ids) {
            now = new ArrayList<>(ids);
        }
        return BackendServer.Reply.ok(Map.of("widgets", now));
    }

    void stop() {
        if (images != null) {
            images.stop(0);
        }
    }

    private static BackendServer.Reply notSignedIn() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("dm_error", 401);
        reply.put("error_msg", "not signed in");
        return BackendServer.Reply.json(reply);
    }

    /** A file of the data file's folder, by its plain name. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Path file = data.toAbsolutePath().getParent().resolve(name);
        boolean plain = !name.isEmpty() && !name.contains("/") && !name.startsWith(".") && Files.isRegularFile(file);
        byte[] body = plain ? Files.readAllBytes(file) : "no such image".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", plain ? guessType(name) : "text/plain");
        exchange.sendResponseHeaders(plain ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String guessType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
    }

    /** The image host's TLS: as the server (its key) or as a client that trusts its certificate. */
    private static SSLContext context(boolean server) {
        try (InputStream in = WidgetService.class.getResourceAsStream("images.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, PASSWORD);
                context.init(keys.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(store);
                context.init(null, trust.getTrustManagers(), null);
            }
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("the image host's key store (images.p12)", e);
        }
    }
}
