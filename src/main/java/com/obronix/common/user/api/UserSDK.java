/*
 * Wraps one UserService, created in init as a UserServiceImpl, behind a facade that subclasses
 * specialise by supplying the user model class. init must run first. It builds and initialises the
 * service, may initialise third-party platform SDKs, marks the instance ready and sends a tracking
 * event. Every other public method calls assetInit and then passes its arguments unchanged to the
 * matching proxyService method, so results and callbacks come from the service. The only change to
 * data is in the Map overload of updatePartialUserProfile, which turns the map into a JSON string
 * first.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.EmailCheckListener;
import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.api.login.EmailLoginListener;
import com.obronix.common.user.api.login.EmailPwdListener;
import com.obronix.common.user.api.login.EmailVerifierListener;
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
import com.obronix.common.user.impl.UserServiceImpl;
import com.obronix.common.user.interfaces.UserStatusListener;
import com.obronix.common.user.trackData.UserSdkInitTrackData;
import com.obronix.common.user.util.Assert;

import java.util.Map;

/**
 * User sdk的主要访问类
 */
public abstract class UserSDK<T extends NvwaUserModel> {

    /**
     * Log tag passed to the IKLog calls in init.
     */
    public static String TAG = "UserSDK";

    /**
     * 在init中创建的服务实现
     */
    protected UserService<T> proxyService = null;
    /**
     * 是否已经初始化
     */
    private boolean hasInit = false;

    /**
     * Hands the context and the getModelClass() result to the service before any other SDK method
     * can use it.
     */
    public void init(final Context context) {
        // A repeat call only logs an error and returns, so the first service instance and its
        // state stay in place.
        if (hasInit) {
            IKLog.e(TAG, "NvaUserSdk", "=========== 请勿充重复初始化UserSdk ! ==========");
            return;
        }

        // A new implementation is made per SDK instance; the model class is passed so the service
        // works with the subclass's concrete model type.
        proxyService = new UserServiceImpl<>();
        proxyService.init(context, getModelClass());

        // Skipped when a subclass overrides shouldInitThird to return false, leaving the service
        // initialised without third-party platform setup.
        if (shouldInitThird()) {
            proxyService.initThirdPlatformSdk(context, getModelClass());
        }

        // Set only after both init calls return, so assetInit in any other method fails its check
        // until here; if an init call throws, hasInit stays false and a later init starts over
        // with a new service.
        hasInit = true;
        IKLog.i(TAG, "[init]");

        // One init tracking event is sent per successful init, after the instance is marked ready.
        UserSdkInitTrackData data = new UserSdkInitTrackData();
        Trackers.getInstance().sendTrackData(data);
    }

    /**
     * 是否初始化第三方平台sdk
     */
    protected boolean shouldInitThird() {
        // By default init also initialises the third-party platform SDKs.
        return true;
    }

    /**
     * user id
     */
    public long getUid() {
        // Like every forwarding method here, checks initialisation first, since proxyService stays
        // null until init assigns it.
        assetInit();
        return proxyService.getUid();
    }

    /**
     * get session
     */
    public String getSession() {
        assetInit();
        return proxyService.getSession();
    }

    public String getPhone() {
        assetInit();
        return proxyService.getPhone();
    }

    /**
     * The outcome arrives through the listener rather than a return value.
     */
    public void checkSession(final SessionCheckListener listener) {
        assetInit();
        proxyService.checkSession(listener);
    }

    public T getUserModel() {
        assetInit();
        // Returns what the service currently holds; fetchUserModel is the call the service
        // interface documents as pulling it from the server.
        return proxyService.getUserModel();
    }

    public void fetchUserModel(FetchUserModelListener<T> fetchUserModelListener) {
        assetInit();
        proxyService.fetchUserModel(fetchUserModelListener);
    }

    public void clearUserModel() {
        assetInit();
        proxyService.clearUserModel();
    }

    /**
     * Nothing is cached in this class; each call asks the service again.
     */
    public boolean isLogin() {
        assetInit();
        return proxyService.isLogin();
    }

    public void logoff(LogoffListener listener) {
        assetInit();
        proxyService.logoff(listener);
    }

    public void logout() {
        assetInit();
        proxyService.logout();
    }

    public void loginByPhone(String phone, String verify, String inviteCode, PhoneLoginListener<T> listener) {
        assetInit();
        proxyService.loginByPhone(phone, verify, inviteCode, listener);
    }

    public void getPhoneLoginCode(String phone, String countryCode, PhoneLoginCodeListener phoneLoginCodeListener) {
        assetInit();
        proxyService.getPhoneLoginCode(phone, countryCode, phoneLoginCodeListener);
    }

