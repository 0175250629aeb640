// Part of the backend stand-in: the account endpoints of the user SDK (LoginNetManager's URL keys), over in-memory
// users and sessions. Answers use the nvwa envelope {dm_error, error_msg, trace_id, data}; the caller's session and
// device come in the atom query parameters (sid, uid, smid, ua).
package com.talrivan.metalove.stubs.backend;

import com.talrivan.metalove.stubs.backend.BackendServer.Call;
import com.talrivan.metalove.stubs.backend.BackendServer.Reply;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class UserEndpoints {
    static final int ERROR_SESSION_INVALID = 604;

    /** sid -> uid. */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Set<Long> users = ConcurrentHashMap.newKeySet();

    void addTo(BackendServer backend) {
        backend.add("USER_VISITOR_LOGIN", "/user/account/visitor_login", this::visitorLogin);
        backend.add("ACCOUNT_SESSION_CHECK", "/user/account/session_check", this::sessionCheck);
        backend.add("USERCETER_SESSION_LOGOUT", "/user/session/logout", this::logout);
    }

    /** A visitor is the user of its device (smid and ua); each login opens a new session. */
    private Reply visitorLogin(Call call) {
        long uid = 100000 + ((call.query.getOrDefault("smid", "") + "|" + call.query.getOrDefault("ua", ""))
                .hashCode() & 0x7fffffffL);
        return Reply.data(login(uid, 1));
    }

    private Map<String, Object> login(long uid, int visitor) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, uid);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", uid);
        user.put("sid", sid);
        user.put("first_regist", users.add(uid));
        user.put("visitor", visitor);
        return user;
    }

    private Reply sessionCheck(Call call) {
        String sid = call.query.getOrDefault("sid", "");
        Map<String, Object> check = new LinkedHashMap<>();
        check.put("valid", sessions.containsKey(sid));
        check.put("sid", sid);
        return Reply.data(check);
    }

    private Reply logout(Call call) {
        if (sessions.remove(call.query.getOrDefault("sid", "")) == null) {
            return Reply.error(ERROR_SESSION_INVALID, "session invalid");
        }
        return Reply.data(null);
    }
}
