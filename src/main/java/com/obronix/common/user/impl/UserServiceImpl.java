/*
 * Each request-style method wraps one LoginNetManager observable in request() or login(), so
 * callers never see raw responses: a server refusal becomes an NvwaError with the server's code
 * and message, and an emitted error becomes -10000. The kept ids tie two-step flows together, for
 * example getPhoneLoginCode then loginByPhone, or getVerifyCodeWith* then verifier* then
 * setPasswordWith*; each id is overwritten by the next send of its kind and is not cleared after
 * use. init must run first, since cls picks the AccountInfoManager and the Gson target type, and
 * initThirdPlatformSdk must run before the QQ methods, as only it sets tencent.
 */
package com.obronix.common.user.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.LoginContext;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.api.login.EmailCheckListener;
import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.api.login.EmailLoginListener;
import com.obronix.common.user.api.login.EmailPwdListener;
import com.obronix.common.user.api.login.EmailVerifierListener;
import com.obronix.common.user.api.login.LoginOutListener;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneCheckListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.PhonePwdListener;
import com.obronix.common.user.api.login.PhoneVerifierListener;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.api.param.ThirdPartLoginParam;
import com.obronix.common.user.flutter.FlutterUserDataUtils;
import com.obronix.common.user.interfaces.UserStatusListener;
import com.obronix.common.user.manager.AccountInfoManager;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserStatusDispatcher;
import com.obronix.common.user.qq.BaseUiListener;
import com.obronix.common.user.risk.ParserRiskErrorData;
import com.obronix.common.user.risk.RiskWhitewashCallback;
import com.obronix.common.user.tasks.UploadQQUserInfoTask;
import com.obronix.common.user.util.Utils;
import com.obronix.common.user.we_chat.WXAccount;
import com.obronix.nvwahttp.base.RspMeta;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;
import com.quavatro.ingkee.logger.IKLog;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The user SDK's work: each call sends its LoginNetManager request and answers the caller's listener on the main
 * thread. A login keeps the user through AccountInfoManager (which puts uid and session into the atom), fetches
 * the profile and tells UserStatusDispatcher; logout and logoff clear both. The request_id of a sent code and the
 * token of a checked code are kept here for the step that needs them.
 */
public class UserServiceImpl<T extends NvwaUserModel> implements UserService<T> {
    /**
     * Platform names matched against BindInfo.plat and sent as the account type of the check,
     * password and code requests.
     */
    private static final String TYPE_PHONE = "phone";
    private static final String TYPE_EMAIL = "email";

    /**
     * Set by init; every AccountInfoManager lookup and every parse of user JSON here uses it.
     */
    private Class<T> cls;
    /**
     * Created in initThirdPlatformSdk from the manifest meta-data QQ_APP_ID;
     * handleQQActivityResult later gives it the openid and token.
     */
    private Tencent tencent;
    /**
     * The listener of the last loginByQQ, read by handleQQActivityResult; releaseLoginResource
     * sets it to null, after which QQ answers are dropped.
     */
    private QQLoginClientListener<T> qqLoginListener;

    /**
     * Set by the matching send-code call and read by the step that checks the code; a second send
     * replaces the first id.
     */
    private String phoneLoginRequestId;
    private String emailLoginRequestId;
    private String bindRequestId;
    private String oldRebindRequestId;
    private String newRebindRequestId;
    /**
     * Shared by phone and email: getVerifyCodeWith* sets it and verifier* sends it, so codes sent
     * for both kinds in turn leave only the last id.
     */
    private String passwordRequestId;
    /**
     * Token from the last verifier* call, sent by setPasswordWith*; phone and email share it as
     * well.
     */
    private String passwordToken;

    @Override
    public void init(Context context, Class<T> cls) {
        // LoginContext keeps the context's application context when it has one, not the context
        // passed.
        LoginContext.setAppContext(context);
        this.cls = cls;
        WXAccount.getInstance().setClass(cls);
        AccountInfoManager.getInstance(cls).load();
    }

    @Override
    public void initThirdPlatformSdk(Context context, Class<T> cls) {
        WXAccount.getInstance().init(context);
        tencent = Tencent.createInstance(Utils.getMetaData(context, "QQ_APP_ID"), context);
    }