    public void loginByWeChatClient(WechatLoginClientListener listener) {
        assetInit();
        proxyService.loginByWeChatClient(listener);
    }

    /**
     * Forwards to the service method named loginByQQ, with the Activity passed through as given.
     */
    public void loginByQQClient(Activity activity, QQLoginClientListener<T> listener) {
        assetInit();
        proxyService.loginByQQ(activity, listener);
    }

    /**
     * Two overloads, one taking a Bundle and one a code string, each reaching the service overload
     * with the same argument type.
     */
    public void loginByWeChat(Bundle bundle, WechatLoginListener<T> listener) {
        assetInit();
        proxyService.loginByWeChat(bundle, listener);
    }

    public void loginByWeChat(String code, WechatLoginListener<T> listener) {
        assetInit();
        proxyService.loginByWeChat(code, listener);
    }

    /**
     * The int is handed to the service parameter named forceLogin without conversion.
     */
    public void visitorLogin(int type, VisitorLoginListener<T> listener) {
        assetInit();
        proxyService.visitorLogin(type, listener);
    }


    public void getPhoneBindCode(String phone, String countryCode, PhoneBindCodeListener phoneBindCodeListener) {
        assetInit();
        proxyService.getPhoneBindCode(phone, countryCode, phoneBindCodeListener);
    }

    public void phoneBind(String account, String verify, String inviteCode, PhoneBindListener phoneBindListener) {
        assetInit();
        proxyService.phoneBind(account, verify, inviteCode, phoneBindListener);
    }

    public void bindByWechatClient(WechatBindClientListener listener) {
        assetInit();
        proxyService.bindByWechatClient(listener);
    }


    public void bindByWechat(Bundle args, WechatBindListener listener) {
        assetInit();
        proxyService.bindByWechat(args, listener);
    }

    public void bindByWechat(String code, String state, WechatBindListener listener) {
        assetInit();
        proxyService.bindByWechat(code, state, listener);
    }

    public boolean isWechatInstall() {
        assetInit();
        return proxyService.isWechatInstall();
    }

    public void getOldPhoneReBindCode(String phone, String areaCode, OldPhoneRebindCodeListener oldPhoneReBindCodeListener) {
        assetInit();
        proxyService.getOldPhoneReBindCode(phone, areaCode, oldPhoneReBindCodeListener);
    }

    /**
     * isBind and verifyText are passed through untouched; what they mean is decided by the
     * service.
     */
    public void getNewPhoneReBindCode(String phone, String areaCode, int isBind, String verifyText, NewPhoneRebindCodeListener newPhoneReBindCodeListener) {
        assetInit();

        proxyService.getNewPhoneReBindCode(phone, areaCode, isBind, verifyText, newPhoneReBindCodeListener);
    }

    public void phoneReBindOldCheck(String phone, String verify, String verifyText, OldPhoneRebindListener listener) {
        assetInit();

        proxyService.phoneReBindOldCheck(phone, verify, verifyText, listener);
    }

    public void phoneReBindNewCheck(String phone, String verify, String verifyText, NewPhoneRebindListener listener) {
        assetInit();

        proxyService.phoneReBindNewCheck(phone, verify, verifyText, listener);
    }

    public boolean isWechatBind() {
        assetInit();

        return proxyService.isWechatBind();
    }

    public boolean isPhoneBind() {
        assetInit();

        return proxyService.isPhoneBind();
    }

    /**
     * Unlike isWechatInstall, this check needs a Context, which is forwarded to isQQInstall.
     */
    public boolean isQQInstalled(Context context) {
        assetInit();

        return proxyService.isQQInstall(context);
    }

    /**
     * @param jsonString user model表示成jsonString
     * @param listener   更新用户信息回调
     */
    public void updatePartialUserProfile(String jsonString, UpdateUserProfileListener listener) {
        // The JSON string is forwarded as is; the Map overload below reaches the same service
        // method.
        assetInit();
        proxyService.updatePartialUserProfile(jsonString, listener);
    }

    /**
     * @param userMap  user info
     * @param listener 更新用户信息回调
     */
    public void updatePartialUserProfile(Map<String, Object> userMap, UpdateUserProfileListener listener) {
        assetInit();
        // Serialises the map with NwGson before forwarding, so both overloads end at one service
        // method taking a JSON string.
        proxyService.updatePartialUserProfile(NwGson.get().toJson(userMap), listener);
    }


    /**
     * Hands a typed model to the service cache; the outcome comes through saveUserModelListener.
     */
    public void updateUserModelCache(T userModel, SaveUserModelListener saveUserModelListener) {
        assetInit();
        proxyService.updateUserModelCache(userModel, saveUserModelListener);
    }

