// Part of the backend stand-in (a server not to be had here): file upload and remote log retrieval.
// - UPLOAD_TOKEN: checks each resource an app asks to upload (a type, a length, the base64 of a 16-byte MD5) and
//   answers, per resource, a PUT URL on this server and the headers to send with it; a bad resource gets an error
//   and no URL.
// - The PUT target keeps the bytes when their length and MD5 are those the token was asked for; a GET of the same
//   URL returns them.
// - LOG_STATUS_QUERY: status 1 when a log fetch is asked for the caller's uid (the data file's "log_fetch": a list of
//   uids, "" for a logged-out app; read at start), else 0.
// - LOG_RESULT_UPDATE: a POST records the uploaded log's URL for the uid and ends its fetch; a GET answers that URL.
package com.talrivan.metalove.stubs.backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class UploadEndpoints {
    private static final String FILE_PATH = "/upload/file";

    /** What a token was given for, and the bytes once they came. */
    private static final class Slot {
        final long length;
        final String md5;
        volatile byte[] bytes;

        Slot(long length, String md5) {
            this.length = length;
            this.md5 = md5;
        }
    }

    private final Map<String, Slot> slots = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final Set<String> logFetches = ConcurrentHashMap.newKeySet();
    /** uid -> the URL of the log it uploaded last. */
    private final Map<String, String> logResults = new ConcurrentHashMap<>();

    /** data: the stand-in's data file, or null for none. */
    UploadEndpoints(Path data) throws IOException {
        Object uids = data == null ? null : BackendServer.GSON.fromJson(Files.readString(data), Map.class).get("log_fetch");
        if (uids instanceof List) {
            for (Object uid : (List<?>) uids) {
                logFetches.add(String.valueOf(uid));
            }
        }
    }

    void addTo(BackendServer backend) {
        backend.add("UPLOAD_TOKEN", "/upload/token", this::token);
        backend.add("UPLOAD_FILE", FILE_PATH, this::file);
        backend.add("LOG_STATUS_QUERY", "/log/status", this::logStatus);
        backend.add("LOG_RESULT_UPDATE", "/log/result", this::logResult);
    }

    private BackendServer.Reply token(BackendServer.Call call) {
        Object body = call.json();
        Object resources = body instanceof Map ? ((Map<?, ?>) body).get("resource") : null;
        if (!(resources instanceof List) || ((List<?>) resources).isEmpty()) {
            return error(400, "no resource");
        }
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Object item : (List<?>) resources) {
            Map<?, ?> resource = item instanceof Map ? (Map<?, ?>) item : Map.of();
            Object type = resource.get("type");
            Object length = resource.get("length");
            Object md5 = resource.get("md5");
            if (!(type instanceof String) || ((String) type).isEmpty() || !(length instanceof Number)
                    || ((Number) length).longValue() < 0 || !(md5 instanceof String) || !isMd5((String) md5)) {
                return error(400, "bad resource: " + resource);
            }
            String id = String.valueOf(ids.incrementAndGet());
            slots.put(id, new Slot(((Number) length).longValue(), (String) md5));
            Map<String, List<String>> headers = new LinkedHashMap<>();
            headers.put("Content-Type", List.of("application/octet-stream"));
            headers.put("Content-MD5", List.of((String) md5));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("url", "http://" + call.headers.get("host") + FILE_PATH + "?id=" + id);
            answer.put("headers", headers);
            answers.add(answer);
        }
        return BackendServer.Reply.ok(Map.of("response", answers));
    }

    private BackendServer.Reply file(BackendServer.Call call) throws Exception {
        Slot slot = slots.get(String.valueOf(call.query.get("id")));
        if (slot == null) {
            return BackendServer.Reply.text(404, "no such upload");
        }
        if ("PUT".equals(call.method)) {
            if (call.body.length != slot.length || !slot.md5.equals(base64Md5(call.body))) {
                return BackendServer.Reply.text(400, "length or md5 differs from the token's");
            }
            slot.bytes = call.body;
            return BackendServer.Reply.text(200, "");
        }
        byte[] bytes = slot.bytes;
        return bytes == null ? BackendServer.Reply.text(404, "not uploaded")
                : new BackendServer.Reply(200, "application/octet-stream", bytes);
    }

    private BackendServer.Reply logStatus(BackendServer.Call call) {
        int status = logFetches.contains(call.query.getOrDefault("uid", "")) ? 1 : 0;
        return BackendServer.Reply.ok(Map.of("data", Map.of("status", status)));
    }

    private BackendServer.Reply logResult(BackendServer.Call call) {
        String uid = call.query.getOrDefault("uid", "");
        if ("GET".equals(call.method)) {
            return BackendServer.Reply.ok(Map.of("url", logResults.getOrDefault(uid, "")));
        }
        Object body = call.json();
        Object result = body instanceof Map ? ((Map<?, ?>) body).get("result") : null;
        Object url = result instanceof Map ? ((Map<?, ?>) result).get("url") : null;
        if (!(url instanceof String) || ((String) url).isEmpty()) {
            return error(1, "no url");
        }
        logResults.put(uid, (String) url);
        logFetches.remove(uid);
        return BackendServer.Reply.ok(Map.of());
    }

    private static boolean isMd5(String base64) {
        try {
            return Base64.getDecoder().decode(base64).length == 16;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String base64Md5(byte[] bytes) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes));
    }

    private static BackendServer.Reply error(int code, String msg) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("dm_error", code);
        envelope.put("error_msg", msg);
        return BackendServer.Reply.json(envelope);
    }
}
