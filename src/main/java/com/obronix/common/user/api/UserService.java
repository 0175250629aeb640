/*
 * Declares the operations the UserSDK facade forwards to. It is generic over the user model type,
 * so login results and cached models come back typed. Implementations are set up with init, and
 * sometimes initThirdPlatformSdk, before other calls. Most operations report through listener or
 * callback arguments, while uid, session, phone, login state and binding state are read
 * synchronously. bindInfoCheck, the Flutter profile methods, handleQQActivityResult and
 * releaseLoginResource have no wrapper in UserSDK; subclasses can reach them through its protected
 * proxyService field.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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
import com.obronix.common.user.interfaces.UserStatusListener;

import org.json.JSONObject;

/**
 * User SDK 的主要抽象出来的接口，主要是协调各个功能模块
 */
public interface UserService<T extends NvwaUserModel> {

    /**
     * UserSDK calls this once, before any other member, with the class supplied by its subclass.
     */
    void init(Context context, Class<T> cls);

    /**
     * UserSDK calls this right after init only when shouldInitThird returns true, so
     * implementations cannot assume it runs.
     */
    void initThirdPlatformSdk(Context context, Class<T> cls);
    /**
     * user id
     */
    long getUid();

    /**
     * get session
     */
    String getSession();

    /**
     * get phone
     */
    String getPhone();

    /**
     * check session
     *
     * @param listener
     */
    void checkSession(SessionCheckListener listener);

    /**
     * 获取当前的用户信息
     *
     * @return 当前登录的用户信息
     */
    T getUserModel();

    /**
     * 从服务器拉取当前用户信息
     */
    void fetchUserModel(FetchUserModelListener<T> listener);

    /**
     * UserSDK exposes this as clearUserModel, with no arguments or callback.
     */
    void clearUserModel();

    boolean isLogin();

    void logoff(LogoffListener listener);

    void logout();

    void loginByPhone(String phone, String verify, String inviteCode, PhoneLoginListener<T> listener);

    void getPhoneLoginCode(String phone, String countryCode, PhoneLoginCodeListener phoneLoginCodeListener);

    void loginByWeChatClient(WechatLoginClientListener listener);

    /**
     * Takes the listener without a type argument, while UserSDK passes a QQLoginClientListener<T>.
     */
    void loginByQQ(Activity activity, QQLoginClientListener listener);

    void bindByWechatClient(WechatBindClientListener listener);

    void bindByWechat(Bundle args, WechatBindListener listener);

    void bindByWechat(String code, String state, WechatBindListener listener);

    void loginByWeChat(Bundle args, WechatLoginListener<T> listener);

    void loginByWeChat(String code, WechatLoginListener<T> listener);

    /**
     * UserSDK passes its int type argument into forceLogin.
     */
    void visitorLogin(int forceLogin, VisitorLoginListener listener);

    void bindInfoCheck(Callback<PhoneBindInfoModel, String> callback);

    void getPhoneBindCode(String phone, String countryCode, PhoneBindCodeListener phoneBindCodeListener);

    void phoneBind(String account, String verify, String inviteCode, PhoneBindListener phoneBindListener);

    boolean isWechatInstall();

    void getOldPhoneReBindCode(String phone, String areaCode, OldPhoneRebindCodeListener oldPhoneReBindCodeListener);

    void getNewPhoneReBindCode(String phone, String areaCode, int isBind, String verifyText, NewPhoneRebindCodeListener newPhoneReBindCodeListener);

    void phoneReBindOldCheck(String phone, String verify, String verifyText, OldPhoneRebindListener listener);

    void phoneReBindNewCheck(String phone, String verify, String verifyText, NewPhoneRebindListener listener);

    boolean isWechatBind();

    boolean isPhoneBind();

    boolean isQQInstall(Context context);

    /**
     * @param jsonString user model表示成jsonString
     * @param listener 更新用户信息回调
     */
    void updatePartialUserProfile(String jsonString, UpdateUserProfileListener listener);

    /**
     * Takes the profile as a JSON string like updatePartialUserProfile, reporting through the same
     * listener type.
     */
    void updateFlutterUserProfile(String jsonString, UpdateUserProfileListener listener);

    void saveFlutterUserModel(String jsonString, SaveUserModelListener listener);

    /**
     * Takes a typed model, unlike the JSON-string update and save methods above.
     */
    void updateUserModelCache(T userModel, SaveUserModelListener saveUserModelListener);

    /**
     * 处理QQ回调的Activity Result
     * @param data
     */
    void handleQQActivityResult(JSONObject data);

    /**
     * UserSDK forwards both register and unregister, so a listener registered through it can be
     * removed the same way.
     */
    void registerUserStatusListener(UserStatusListener userStatusListener);

    void unRegisterUserStatusListener(UserStatusListener userStatusListener);

    void releaseLoginResource();

    //三方登录
    void loginByThirdparty(ThirdpartyLoginListener<T> listener, String type, String openid, String accessToken,
                           String nickname, String iconUrl, String access);


    void loginByJiguang(ThirdpartyLoginListener<T> listener,String loginToken);


    //Shanyan
    void loginByShanyan(ThirdpartyLoginListener<T> listener,String loginToken,String operator);

    //邮箱登录
    void getEmailLoginCode(String email, EmailLoginCodeListener listener);
    /**
     * Reached from UserSDK.loginByCodeWithEmail.
     */
    void loginWithEmailCode(String account, String verify, EmailLoginListener<T> listener);

    //公共邮箱+手机
    void checkAccountInfoWithEmail(String account, String sourceType, EmailCheckListener listener);
    /**
     * Takes an areaCode even though the account is an email.
     */
    void loginByPasswordWithEmail(String account, String areaCode, String verify, EmailLoginListener<T> listener);
    void getVerifyCodeWithEmail(String account, EmailLoginCodeListener listener);
    void verifierEmailCodeWithEmal(String account, String verify, EmailVerifierListener listener);
    void setPasswordWithEmal(String account, String verify, EmailPwdListener listener);


    //公共邮箱+手机
    void checkAccountInfoWithPhone(String account, String areaCode, String sourceType, PhoneCheckListener listener);
    /**
     * The verify parameter receives the code argument of UserSDK.verifierPhoneCodeWithPhone.
     */
    void verifierPhoneCodeWithPhone(String account, String areaCode, String verify, PhoneVerifierListener listener);
    /**
     * code and verify receive UserSDK's verifyCode and verify arguments, in that order.
     */
    void loginByPasswordWithPhone(String account, String areaCode, String code, String verify, PhoneLoginListener<T> listener);
    void getVerifyCodeWithPhone(String account, String areaCode, PhoneLoginCodeListener listener);
    void setPasswordWithPhone(String account, String areaCode, String verify, PhonePwdListener listener);

}
