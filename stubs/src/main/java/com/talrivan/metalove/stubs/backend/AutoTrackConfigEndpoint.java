// Stand-in for the backend's auto-track config (a part of BackendServer): the patterns, regular expressions over a
// page name or a click's view path, of the automatic events the app is to send. GET answers them as upload_event in
// the app's envelope; a POST of a JSON list of patterns replaces them (the operator's side). Until then every event
// matches (".*").
package com.talrivan.metalove.stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

final class AutoTrackConfigEndpoint implements BackendServer.Endpoint {
    static final String KEY = "AUTOTRACK_CONFIG";
    static final String PATH = "/autotrack/config";

    private volatile List<String> patterns = List.of(".*");

    @Override
    public BackendServer.Reply handle(BackendServer.Call call) {
        if ("POST".equals(call.method)) {
            Object body = call.json();
            if (!(body instanceof List)) {
                return BackendServer.Reply.text(400, "a JSON list of patterns");
            }
            List<String> posted = new ArrayList<>();
            for (Object pattern : (List<?>) body) {
                try {
                    posted.add(Pattern.compile(String.valueOf(pattern)).pattern());
                } catch (PatternSyntaxException e) {
                    return BackendServer.Reply.text(400, "not a pattern: " + pattern);
                }
            }
            patterns = List.copyOf(posted);
        }
        return BackendServer.Reply.ok(Map.of("upload_event", patterns));
    }
}