    @Override
    public long getUid() {
        T model = getUserModel();
        // 0 stands for no kept user; isLogin relies on that.
        return model == null ? 0 : model.uid;
    }

    @Override
    public String getSession() {
        T model = getUserModel();
        // An empty string, not null, when no user is kept.
        return model == null ? "" : model.sid;
    }

    @Override
    public String getPhone() {
        T model = getUserModel();
        // The first phone entry wins; a null array or no phone entry gives the empty string, which
        // isPhoneBind reads as not bound.
        if (model != null && model.bindInfo != null) {
            for (BindInfo info : model.bindInfo) {
                if (info != null && TYPE_PHONE.equals(info.plat)) {
                    return info.account;
                }
            }
        }
        return "";
    }

    @Override
    public void checkSession(SessionCheckListener listener) {
        // The answer is only passed on; nothing here clears the kept user, whatever the server
        // says about the session.
        request(LoginNetManager.sessionCheck(), listener::onSuccess, listener::onError);
    }

    @Override
    public T getUserModel() {
        return AccountInfoManager.getInstance(cls).getLoginResult();
    }

    @Override
    public void fetchUserModel(FetchUserModelListener<T> listener) {
        // Uses the kept uid, so with no user kept the uid sent is 0.
        AccountInfoManager.getInstance(cls).fetchLoginResult(getUid(), listener);
    }

    @Override
    public void clearUserModel() {
        // The Flutter copy is reset to an empty JSON object so it no longer holds the old user.
        AccountInfoManager.getInstance(cls).clearUserDataAndAtom();
        FlutterUserDataUtils.setUserData("{}");
    }

    @Override
    public boolean isLogin() {
        // Answered from the kept user alone, without asking the server.
        return getUid() != 0;
    }

    @Override
    public void logoff(LogoffListener listener) {
        // The user is cleared only after the server accepts the logoff; on failure the login
        // stays.
        request(LoginNetManager.logoff(), data -> {
            afterLogout();
            listener.onSuccess();
        }, listener::onError);
    }

    /**
     * Tells the server to end the session (the request takes the session at once) and forgets the user.
     */
    @Override
    public void logout() {
        LoginNetManager.logout(new LoginOutListener() {
            @Override
            public void onSuccess(RspMeta rspMeta) {
                IKLog.i(UserSDK.TAG, "[logout] success");
            }

            @Override
            public void onFailed(int code, String msg, RspMeta rspMeta) {
                IKLog.e(UserSDK.TAG, "[logout] failed, errorCode = " + code + ", errorMessage = " + msg);
            }
        });
        // Runs at once, not in the callbacks, so the user is forgotten even when the request
        // fails; the callbacks only log.
        afterLogout();
    }

    @Override
    public void loginByPhone(String phone, String verify, String inviteCode, PhoneLoginListener<T> listener) {
        // Sends the request_id kept by the last getPhoneLoginCode, null if none succeeded since
        // this object was made.
        login(LoginNetManager.phoneLogin(phone, verify, phoneLoginRequestId, "", cls), listener);
    }

