// Part of the backend stand-in: the account endpoints of the user SDK (LoginNetManager's URL keys), a plain sign-in
// stand-in over in-memory users and sessions. A code is "sent" to a phone or mail (nothing is sent: any non-empty
// code is then accepted with the request_id of its sending); a user is derived from what they sign in with (phone,
// mail, platform and openid or code, one-click token, device); bind and rebind change what a user holds, logoff
// forgets the user. Answers use the nvwa envelope {dm_error, error_msg, trace_id, data}; the caller's session and
// device come in the atom query parameters (sid, uid, smid, ua).
package com.talrivan.metalove.stubs.backend;

import com.talrivan.metalove.stubs.backend.BackendServer.Call;
import com.talrivan.metalove.stubs.backend.BackendServer.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class UserEndpoints {
    static final int ERROR_SESSION_INVALID = 604;
    static final int ERROR_CODE = 1001;
    static final int ERROR_NO_ACCOUNT = 1002;
    static final int ERROR_PASSWORD = 1003;
    /** Too many wrong passwords: the account takes no password until it is set again through a code. */
    static final int ERROR_RISK_CHECK = 1004;
    static final int ERROR_TAKEN = 1005;
    static final int ERROR_PARAM = 1006;
    private static final int MAX_PASSWORD_FAILURES = 3;

    private static final class User {
        final long uid;
        final int visitor;
        final Map<String, Object> profile = new LinkedHashMap<>();
        /** plat -> account. */
        final Map<String, String> binds = new LinkedHashMap<>();
        String password;
        int passwordFailures;

        User(long uid, int visitor) {
            this.uid = uid;
            this.visitor = visitor;
        }
    }

    private long nextUid = 100001;
    private final Map<Long, User> users = new HashMap<>();
    /** "plat:account" -> user. */
    private final Map<String, User> accounts = new HashMap<>();
    /** sid -> uid. */
    private final Map<String, Long> sessions = new HashMap<>();
    /** request_id -> what the code was sent for. */
    private final Map<String, String> codes = new HashMap<>();
    /** password token or rebind seq_id -> what it allows. */
    private final Map<String, String> tickets = new HashMap<>();

    static void register(BackendServer backend) {
        UserEndpoints users = new UserEndpoints();
        backend.add("USER_VISITOR_LOGIN", "/user/account/visitor_login", users::visitorLogin);
        backend.add("ACCOUNT_SESSION_CHECK", "/user/account/session_check", users::sessionCheck);
        backend.add("USERCETER_SESSION_LOGOUT", "/user/session/logout", users::logout);
        backend.add("ACCOUNT_LOGOFF", "/user/account/logoff", users::logoff);
        backend.add("PHONE_SEND_CODE", "/user/account/phone_code", call -> users.sendCode(call, "phone:" + arg(call, "phone")));
        backend.add("ACCOUNT_PHONE_LOGIN", "/user/account/phone_login", users::phoneLogin);
        backend.add("EMAIL_SEND_CODE", "/user/account/email_code", call -> users.sendCode(call, "email:" + arg(call, "email")));
        backend.add("ACCOUNT_EMAIL_LOGIN", "/user/account/email_login", users::emailLogin);
        backend.add("ACCOUNT_THIRDPART_LOGIN", "/user/account/thirdpart_login", users::thirdpartLogin);
        backend.add("ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN", "/user/account/jiguang_login",
                call -> users.oneClickLogin("jiguang", arg(call, "login_token")));
        backend.add("ACCOUNT_PHONE_ONE_CLICK_LOGIN", "/user/account/one_click_login",
                call -> users.oneClickLogin("shanyan", arg(call, "access_token")));
        backend.add("ACCOUNT_STATUS_CHECK", "/user/account/status_check", users::statusCheck);
        backend.add("ACCOUNT_PASSWORD_LOGIN", "/user/account/password_login", users::passwordLogin);
        backend.add("ACCOUNT_PASSWORD_SET_SEND_CODE", "/user/account/password_code",
                call -> users.sendCode(call, "password:" + arg(call, "type") + ":" + arg(call, "account")));
        backend.add("ACCOUNT_PASSWORD_SET_CHECK_CODE", "/user/account/password_check", users::passwordCheckCode);
        backend.add("ACCOUNT_PASSWORD_SET", "/user/account/password_set", users::passwordSet);
        backend.add("ACCOUNT_BIND_QUERY", "/user/account/bind_query", users::bindQuery);
        backend.add("BIND_SEND_CODE", "/user/account/bind_code", call -> users.sendCode(call, "bind:" + arg(call, "phone")));
        backend.add("BIND_CHECK_CODE", "/user/account/bind_check", users::phoneBind);
        backend.add("REBIND_SEND_CUR_CODE", "/user/account/rebind_cur_code", users::rebindCurrentCode);
        backend.add("REBIND_CHECK_CUR_CODE", "/user/account/rebind_cur_check", users::rebindCurrentCheck);
        backend.add("REBIND_SEND_NEW_CODE", "/user/account/rebind_new_code", users::rebindNewCode);
        backend.add("REBIND_CHECK_NEW_CODE", "/user/account/rebind_new_check", users::rebindNewCheck);
        backend.add("ACCOUNT_THIRD_BIND", "/user/account/third_bind", users::thirdBind);
        backend.add("ACCOUNT_UNBIND", "/user/account/unbind", users::unbind);
        backend.add("USER_PROFILE_GET", "/user/profile/get", users::profileGet);
        backend.add("USER_PROFILE_UPDATE", "/user/profile/update", call -> users.profileUpdate(call, false));
        backend.add("USER_PROFILE_UPDATE_V2", "/user/profile/update_v2", call -> users.profileUpdate(call, true));
    }

    /** A request argument: from the JSON body, else the query; "" when absent. */
    private static String arg(Call call, String name) {
        Object body = call.body.length == 0 ? null : call.json();
        Object value = body instanceof Map ? ((Map<?, ?>) body).get(name) : null;
        if (value == null) {
            value = call.query.get(name);
        }
        return value == null ? "" : String.valueOf(value);
    }

    private synchronized Reply sendCode(Call call, String target) {
        String requestId = UUID.randomUUID().toString();
        codes.put(requestId, target);
        return Reply.data(Map.of("request_id", requestId));
    }

    /** Whether code is a code sent for target under request_id; a code serves once. */
    private boolean codeFits(Call call, String target) {
        String requestId = arg(call, "request_id");
        if (arg(call, "code").isEmpty() || !target.equals(codes.get(requestId))) {
            return false;
        }
        codes.remove(requestId);
        return true;
    }

    private static Reply wrongCode() {
        return Reply.error(ERROR_CODE, "验证码错误");
    }

    /** The user of account plat:name, made (with its profile from the sign-in) when new. */
    private User account(String plat, String name, int visitor, String nick, String portrait, boolean[] made) {
        User user = accounts.get(plat + ":" + name);
        if (user == null) {
            user = new User(nextUid++, visitor);
            user.profile.put("nick", nick.isEmpty() ? name : nick);
            user.profile.put("gender", 3);
            user.profile.put("portrait", portrait);
            users.put(user.uid, user);
            bind(user, plat, name);
            made[0] = true;
        }
        return user;
    }

    private void bind(User user, String plat, String name) {
        String old = user.binds.put(plat, name);
        if (old != null) {
            accounts.remove(plat + ":" + old);
        }
        accounts.put(plat + ":" + name, user);
    }

    /** A new session of user, answered with the user. */
    private Reply login(User user, boolean firstRegist) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, user.uid);
        Map<String, Object> json = json(user);
        json.put("sid", sid);
        json.put("first_regist", firstRegist);
        json.put("first_active", firstRegist);
        return Reply.data(json);
    }

    private Reply login(String plat, String name, int visitor, String nick, String portrait) {
        if (name.isEmpty()) {
            return Reply.error(ERROR_PARAM, "缺少账号");
        }
        boolean[] made = new boolean[1];
        User user = account(plat, name, visitor, nick, portrait, made);
        return login(user, made[0]);
    }

    private static Map<String, Object> json(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("uid", user.uid);
        json.put("visitor", user.visitor);
        json.put("profile", user.profile);
        json.put("bind_info", bindInfo(user));
        json.put("audit", Map.of("portrait", 0));
        return json;
    }

    private static List<Map<String, String>> bindInfo(User user) {
        List<Map<String, String>> list = new ArrayList<>();
        user.binds.forEach((plat, name) -> list.add(Map.of("plat", plat, "account", name)));
        return list;
    }

    /** The user of the caller's session, null when it is not live. */
    private User current(Call call) {
        Long uid = sessions.get(call.query.getOrDefault("sid", ""));
        return uid == null ? null : users.get(uid);
    }

    private static Reply sessionInvalid() {
        return Reply.error(ERROR_SESSION_INVALID, "session invalid");
    }

    /** A visitor is the user of its device (smid and ua). */
    private synchronized Reply visitorLogin(Call call) {
        return login("visitor", call.query.getOrDefault("smid", "") + "|" + call.query.getOrDefault("ua", ""), 1, "", "");
    }

    private synchronized Reply phoneLogin(Call call) {
        String phone = arg(call, "phone");
        return codeFits(call, "phone:" + phone) ? login("phone", phone, 0, "", "") : wrongCode();
    }

    private synchronized Reply emailLogin(Call call) {
        String email = arg(call, "email");
        return codeFits(call, "email:" + email) ? login("email", email, 0, "", "") : wrongCode();
    }

    /** The platform's user is its openid, or the auth code it gave when there is none. */
    private synchronized Reply thirdpartLogin(Call call) {
        String openid = arg(call, "openid");
        return login(arg(call, "plat"), openid.isEmpty() ? arg(call, "code") : openid, 0, arg(call, "nick_name"),
                arg(call, "portrait"));
    }

    private synchronized Reply oneClickLogin(String plat, String token) {
        return login(plat, token, 0, "", "");
    }

    private synchronized Reply statusCheck(Call call) {
        User user = accounts.get(arg(call, "type") + ":" + arg(call, "account"));
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("exist", user != null);
        status.put("has_password", user != null && user.password != null);
        return Reply.data(status);
    }

    private synchronized Reply passwordLogin(Call call) {
        User user = accounts.get(arg(call, "type") + ":" + arg(call, "account"));
        if (user == null) {
            return Reply.error(ERROR_NO_ACCOUNT, "账号不存在");
        }
        if (user.passwordFailures >= MAX_PASSWORD_FAILURES) {
            return Reply.error(ERROR_RISK_CHECK, "密码错误次数过多，请通过验证码重设密码");
        }
        if (user.password == null || !user.password.equals(arg(call, "password"))) {
            user.passwordFailures++;
            return Reply.error(ERROR_PASSWORD, "密码错误");
        }
        user.passwordFailures = 0;
        return login(user, false);
    }

    private synchronized Reply passwordCheckCode(Call call) {
        String target = "password:" + arg(call, "type") + ":" + arg(call, "account");
        if (!codeFits(call, target)) {
            return wrongCode();
        }
        String token = UUID.randomUUID().toString();
        tickets.put(token, target);
        return Reply.data(Map.of("token", token));
    }

    /** Sets the password of the account the token was given for, making the account when new. */
    private synchronized Reply passwordSet(Call call) {
        String type = arg(call, "type");
        String account = arg(call, "account");
        String password = arg(call, "password");
        if (password.isEmpty() || !("password:" + type + ":" + account).equals(tickets.remove(arg(call, "token")))) {
            return Reply.error(ERROR_PARAM, "请先验证账号");
        }
        User user = account(type, account, 0, "", "", new boolean[1]);
        user.password = password;
        user.passwordFailures = 0;
        return Reply.data(null);
    }

    private synchronized Reply sessionCheck(Call call) {
        String sid = call.query.getOrDefault("sid", "");
        Map<String, Object> check = new LinkedHashMap<>();
        check.put("valid", sessions.containsKey(sid));
        check.put("sid", sid);
        return Reply.data(check);
    }

    private synchronized Reply logout(Call call) {
        if (sessions.remove(call.query.getOrDefault("sid", "")) == null) {
            return sessionInvalid();
        }
        return Reply.data(null);
    }

    /** Forgets the caller's user: its accounts, sessions and profile. */
    private synchronized Reply logoff(Call call) {
        User user = current(call);
        if (user == null) {
            return sessionInvalid();
        }
        users.remove(user.uid);
        accounts.values().removeIf(user::equals);
        sessions.values().removeIf(uid -> uid == user.uid);
        return Reply.data(null);
    }

    private synchronized Reply bindQuery(Call call) {
        User user = current(call);
        return user == null ? sessionInvalid() : Reply.data(Map.of("bind_info", bindInfo(user)));
    }

    /** Binds name on plat to the caller's user, unless another user holds it. */
    private Reply bindTo(Call call, String plat, String name) {
        User user = current(call);
        if (user == null) {
            return sessionInvalid();
        }
        User holder = accounts.get(plat + ":" + name);
        if (holder != null && holder != user) {
            return Reply.error(ERROR_TAKEN, "该账号已绑定其他用户");
        }
        bind(user, plat, name);
        return Reply.data(Map.of("bind_info", bindInfo(user)));
    }

    private synchronized Reply phoneBind(Call call) {
        String phone = arg(call, "phone");
        return codeFits(call, "bind:" + phone) ? bindTo(call, "phone", phone) : wrongCode();
    }

    private synchronized Reply thirdBind(Call call) {
        String openid = arg(call, "openid");
        String name = openid.isEmpty() ? arg(call, "code") : openid;
        return name.isEmpty() ? Reply.error(ERROR_PARAM, "缺少账号") : bindTo(call, arg(call, "plat"), name);
    }

    private synchronized Reply unbind(Call call) {
        User user = current(call);
        if (user == null) {
            return sessionInvalid();
        }
        String name = user.binds.remove(arg(call, "plat"));
        if (name != null) {
            accounts.remove(arg(call, "plat") + ":" + name);
        }
        return Reply.data(null);
    }

    /** Rebind, first step: a code to the phone the caller's user holds now. */
    private synchronized Reply rebindCurrentCode(Call call) {
        User user = current(call);
        if (user == null) {
            return sessionInvalid();
        }
        String phone = arg(call, "phone");
        if (!phone.equals(user.binds.get("phone"))) {
            return Reply.error(ERROR_PARAM, "不是当前绑定的手机号");
        }
        return sendCode(call, "rebind:" + user.uid + ":" + phone);
    }

    /** Rebind, second step: the code of the phone held now gives a seq_id for the new phone's code. */
    private synchronized Reply rebindCurrentCheck(Call call) {
        User user = current(call);
        if (user == null) {
            return sessionInvalid();
        }
        if (!codeFits(call, "rebind:" + user.uid + ":" + arg(call, "phone"))) {
            return wrongCode();
        }
        String seqId = UUID.randomUUID().toString();
        tickets.put(seqId, "rebind:" + user.uid);
        return Reply.data(Map.of("seq_id", seqId));
    }

    /** Rebind, third step: a code to the new phone; one another user holds is taken from them only with force 1. */
    private synchronized Reply rebindNewCode(Call call) {
        User user = current(call);
        if (user == null) {
            return sessionInvalid();
        }
        String seqId = arg(call, "seq_id");
        if (!("rebind:" + user.uid).equals(tickets.get(seqId))) {
            return Reply.error(ERROR_PARAM, "请先验证原手机号");
        }
        String phone = arg(call, "phone");
        User holder = accounts.get("phone:" + phone);
        if (holder != null && holder != user && !"1".equals(arg(call, "force"))) {
            return Reply.error(ERROR_TAKEN, "该手机号已绑定其他用户");
        }
        return sendCode(call, "rebind-new:" + user.uid + ":" + phone);
    }

    private synchronized Reply rebindNewCheck(Call call) {
        User user = current(call);
        if (user == null) {
            return sessionInvalid();
        }
        String phone = arg(call, "phone");
        if (!codeFits(call, "rebind-new:" + user.uid + ":" + phone)) {
            return wrongCode();
        }
        tickets.values().remove("rebind:" + user.uid);
        User holder = accounts.get("phone:" + phone);
        if (holder != null && holder != user) {
            holder.binds.remove("phone");
        }
        bind(user, "phone", phone);
        return Reply.data(Map.of("bind_info", bindInfo(user)));
    }

    private synchronized Reply profileGet(Call call) {
        User user = users.get(Long.parseLong("0" + arg(call, "id")));
        return user == null ? Reply.error(ERROR_NO_ACCOUNT, "用户不存在") : Reply.data(json(user));
    }

    /** Takes the body's fields into the caller's profile; v2 answers with the user. */
    private synchronized Reply profileUpdate(Call call, boolean answerUser) {
        User user = current(call);
        if (user == null) {
            return sessionInvalid();
        }
        Object body = call.json();
        if (body instanceof Map) {
            ((Map<?, ?>) body).forEach((key, value) -> user.profile.put(String.valueOf(key), value));
        }
        return Reply.data(answerUser ? json(user) : null);
    }
}
