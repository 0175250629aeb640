// Part of the backend stand-in: the long-connection SDK's endpoints. CONNECT_CONFIG_REFRESH hands out the address of
// the long-connection server (whoever starts both tells it, through serve), its timeouts, HTTP backup URI and session;
// PUSH_REGISTER_URL and PUSH_DEVICE_REGISTER_URL keep which push identities (push type and token) are bound to a user
// or to the device alone, in memory.
package com.talrivan.metalove.stubs.backend;

import com.talrivan.metalove.stubs.backend.BackendServer.Call;
import com.talrivan.metalove.stubs.backend.BackendServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LongConnEndpoints {
    /** The session the config hands out; the long connection puts it into every frame. */
    static final int SESSION = 1;

    private volatile String address;
    private volatile String backupUri;
    private final AtomicInteger configRequests = new AtomicInteger();
    /** uid ("0": the device alone) -> "push_type:token" bound to it. */
    private final Map<String, Set<String>> bindings = new ConcurrentHashMap<>();

    void addTo(BackendServer backend) {
        backend.add("CONNECT_CONFIG_REFRESH", "/connection/config", this::config);
        backend.add("PUSH_REGISTER_URL", "/push/register", this::register);
        backend.add("PUSH_DEVICE_REGISTER_URL", "/push/device/register", this::register);
    }

    /** Where the long-connection server listens, and its HTTP backup. */
    public void serve(String ip, int port, String backupUri) {
        this.address = ip + ":" + port;
        this.backupUri = backupUri;
    }

    /** How many times the config was asked for. */
    public int configRequests() {
        return configRequests.get();
    }

    /** The push identities bound to uid ("0": to the device alone), as "push_type:token". */
    public Set<String> bindings(String uid) {
        return bindings.getOrDefault(uid, Collections.emptySet());
    }

    private Reply config(Call call) {
        configRequests.incrementAndGet();
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("uaconnect_timeout", 5);
        fields.put("heartbeat_interval", 10);
        fields.put("handshake_timeout", 5);
        fields.put("ua_login_timeout", 5);
        fields.put("subscribe_timeout", 5);
        fields.put("sa_backup_connect_timeout", 5);
        fields.put("sa_backup_readtimeout", 5);
        fields.put("single_ips", address == null ? List.of() : List.of(address));
        fields.put("single_backup_uri", backupUri == null ? List.of() : List.of(backupUri));
        fields.put("link_session", SESSION);
        return Reply.ok(fields);
    }

    /** action "register" binds push_type:token to uid; "unregister" drops every binding of the token from uid. */
    @SuppressWarnings("unchecked")
    private Reply register(Call call) {
        Map<String, Object> body = (Map<String, Object>) call.json();
        String uid = String.valueOf(body.get("uid"));
        String token = String.valueOf(body.get("token"));
        Set<String> bound = bindings.computeIfAbsent(uid, u -> ConcurrentHashMap.newKeySet());
        if ("register".equals(body.get("action"))) {
            bound.add(body.get("push_type") + ":" + token);
        } else {
            bound.removeIf(binding -> binding.endsWith(":" + token));
        }
        return Reply.ok(Map.of("bindings", new ArrayList<>(bound)));
    }
}