    @Override
    public void getPhoneLoginCode(String phone, String countryCode, PhoneLoginCodeListener listener) {
        request(LoginNetManager.getPhoneLoginCode(phone, countryCode, null, null, ""), data -> {
            // Kept for loginByPhone; the listener hears success only after it is stored.
            phoneLoginRequestId = data.request_id;
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public void loginByWeChatClient(WechatLoginClientListener listener) {
        // Only a failure to start authorization comes back here; the code arrives later through
        // loginByWeChat.
        WXAccount.getInstance().requestAuth(listener);
    }

    /**
     * Starts QQ's authorization; its answer (openid and access_token) comes back through
     * handleQQActivityResult.
     */
    @Override
    public void loginByQQ(Activity activity, QQLoginClientListener listener) {
        // Stored so handleQQActivityResult can reach it when the answer comes back through the
        // activity result path.
        qqLoginListener = listener;
        tencent.login(activity, "all", new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                // Both answer paths end in handleQQActivityResult, which uses qqLoginListener
                // rather than this local listener.
                handleQQActivityResult(values);
            }

            @Override
            public void onError(UiError uiError) {
                listener.onError(new NvwaError(uiError.errorCode, uiError.errorMessage));
            }

            @Override
            public void onCancel() {
                // A cancelled authorization is reported as error code -1.
                listener.onError(new NvwaError(-1, "QQ授权已取消"));
            }
        });
    }

    @Override
    public void bindByWechatClient(WechatBindClientListener listener) {
        // Only the error callback is passed on; the authorization code comes back through
        // bindByWechat.
        WXAccount.getInstance().requestAuth(listener::onError);
    }

    @Override
    public void bindByWechat(Bundle args, WechatBindListener listener) {
        WXAccount.getInstance().bindByWXCode(args, listener);
    }

    @Override
    public void bindByWechat(String code, String state, WechatBindListener listener) {
        // Binds with the app id WXAccount holds.
        WXAccount.getInstance().bindByWXCode(code, WXAccount.getInstance().getWXAppID(), listener);
    }

    @Override
    public void loginByWeChat(Bundle args, WechatLoginListener<T> listener) {
        WXAccount.getInstance().loginByWXCode(args, listener);
    }

    @Override
    public void loginByWeChat(String code, WechatLoginListener<T> listener) {
        WXAccount.getInstance().loginByWXCode(code, listener);
    }

    @Override
    public void visitorLogin(int forceLogin, VisitorLoginListener listener) {
        login(LoginNetManager.visitorLogin(forceLogin, cls), listener);
    }

    @Override
    public void bindInfoCheck(Callback<PhoneBindInfoModel, String> callback) {
        request(LoginNetManager.bindInfoCheck(), data -> {
            // The server's bind list replaces the kept one before the callback runs; a failure
            // passes only the message, not the code.
            updateBindInfo(data.bindInfo);
            callback.onSuccess(data);
        }, error -> callback.onFail(error.errorMessage));
    }

    @Override
    public void getPhoneBindCode(String phone, String countryCode, PhoneBindCodeListener listener) {
        request(LoginNetManager.getPhoneBindCode(phone, countryCode, null, null, ""), data -> {
            // Kept for phoneBind, which sends it with the code.
            bindRequestId = data.request_id;
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public void phoneBind(String account, String verify, String inviteCode, PhoneBindListener listener) {
        // Sends the kept user's uid and the request_id from the last getPhoneBindCode.
        request(LoginNetManager.phoneBind(account, verify, bindRequestId, getUid()), data -> {
            updateBindInfo(data.bindInfo);
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public boolean isWechatInstall() {
        return WXAccount.getInstance().isWxInstalled();
    }

    @Override
    public void getOldPhoneReBindCode(String phone, String areaCode, OldPhoneRebindCodeListener listener) {
        // LoginNetManager takes the area code before the phone here, the reverse of
        // getPhoneBindCode.
        request(LoginNetManager.getOldPhoneReBindCode(areaCode, phone, getUid(), null, null, ""), data -> {
            oldRebindRequestId = data.request_id;
            listener.onSuccess();
        }, listener::onError);
    }

    /**
     * isBind is sent as force (1: take the number from the account that holds it), verifyText as the seq_id
     * that phoneReBindOldCheck answered.
     */
    @Override
    public void getNewPhoneReBindCode(String phone, String areaCode, int isBind, String verifyText, NewPhoneRebindCodeListener listener) {
        request(LoginNetManager.getNewPhoneReBindCode(areaCode, phone, getUid(), isBind, verifyText, null, null, ""), data -> {
            // Kept for phoneReBindNewCheck.
            newRebindRequestId = data.request_id;
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public void phoneReBindOldCheck(String phone, String verify, String verifyText, OldPhoneRebindListener listener) {
        // Sends oldRebindRequestId; the seq_id in the answer is what getNewPhoneReBindCode expects
        // as verifyText.
        request(LoginNetManager.phoneReBindOldCheck(getUid(), verify, oldRebindRequestId, phone),
                listener::onSuccess, listener::onError);
    }

    @Override
    public void phoneReBindNewCheck(String phone, String verify, String verifyText, NewPhoneRebindListener listener) {
        // Only a passed new-number check replaces the kept bind list; the old-number step changes
        // nothing locally.
        request(LoginNetManager.phoneReBindNewCheck(getUid(), verify, newRebindRequestId, phone), data -> {
            updateBindInfo(data.bindInfo);
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public boolean isWechatBind() {
        return WXAccount.getInstance().isWechatBind();
    }

    @Override
    public boolean isPhoneBind() {
        // Derived from the kept bind list, so it stays false until a login, a bind or
        // bindInfoCheck has filled it.
        return !TextUtils.isEmpty(getPhone());
    }

    @Override
    public boolean isQQInstall(Context context) {
        return tencent.isQQInstalled(context);
    }

    @Override
    public void updatePartialUserProfile(String jsonString, UpdateUserProfileListener listener) {
        request(LoginNetManager.updatePartialProfile(jsonString, cls), data -> {
            T model = getUserModel();
            // Only profile is copied into the kept user, which keeps its other fields; with no
            // kept user or no data the listener still hears success.
            if (model != null && data != null) {
                model.profile = data.profile;
                AccountInfoManager.getInstance(cls).setLoginResultLocal(model);
            }
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public void updateFlutterUserProfile(String jsonString, UpdateUserProfileListener listener) {
        // After the update the whole user is fetched again, and the listener hears success only
        // when that fetch succeeds.
        request(LoginNetManager.updateUserProfile(jsonString), data -> fetchUserModel(new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T model) {
                listener.onSuccess();
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(error);
            }
        }), listener::onError);
    }

    @Override
    public void saveFlutterUserModel(String jsonString, SaveUserModelListener listener) {
        T model;
        try {
            // Gson returns null for empty input and throws a JsonParseException subtype for
            // malformed JSON; both end in error -10001.
            model = NwGson.get().fromJson(jsonString, cls);
        } catch (JsonParseException e) {
            model = null;
        }
        if (model == null) {
            listener.onError(new NvwaError(-10001, "用户数据异常"));
            return;
        }
        AccountInfoManager.getInstance(cls).setLoginResultLocal(model);
        // The Flutter copy keeps the raw string, with the fields that cls lacks.
        FlutterUserDataUtils.setUserData(jsonString);
        listener.onSuccess();
    }

    @Override
    public void updateUserModelCache(T userModel, SaveUserModelListener listener) {
        // Stored as given, with no check of the model.
        AccountInfoManager.getInstance(cls).setLoginResultLocal(userModel);
        listener.onSuccess();
    }

    /**
     * QQ's answer to loginByQQ: {openid, access_token, expires_in}. A user who registers by it gets their QQ
     * nick, gender and portrait as profile.
     */
    @Override
    public void handleQQActivityResult(JSONObject data) {
        QQLoginClientListener<T> listener = qqLoginListener;
        // Without a pending loginByQQ the answer is dropped.
        if (listener == null) {
            return;
        }
        // tencent takes the openid and token first; the param below reads them back from it.
        tencent.setOpenId(data.optString("openid"));
        tencent.setAccessToken(data.optString("access_token"), data.optString("expires_in"));
        ThirdPartLoginParam param = new ThirdPartLoginParam();
        param.platform = LoginNetManager.PLATFORM_QQ;
        param.appId = tencent.getAppId();
        param.appType = "android";
        param.openId = tencent.getOpenId();
        param.accessToken = tencent.getAccessToken();
        login(LoginNetManager.trilateralLogin(param, cls), new QQLoginClientListener<T>() {
            @Override
            public void onNewData(T model) {
                // A returning user goes straight to the caller.
                if (!model.first_regist) {
                    listener.onNewData(model);
                    return;
                }
                // For a new user the task runs first, and only then is the user fetched again for
                // the caller; the first login answer is not passed on.
                new UploadQQUserInfoTask(tencent).execute(() -> fetchUserModel(listener));
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(error);
            }
        });
    }

    @Override
    public void registerUserStatusListener(UserStatusListener userStatusListener) {
        UserStatusDispatcher.getInstance().register(userStatusListener);
    }

    @Override
    public void unRegisterUserStatusListener(UserStatusListener userStatusListener) {
        UserStatusDispatcher.getInstance().unregister(userStatusListener);
    }

    @Override
    public void releaseLoginResource() {
        // Also drops the QQ listener, so a later QQ answer is ignored.
        WXAccount.getInstance().release();
        qqLoginListener = null;
    }

    /**
     * access is sent as the platform's id token.
     */
    @Override
    public void loginByThirdparty(ThirdpartyLoginListener<T> listener, String type, String openid, String accessToken,
                                  String nickname, String iconUrl, String access) {
        ThirdPartLoginParam param = new ThirdPartLoginParam();
        // type is sent as the platform name as given; no appId is set on this path.
        param.platform = type;
        param.appType = "android";
        param.openId = openid;
        param.accessToken = accessToken;
        param.idToken = access;
        param.nickName = nickname;
        param.portrait = iconUrl;
        login(LoginNetManager.trilateralLogin(param, cls), listener);
    }

    @Override
    public void loginByJiguang(ThirdpartyLoginListener<T> listener, String loginToken) {
        login(LoginNetManager.jiguangLogin(loginToken, cls), listener);
    }

    /**
     * The app id is the app's manifest meta-data SHANYAN_APP_ID.
     */
    @Override
    public void loginByShanyan(ThirdpartyLoginListener<T> listener, String loginToken, String operator) {
        // Read from the context LoginContext holds, so init must have run.
        String appId = Utils.getMetaData(LoginContext.getAppContext(), "SHANYAN_APP_ID");
        login(LoginNetManager.shanyanLogin(appId, loginToken, cls), listener);
    }

    @Override
    public void getEmailLoginCode(String email, EmailLoginCodeListener listener) {
        request(LoginNetManager.getEmailLoginCode(email, null, null, ""), data -> {
            // Kept for loginWithEmailCode.
            emailLoginRequestId = data.request_id;
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public void loginWithEmailCode(String account, String verify, EmailLoginListener<T> listener) {
        // Uses emailLoginRequestId from the last getEmailLoginCode.
        login(LoginNetManager.loginWithEmailCode(account, verify, emailLoginRequestId, "", cls), listener);
    }

    @Override
    public void checkAccountInfoWithEmail(String account, String sourceType, EmailCheckListener listener) {
        // Email accounts send an empty area code.
        request(LoginNetManager.checkAccountInfo(TYPE_EMAIL, account, "", sourceType, null),
                listener::onSuccess, listener::onError);
    }

    @Override
    public void loginByPasswordWithEmail(String account, String areaCode, String verify, EmailLoginListener<T> listener) {
        // verify is sent as the password, as in the phone password login.
        login(LoginNetManager.loginByPassword(TYPE_EMAIL, account, verify, areaCode, null, cls), listener);
    }

    @Override
    public void getVerifyCodeWithEmail(String account, EmailLoginCodeListener listener) {
        request(LoginNetManager.getVerifyCodeWithPassword(TYPE_EMAIL, account, "", null), data -> {
            // Overwrites the id shared with getVerifyCodeWithPhone.
            passwordRequestId = data.request_id;
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public void verifierEmailCodeWithEmal(String account, String verify, EmailVerifierListener listener) {
        request(LoginNetManager.checkCode(TYPE_EMAIL, account, verify, passwordRequestId), data -> {
            // Kept for setPasswordWithEmal; the phone flow shares it.
            passwordToken = data.token;
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public void setPasswordWithEmal(String account, String verify, EmailPwdListener listener) {
        // Sends the token of the last verifier call, null if no code was checked since this object
        // was made.
        request(LoginNetManager.setAccountPassword(TYPE_EMAIL, account, passwordToken, verify),
                data -> listener.onSuccess(), listener::onError);
    }

    @Override
    public void checkAccountInfoWithPhone(String account, String areaCode, String sourceType, PhoneCheckListener listener) {
        // Unlike the email check, the area code is sent.
        request(LoginNetManager.checkAccountInfo(TYPE_PHONE, account, areaCode, sourceType, null),
                listener::onSuccess, listener::onError);
    }

    @Override
    public void verifierPhoneCodeWithPhone(String account, String areaCode, String verify, PhoneVerifierListener listener) {
        // Reads the id from getVerifyCodeWithPhone, or from getVerifyCodeWithEmail if that ran
        // last.
        request(LoginNetManager.checkCode(TYPE_PHONE, account, verify, passwordRequestId), data -> {
            passwordToken = data.token;
            listener.onSuccess();
        }, listener::onError);
    }

    /**
     * verify is the password.
     */
    @Override
    public void loginByPasswordWithPhone(String account, String areaCode, String code, String verify, PhoneLoginListener<T> listener) {
        login(LoginNetManager.loginByPassword(TYPE_PHONE, account, verify, areaCode, null, cls), listener);
    }

    @Override
    public void getVerifyCodeWithPhone(String account, String areaCode, PhoneLoginCodeListener listener) {
        request(LoginNetManager.getVerifyCodeWithPassword(TYPE_PHONE, account, areaCode, null), data -> {
            // Overwrites the id shared with getVerifyCodeWithEmail.
            passwordRequestId = data.request_id;
            listener.onSuccess();
        }, listener::onError);
    }

    @Override
    public void setPasswordWithPhone(String account, String areaCode, String verify, PhonePwdListener listener) {
        // Sends the token of the last verifier call, whichever kind it was.
        request(LoginNetManager.setAccountPassword(TYPE_PHONE, account, passwordToken, verify),
                data -> listener.onSuccess(), listener::onError);
    }

    /**
     * Sends request; its data goes to onData, a refusal or a failure to onError.
     */
    private <R> void request(Observable<RxNetResponse<R>> request, Action1<R> onData, Action1<NvwaError> onError) {
        // Delivery moves to the main thread before either callback runs, so both callbacks run
        // there.
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // A refusal carries the server's code and message; any error the observable
                    // emits loses its cause and becomes -10000.
                    if (ret.isSuccess()) {
                        onData.call(ret.getData());
                    } else {
                        onError.call(new NvwaError(ret.getCode(), ret.getErrorMessage()));
                    }
                }, throwable -> onError.call(new NvwaError(-10000, "内部异常")));
    }

    /**
     * Sends a login request and, when it passes, keeps the user and fetches their profile (as WXAccount does).
     */
    private void login(Observable<RxNetResponse<T>> request, FetchUserModelListener<T> listener) {
        // Told before the request whatever its outcome; afterLogin follows only once the profile
        // fetch passes.
        UserStatusDispatcher.getInstance().beforeLogin();
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    if (!ret.isSuccess()) {
                        // A refused login goes to ParserRiskErrorData, which may still yield a
                        // user through onSuccess; that user is then handled like a normal pass.
                        ParserRiskErrorData.getInstance().parserOldErrorData(ret, cls, new RiskWhitewashCallback<T>() {
                            @Override
                            public void onSuccess(T model) {
                                loadProfileAfterLogin(model, ret.getOriginStr(), listener);
                            }

                            @Override
                            public void onError(int errorCode, String errMsg) {
                                listener.onError(new NvwaError(errorCode, errMsg));
                            }
                        });
                    } else if (ret.getData() == null) {
                        // A success without data is treated as error -10001.
                        listener.onError(new NvwaError(-10001, "服务数据异常"));
                    } else {
                        loadProfileAfterLogin(ret.getData(), ret.getOriginStr(), listener);
                    }
                }, throwable -> listener.onError(new NvwaError(-10000, "内部异常")));
    }

    private void loadProfileAfterLogin(T data, String originStr, FetchUserModelListener<T> listener) {
        // The Flutter copy is taken from the raw body, and only when its data.uid matches the
        // parsed user.
        FlutterUserDataUtils.mayHandleOriginData(data, originStr);
        AccountInfoManager.getInstance(cls).onLogin(data);
        AccountInfoManager.getInstance(cls).fetchLoginResult(data.uid, new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T model) {
                // The caller hears the fetched model first, then the dispatcher's listeners hear
                // afterLogin.
                listener.onNewData(model);
                UserStatusDispatcher.getInstance().afterLogin();
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(error);
                // A failed fetch undoes the login: the kept user and atom are cleared after the
                // caller is told.
                AccountInfoManager.getInstance(cls).clearUserDataAndAtom();
            }
        });
    }

    /**
     * Does nothing without a kept user; otherwise the model, the Flutter copy (if its uid matches)
     * and the stored result are updated together.
     */
    private void updateBindInfo(BindInfo[] bindInfo) {
        T model = getUserModel();
        if (model != null) {
            model.bindInfo = bindInfo;
            FlutterUserDataUtils.myUpdateBindInfo(model, bindInfo);
            AccountInfoManager.getInstance(cls).setLoginResultLocal(model);
        }
    }

    private void afterLogout() {
        // Clears the user before the dispatcher's listeners are told, so they see the logged-out
        // state.
        clearUserModel();
        UserStatusDispatcher.getInstance().afterLogout();
    }
}