    /**
     * Pass the same listener instance to unRegisterUserStatusListener to stop its callbacks.
     */
    public void registerUserStatusListener(UserStatusListener userStatusListener) {
        assetInit();
        proxyService.registerUserStatusListener(userStatusListener);
    }

    public void unRegisterUserStatusListener(UserStatusListener userStatusListener) {
        assetInit();
        proxyService.unRegisterUserStatusListener(userStatusListener);
    }

    /**
     * The guard that every public method except init calls first; it passes hasInit and a message
     * to Assert.assertion, which decides what happens when the SDK is not initialised.
     */
    protected void assetInit() {
        Assert.assertion(hasInit, "用户SDK 未初始化，无法使用相关的功能");
    }

    /**
     * Called twice during init, once for service init and once for third-party init, so it should
     * return the same class both times.
     */
    protected abstract Class<T> getModelClass();

    /**
     * The listener comes first here, then type, openId, accessToken, nickname, iconUrl and access,
     * all forwarded in that order.
     */
    public void loginByThirdparty(ThirdpartyLoginListener<T> listener, String type, String openId, String accessToken,
                                  String nickname, String iconUrl, String access) {
        assetInit();
        proxyService.loginByThirdparty(listener, type, openId, accessToken, nickname, iconUrl, access);
    }

    /**
     * Token-based logins share ThirdpartyLoginListener with loginByThirdparty.
     */
    public void loginByJiguang(ThirdpartyLoginListener<T> listener, String loginToken) {
        assetInit();
        proxyService.loginByJiguang(listener, loginToken);
    }

    public void loginByShanyan(ThirdpartyLoginListener<T> listener, String loginToken, String operator) {
        assetInit();
        proxyService.loginByShanyan(listener, loginToken, operator);
    }

    //邮箱登录
    public void getEmailLoginCode(String email, EmailLoginCodeListener listener) {
        assetInit();
        proxyService.getEmailLoginCode(email, listener);
    }

    public void loginByCodeWithEmail(String account, String verify, EmailLoginListener<T> listener) {
        assetInit();
        // The public name differs from the service method it calls, loginWithEmailCode.
        proxyService.loginWithEmailCode(account, verify, listener);
    }

    public void checkEmailInfo(String account, String sourceType, EmailCheckListener listener) {
        assetInit();
        // Forwards to checkAccountInfoWithEmail with sourceType unchanged.
        proxyService.checkAccountInfoWithEmail(account, sourceType, listener);
    }

    public void loginByPasswordWithEmail(String account, String areaCode, String verify, EmailLoginListener<T> listener) {
        assetInit();
        // An areaCode is accepted and passed along even for email accounts.
        proxyService.loginByPasswordWithEmail(account, areaCode, verify, listener);
    }

    public void setPasswordWithEmal(String account, String verify, EmailPwdListener listener) {
        assetInit();
        proxyService.setPasswordWithEmal(account, verify, listener);
    }

    public void getVerifyCodeWithEmail(String account, EmailLoginCodeListener listener) {
        assetInit();
        proxyService.getVerifyCodeWithEmail(account, listener);
    }

    public void verifierEmailCodeWithEmal(String account, String verify, EmailVerifierListener listener) {
        assetInit();
        proxyService.verifierEmailCodeWithEmal(account, verify, listener);
    }

    //公共邮箱+手机
    public void checkPhoneInfo(String account, String areaCode, String sourceType, PhoneCheckListener listener) {
        assetInit();
        // Forwards to checkAccountInfoWithPhone with areaCode and sourceType unchanged.
        proxyService.checkAccountInfoWithPhone(account, areaCode, sourceType, listener);
    }

    public void loginByPasswordWithPhone(String account, String areaCode, String verifyCode, String verify, PhoneLoginListener<T> listener) {
        assetInit();
        // verifyCode and verify fill the service parameters named code and verify, in that order,
        // so swapping them here swaps them at the service.
        proxyService.loginByPasswordWithPhone(account, areaCode, verifyCode, verify, listener);
    }

    public void getVerifyCodeWithPhone(String account, String areaCode, PhoneLoginCodeListener listener) {
        assetInit();
        proxyService.getVerifyCodeWithPhone(account, areaCode, listener);
    }

    public void verifierPhoneCodeWithPhone(String account, String areaCode, String code, PhoneVerifierListener listener) {
        assetInit();
        // The code argument lands in the service parameter named verify.
        proxyService.verifierPhoneCodeWithPhone(account, areaCode, code, listener);
    }

    public void setPasswordWithPhone(String account, String areaCode, String verify, PhonePwdListener listener) {
        assetInit();
        proxyService.setPasswordWithPhone(account, areaCode, verify, listener);
    }

}
