// Stand-in for the tracking collector, a part of the backend stand-in: at its upload URL it takes a batch of tracked
// events ({"events": [...]}, the atom in the query), keeps each batch as it came and answers with how many events
// it took. While out of service it answers 503 and keeps nothing.
package com.talrivan.metalove.stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackerCollector implements BackendServer.Endpoint {
    /** The service-info key the app's tracker asks for. */
    public static final String KEY = "TRACKER_UPLOAD";
    public static final String PATH = "/tracker/upload";

    /** One upload: its events and the query (the atom) it came with. */
    public static final class Upload {
        public final List<Map<String, Object>> events;
        public final Map<String, String> query;

        Upload(List<Map<String, Object>> events, Map<String, String> query) {
            this.events = events;
            this.query = query;
        }
    }

    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private volatile boolean down;

    @Override
    @SuppressWarnings("unchecked")
    public BackendServer.Reply handle(BackendServer.Call call) {
        if (down) {
            return BackendServer.Reply.text(503, "collector out of service");
        }
        Object body = call.json();
        Object events = body instanceof Map ? ((Map<String, Object>) body).get("events") : null;
        if (!"POST".equals(call.method) || !(events instanceof List)) {
            return BackendServer.Reply.text(400, "expected a POST of {\"events\": [...]}");
        }
        List<Map<String, Object>> batch = new ArrayList<>();
        for (Object event : (List<Object>) events) {
            if (event instanceof Map) {
                batch.add((Map<String, Object>) event);
            }
        }
        uploads.add(new Upload(Collections.unmodifiableList(batch), new LinkedHashMap<>(call.query)));
        return BackendServer.Reply.ok(Map.of("received", batch.size()));
    }

    /** Every upload taken, oldest first. */
    public List<Upload> uploads() {
        return uploads;
    }

    /** Out of service (true) or back (false). */
    public void setDown(boolean down) {
        this.down = down;
    }
}
