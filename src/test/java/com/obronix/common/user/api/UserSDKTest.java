/*
 * Drives the user SDK through a minimal subclass against a local backend that checks request
 * signatures, using the Answer listener to collect each callback and await, ok and fails to wait
 * for it. Each test starts with a fresh backend, service URLs pointing at it and a new SDK with a
 * status listener, and the teardown clears the user model so no login carries over. The flows
 * cover phone, visitor, email, password, WeChat, QQ, third-party and one-click logins, binds and
 * rebinds, profile updates, logoff and an unreachable backend.
 */
package com.obronix.common.user.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.login.*;
import com.obronix.common.user.interfaces.UserStatusListener;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Every flow of the user SDK, as an app's UserSDK subclass calls it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserSDKTest {
    public static class User extends NvwaUserModel<NvwaUserProfile> {
    }

    /**
     * getModelClass tells the SDK which model class to build, so listeners receive User objects.
     */
    public static class Sdk extends UserSDK<User> {
        @Override
        protected Class<User> getModelClass() {
            return User.class;
        }
    }

    /** What a listener heard: the data ("ok" when none), or the error. */
    public static class Answer implements PhoneLoginListener<User>, EmailLoginListener<User>, QQLoginClientListener<User>,
            VisitorLoginListener<User>, ThirdpartyLoginListener<User>, WechatLoginListener<User>, PhoneLoginCodeListener,
            PhoneBindCodeListener, EmailLoginCodeListener, OldPhoneRebindCodeListener, NewPhoneRebindCodeListener,
            PhoneBindListener, NewPhoneRebindListener, WechatBindListener, LogoffListener, EmailVerifierListener,
            PhoneVerifierListener, EmailPwdListener, PhonePwdListener, UpdateUserProfileListener, SaveUserModelListener,
            OldPhoneRebindListener, PhoneCheckListener, EmailCheckListener, SessionCheckListener,
            WechatLoginClientListener {
        /**
         * Both fields are volatile because await polls them from the test thread while the SDK
         * writes them from whichever thread delivers the callback; either field being set ends the
         * wait.
         */
        public volatile Object data;
        public volatile NvwaError error;

        public void onNewData(User user) {
            data = user;
        }

        public void onSuccess() {
            data = "ok";
        }

        public void onSuccess(AccountCheckRespondModel model) {
            data = model;
        }

        public void onSuccess(OldPhoneRebindRespondModel model) {
            data = model;
        }

        public void onSuccess(SessionCheckRespondModel model) {
            data = model;
        }

        public void onError(NvwaError e) {
            error = e;
        }
    }

    /**
     * The status listener appends here; CopyOnWriteArrayList lets callbacks add while the test
     * reads it.
     */
    private final List<String> status = new CopyOnWriteArrayList<>();
    private BackendServer backend;
    private Sdk sdk;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Every request goes signed, as the app's network setup makes it.
        backend.checkSignatures(meta.getString("BUNDLE_ID"), meta.getString("ACCESS_KEY_ID"), meta.getString("ACCESS_SECRET"));
        ServiceInfoManager.getInstance().init(app, backend.baseUrl(), new RefreshStrategy.ControllableRefreshStrategy());
        // ServiceInfoManager loads its URLs asynchronously; the SDK is created only after the
        // phone-login URL points at the backend, within 5 s, so requests reach it.
        assertTrue(DartSide.waitFor(() -> ServiceInfoManager.getInstance().getUrl("ACCOUNT_PHONE_LOGIN")
                .startsWith(backend.baseUrl()), 5000));
        sdk = new Sdk();
        sdk.init(app);
        // The listener is registered after init, so every status entry the tests compare comes
        // from the test's own calls.
        sdk.registerUserStatusListener(statusListener);
    }

    private final UserStatusListener statusListener = new UserStatusListener() {
        public void beforeLogin() {
            status.add("before");
        }

        public void afterLogin() {
            status.add("login");
        }

        public void afterLogout() {
            status.add("logout");
        }
    };

    @After
    public void stop() {
        // Teardown unregisters the listener and clears the stored user model before stopping the
        // backend, so the next test starts logged out.
        sdk.unRegisterUserStatusListener(statusListener);
        sdk.clearUserModel();
        backend.stop();
    }

    /**
     * Runs the call with a fresh Answer and polls for up to 5 s until data or error is set; a
     * timeout fails the test.
     */
    private static Answer await(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        assertTrue(DartSide.waitFor(() -> answer.data != null || answer.error != null, 5000));
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static <R> R ok(Consumer<Answer> call) {
        Answer answer = await(call);
        // The assertion message carries the error code and message, so an unexpected failure shows
        // what the backend answered.
        assertNull(answer.error == null ? null : answer.error.errorCode + " " + answer.error.errorMessage, answer.error);
        // R is taken from the assignment target, so assigning to the wrong type ends in a
        // ClassCastException at the caller.
        return (R) answer.data;
    }

    private static int fails(Consumer<Answer> call) {
        Answer answer = await(call);
        assertNotNull(answer.error);
        return answer.error.errorCode;
    }

    /**
     * Requests a login code and logs in with 1234, the code that every verification in these tests
     * uses.
     */
    private User phoneLogin(String phone) {
        ok(a -> sdk.getPhoneLoginCode(phone, "86", a));
        return ok(a -> sdk.loginByPhone(phone, "1234", "", a));
    }

    private static void pause() {
        // Third-party logins and binds within 500 ms of the last one are refused on the device.
        DartSide.waitFor(() -> false, 600);
    }

    @Test
    public void phoneLoginBindRebindSessionAndLogout() {
        User holder = phoneLogin("13800000001");
        assertEquals("13800000001", sdk.getPhone());
        // Login writes the uid, as a string, and the session id into the atom that requests carry.
        assertEquals(String.valueOf(holder.uid), AtomManager.getInstance().getAtomModel().getUid());
        assertEquals(holder.sid, AtomManager.getInstance().getAtomModel().toMap().get("sid"));
        assertEquals(List.of("before", "login"), status);
        sdk.logout();
        assertFalse(sdk.isLogin());
        // Logout empties the atom's uid.
        assertEquals("", AtomManager.getInstance().getAtomModel().getUid());

        User visitor = ok(a -> sdk.visitorLogin(1, a));
        assertEquals(1, visitor.visitor);
        // The visitor's session is valid right after login.
        assertTrue(((SessionCheckRespondModel) ok(sdk::checkSession)).valid);
        assertFalse(sdk.isPhoneBind());
        ok(a -> sdk.getPhoneBindCode("13800000002", "86", a));
        ok(a -> sdk.phoneBind("13800000002", "1234", "", a));
        assertTrue(sdk.isPhoneBind());

        ok(a -> sdk.getOldPhoneReBindCode("13800000002", "86", a));
        // The old-number check returns the seq_id that the new-number steps must send.
        OldPhoneRebindRespondModel old = ok(a -> sdk.phoneReBindOldCheck("13800000002", "1234", "", a));
        // The new number is the first user's: taken from them only with force (isBind) 1.
        assertEquals(1005, fails(a -> sdk.getNewPhoneReBindCode("13800000001", "86", 0, old.seq_id, a)));
        ok(a -> sdk.getNewPhoneReBindCode("13800000001", "86", 1, old.seq_id, a));
        ok(a -> sdk.phoneReBindNewCheck("13800000001", "1234", "", a));
        assertEquals("13800000001", sdk.getPhone());
        // The number now belongs to the visitor account, so logging in with it yields the
        // visitor's uid.
        assertEquals(visitor.uid, phoneLogin("13800000001").uid);

        sdk.logout();
        // Logging in again over a live session adds before and login with no logout in between;
        // only the two explicit logouts appear.
        assertEquals(List.of("before", "login", "logout", "before", "login", "before", "login", "logout"), status);
        // After logout the checked session is no longer valid.
        assertFalse(((SessionCheckRespondModel) ok(sdk::checkSession)).valid);
    }

    @Test
    public void emailLoginProfileAndLogoff() {
        ok(a -> sdk.getEmailLoginCode("ann@example.com", a));
        User user = ok(a -> sdk.loginByCodeWithEmail("ann@example.com", "1234", a));
        // A new email account is flagged first_regist and starts with the address as its nick.
        assertTrue(user.first_regist);
        assertEquals("ann@example.com", user.profile.nick);

        // The partial update sends nick, uid and age; only the nick change is checked in the
        // stored model.
        ok(a -> sdk.updatePartialUserProfile(Map.<String, Object>of("nick", "Ann", "uid", 1, "age", 30), a));
        assertEquals("Ann", sdk.getUserModel().profile.nick);
        assertEquals(user.uid, sdk.getUid());
        User cached = sdk.getUserModel();
        cached.profile.nick = "local";
        // updateUserModelCache changes the local model only: fetchUserModel then returns the
        // server's nick "Ann" again.
        ok(a -> sdk.updateUserModelCache(cached, a));
        assertEquals("local", sdk.getUserModel().profile.nick);
        User fetched = ok(sdk::fetchUserModel);
        assertEquals("Ann", fetched.profile.nick);
        assertEquals(user.sid, sdk.getSession());

        ok(sdk::logoff);
        assertFalse(sdk.isLogin());
        assertTrue(status.contains("logout"));
        ok(a -> sdk.getEmailLoginCode("ann@example.com", a));
        // After logoff the same address registers as a new account with a new uid.
        User again = ok(a -> sdk.loginByCodeWithEmail("ann@example.com", "1234", a));
        assertTrue(again.first_regist);
        assertNotEquals(user.uid, again.uid);
    }

    @Test
    public void passwordsAreSetThroughACodeAndWrongOnesEndInARiskCheck() {
        assertFalse(((AccountCheckRespondModel) ok(a -> sdk.checkPhoneInfo("13900000001", "86", "login", a))).exist);
        // Before any password is set, password login for an unknown number fails with 1002, and
        // verifying a code that was never requested fails with 1001.
        assertEquals(1002, fails(a -> sdk.loginByPasswordWithPhone("13900000001", "86", "", "pw", a)));
        assertEquals(1001, fails(a -> sdk.verifierPhoneCodeWithPhone("13900000001", "86", "1234", a)));
        setPhonePassword("13900000001", "pw");
        AccountCheckRespondModel check = ok(a -> sdk.checkPhoneInfo("13900000001", "86", "login", a));
        assertTrue(check.exist && check.has_password);
        User user = ok(a -> sdk.loginByPasswordWithPhone("13900000001", "86", "", "pw", a));
        assertEquals(user.uid, sdk.getUid());
        sdk.logout();

        // Three wrong passwords each fail with 1003; after them even the right password fails with
        // 1004 and the user stays logged out, until a new password set through a code lets the
        // same account in.
        for (int i = 0; i < 3; i++) {
            assertEquals(1003, fails(a -> sdk.loginByPasswordWithPhone("13900000001", "86", "", "wrong", a)));
        }
        assertEquals(1004, fails(a -> sdk.loginByPasswordWithPhone("13900000001", "86", "", "pw", a)));
        assertFalse(sdk.isLogin());
        setPhonePassword("13900000001", "pw2");
        assertEquals(user.uid, ((User) ok(a -> sdk.loginByPasswordWithPhone("13900000001", "86", "", "pw2", a))).uid);

        // The email path follows the same order: request a code, verify it, then set the password.
        ok(a -> sdk.getVerifyCodeWithEmail("bob@example.com", a));
        ok(a -> sdk.verifierEmailCodeWithEmal("bob@example.com", "1234", a));
        ok(a -> sdk.setPasswordWithEmal("bob@example.com", "secret", a));
        assertTrue(((AccountCheckRespondModel) ok(a -> sdk.checkEmailInfo("bob@example.com", "login", a))).has_password);
        assertEquals(1003, fails(a -> sdk.loginByPasswordWithEmail("bob@example.com", "", "nope", a)));
        User bob = ok(a -> sdk.loginByPasswordWithEmail("bob@example.com", "", "secret", a));
        assertNotEquals(user.uid, bob.uid);
    }

    /**
     * The three steps must run in this order; verifying without a requested code fails, as the
     * 1001 case above shows.
     */
    private void setPhonePassword(String phone, String password) {
        ok(a -> sdk.getVerifyCodeWithPhone(phone, "86", a));
        ok(a -> sdk.verifierPhoneCodeWithPhone(phone, "86", "1234", a));
        ok(a -> sdk.setPasswordWithPhone(phone, "86", password, a));
    }

    /**
     * Wraps a WeChat auth response with the given code into the Bundle form the SDK reads.
     */
    private static Bundle weChatAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    @Test
    public void weChatQqThirdPartyAndOneClickLogins() throws Exception {
        // The client-side WeChat login fails at once with -10011 in this environment.
        assertEquals(-10011, fails(sdk::loginByWeChatClient));
        Answer login = new Answer();
        // The login is started without waiting, so the bind below is issued while it is still
        // outstanding.
        sdk.loginByWeChat(weChatAnswer("wx-code-1"), login);
        // A bind while that login is on its way is refused on the device, however slow the round trip.
        Answer throttled = await(a -> sdk.bindByWechat(weChatAnswer("wx-code-2"), a));
        assertEquals("段时间内收到多次请求", throttled.error.errorMessage);
        assertTrue(DartSide.waitFor(() -> login.data != null || login.error != null, 5000));
        assertNull(login.error);
        User wx = (User) login.data;
        // A WeChat login leaves the account WeChat-bound.
        assertTrue(sdk.isWechatBind());

        ok(a -> sdk.visitorLogin(1, a));
        // Switching to a visitor drops that bind state.
        assertFalse(sdk.isWechatBind());
        pause();
        // The code another user signed in with is theirs.
        assertEquals(1005, fails(a -> sdk.bindByWechat(weChatAnswer("wx-code-1"), a)));
        pause();
        // The code-and-state overload binds a code no other user has signed in with.
        ok(a -> sdk.bindByWechat("wx-code-2", "state", a));
        assertTrue(sdk.isWechatBind());

        pause();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer qq = new Answer();
        sdk.loginByQQClient(activity, qq);
        // The QQ result is fed straight into the proxy service, in the form the QQ activity would
        // return it, and the backend names the user after the openid.
        sdk.proxyService.handleQQActivityResult(new JSONObject(Map.of("openid", "qq-open-1", "access_token", "t",
                "expires_in", "7776000")));
        assertTrue(DartSide.waitFor(() -> qq.data != null || qq.error != null, 5000));
        assertEquals("QQ qq-open-1", ((User) qq.data).profile.nick);

        pause();
        // The nickname and portrait passed in become the new profile.
        User google = ok(a -> sdk.loginByThirdparty(a, "google", "g-1", "token", "Gina", "http://p/g.png", "id"));
        assertEquals("Gina", google.profile.nick);
        assertEquals("http://p/g.png", google.profile.portrait);

        // One-click logins map each token to one account: the same Jiguang token logs into the
        // same uid again, and the Shanyan token into another.
        User jiguang = ok(a -> sdk.loginByJiguang(a, "jg-token"));
        User shanyan = ok(a -> sdk.loginByShanyan(a, "sy-token", "CMCC"));
        assertNotEquals(jiguang.uid, shanyan.uid);
        assertEquals(jiguang.uid, ((User) ok(a -> sdk.loginByJiguang(a, "jg-token"))).uid);
        // The WeChat and Google logins ended in different accounts.
        assertNotEquals(wx.uid, google.uid);
    }

    @Test
    public void aBackendThatCannotBeReachedEndsInTheListenersError() {
        // With the backend stopped, both the code request and the login end in the listener's
        // error with -10000, and no user is logged in.
        backend.stop();
        assertEquals(-10000, fails(a -> sdk.getPhoneLoginCode("13800000009", "86", a)));
        assertEquals(-10000, fails(a -> sdk.loginByPhone("13800000009", "1234", "", a)));
        assertFalse(sdk.isLogin());
    }
}
