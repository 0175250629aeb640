/*
 * Builds and sends the account network requests: phone, email, password, visitor, token and
 * third-party logins, phone binding and rebinding, session and logoff checks, and profile reads
 * and updates. Each public static method fills one of the private parameter classes further down,
 * whose @Request urlKey names the endpoint, and passes it to RxNvwaHttp.post or get, which returns
 * an Observable of RxNetResponse parsed into the given response class. logout alone uses the
 * callback-based NvwaHttp.postAsync instead. The phone and email code-sending methods attach a
 * SliderCheckInfo only when both slider values are present, and many code and login requests carry
 * the fixed VCODE. The third-party login, bind and unbind methods share one static timestamp that
 * refuses repeat calls inside a short window, and profile updates pass through filterForbidParam,
 * which strips the age and uid keys before posting.
 */
package com.obronix.common.user.manager;

import android.text.TextUtils;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.AccountCheckRespondModel;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.LoginOutListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.api.param.ThirdPartBindParam;
import com.obronix.common.user.api.param.ThirdPartLoginParam;
import com.obronix.common.user.email.EmailCodeRespondModel;
import com.obronix.common.user.email.EmailTokenRespondModel;
import com.obronix.common.user.entities.RiskCheckInfo;
import com.obronix.common.user.entities.SliderCheckInfo;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;
import com.obronix.nvwahttp.NvwaHttp;
import com.obronix.nvwahttp.base.RspMeta;
import com.obronix.nvwahttp.base.callback.HttpCallback;
import com.obronix.nvwahttp.base.request.JsonStrRequestEntity;
import com.obronix.nvwahttp.base.request.Request;
import com.obronix.nvwahttp.rx.RxNvwaHttp;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class LoginNetManager{
     /**
      * Platform keys that callers can pass as the plat or platform value to trilateralLogin,
      * thirdBind or thirdUnbind, which forward the string unchanged in the plat field.
      */
     public static final String PLATFORM_WECHAT = "weixin";

    public static final String PLATFORM_QQ = "qq";

    // 第三方-新浪微博
    public static final String PLATFORM_SINA_WEIBO = "weibo";

    // 第三方-facebook
    public static final String PLATFORM_SINA_Facebook = "facebook";

    // 第三方-google
    public static final String PLATFORM_SINA_Google = "google";

    public static final String PLATFORM_TIKTOK = "tiktok";

    public static final String PLATFORM_SINA_ShanYan = "shanyan";

    public static final String PLATFORM_SINA_JiGuang = "jiguang";

    /**
     * Time in milliseconds of the last accepted third-party login, bind or unbind call, shared by
     * all four of those methods. The value -1 means no call has been accepted yet, so the first
     * call always passes the window check.
     */
    private static long lastTrilateralLoginTime = -1;

    /**
     * Fixed value copied into the vcode field of the code, login and account-check requests that
     * declare one.
     */
    public static final String VCODE = "vcd02";

    /**
     * Requests a phone verification code from the PHONE_SEND_CODE endpoint and returns the
     * response parsed as PhoneCodeRespondModel; nothing is sent until the Observable is
     * subscribed.
     */
    public static Observable<RxNetResponse<PhoneCodeRespondModel>> getPhoneLoginCode(String phone, String area_code, String black_box, String validate_token, String request_token) {
        PhoneLoginCodeParam phoneCodeParam = new PhoneLoginCodeParam();
        // Slider data is attached only when both black_box and validate_token are non-empty
        // (TextUtils.isEmpty treats null as empty); if either is missing, slider_check_info stays
        // null.
        if (!TextUtils.isEmpty(black_box) && !TextUtils.isEmpty(validate_token)) {
            SliderCheckInfo sliderInfo = new SliderCheckInfo();
            sliderInfo.black_box = black_box;
            sliderInfo.validate_token = validate_token;
            phoneCodeParam.slider_check_info = sliderInfo;
        }
        phoneCodeParam.vcode = VCODE;
        phoneCodeParam.phone = phone;
        phoneCodeParam.area_code = area_code;
        phoneCodeParam.request_token = request_token;
        return RxNvwaHttp.post(phoneCodeParam, PhoneCodeRespondModel.class);
    }

    /**
     * Same request shape as getPhoneLoginCode, but the parameter class targets the BIND_SEND_CODE
     * endpoint, so the code is sent for binding a phone rather than logging in.
     */
    public static Observable<RxNetResponse<PhoneCodeRespondModel>> getPhoneBindCode(String phone, String area_code, String black_box, String validate_token, String request_token) {
        PhoneBindCodeParam phoneCodeParam = new PhoneBindCodeParam();
        if (!TextUtils.isEmpty(black_box) && !TextUtils.isEmpty(validate_token)) {
            SliderCheckInfo sliderInfo = new SliderCheckInfo();
            sliderInfo.black_box = black_box;
            sliderInfo.validate_token = validate_token;
            phoneCodeParam.slider_check_info = sliderInfo;
        }
        phoneCodeParam.vcode = VCODE;
        phoneCodeParam.phone = phone;
        phoneCodeParam.area_code = area_code;
        phoneCodeParam.request_token = request_token;
        return RxNvwaHttp.post(phoneCodeParam, PhoneCodeRespondModel.class);
    }

    /**
     * Submits the phone, code and request_id to ACCOUNT_PHONE_LOGIN and parses the user into
     * clazz. No area code is sent here, unlike the code request, and request_id is passed through
     * exactly as given.
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> phoneLogin(String phone, String code, String request_id, String request_token, Class<T> clazz) {
        PhoneLoginParam phoneLoginParam = new PhoneLoginParam();
        phoneLoginParam.phone = phone;
        phoneLoginParam.code = code;
        phoneLoginParam.request_id = request_id;
        phoneLoginParam.request_token = request_token;
        phoneLoginParam.vcode = VCODE;
        return RxNvwaHttp.post(phoneLoginParam, clazz);
    }


    /**
     * Guest login. The int sex argument is sent in the field named visitor, and app_type is always
     * set to "android".
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> visitorLogin(int sex, Class<T> clazz) {
        VisitorLoginParam loginParam = new VisitorLoginParam();
        loginParam.visitor = sex;
        loginParam.app_type = "android";
        return RxNvwaHttp.post(loginParam, clazz);
    }

    /**
     * Sends a GET with an empty parameter object, so the request carries no fields of its own and
     * only the endpoint key selects what is queried.
     */
    public static Observable<RxNetResponse<PhoneBindInfoModel>> bindInfoCheck() {
        PhoneBindInfoParam phoneBindInfoParam = new PhoneBindInfoParam();
        return RxNvwaHttp.get(phoneBindInfoParam, PhoneBindInfoModel.class);
    }

    /**
     * Confirms a phone binding for the given uid with the received code and request_id, posting to
     * BIND_CHECK_CODE and returning the bind state as PhoneBindInfoModel.
     */
    public static Observable<RxNetResponse<PhoneBindInfoModel>> phoneBind(String phone, String code, String request_id, long uid) {
        PhoneBindParam phoneBindParam = new PhoneBindParam();
        phoneBindParam.phone = phone;
        phoneBindParam.code = code;
        phoneBindParam.request_id = request_id;
        phoneBindParam.uid = uid;
        phoneBindParam.app_type = "android";
        return RxNvwaHttp.post(phoneBindParam, PhoneBindInfoModel.class);
    }

    /**
     * Sends a code to the currently bound phone for a rebind (REBIND_SEND_CUR_CODE). The argument
     * order here is area_code then phone, the reverse of getPhoneLoginCode, so callers must not
     * swap them.
     */
    public static Observable<RxNetResponse<PhoneCodeRespondModel>> getOldPhoneReBindCode(String area_code, String phone, long uid, String black_box, String validate_token, String request_token) {
        OldPhoneReBindParam reBindParam = new OldPhoneReBindParam();
        if (!TextUtils.isEmpty(black_box) && !TextUtils.isEmpty(validate_token)) {
            SliderCheckInfo sliderInfo = new SliderCheckInfo();
            sliderInfo.black_box = black_box;
            sliderInfo.validate_token = validate_token;
            reBindParam.slider_check_info = sliderInfo;
        }
        reBindParam.vcode = VCODE;
        reBindParam.area_code = area_code;
        reBindParam.phone = phone;
        reBindParam.uid = uid;
        reBindParam.request_token = request_token;
        return RxNvwaHttp.post(reBindParam, PhoneCodeRespondModel.class);
    }

    /**
     * Checks the code sent to the currently bound phone (REBIND_CHECK_CUR_CODE) and returns
     * OldPhoneRebindRespondModel rather than bind info.
     */
    public static Observable<RxNetResponse<OldPhoneRebindRespondModel>> phoneReBindOldCheck(long uid, String code, String request_id, String phone) {
        PhoneReBindOldCheckParam reBindParam = new PhoneReBindOldCheckParam();
        reBindParam.code = code;
        reBindParam.uid = uid;
        reBindParam.request_id = request_id;
        reBindParam.phone = phone;
        return RxNvwaHttp.post(reBindParam, OldPhoneRebindRespondModel.class);
    }

    /**
     * Sends a code to the new phone during a rebind (REBIND_SEND_NEW_CODE). Besides the usual
     * code-request fields it forwards force and seqId as given, with seqId renamed to seq_id in
     * the request.
     */
    public static Observable<RxNetResponse<PhoneCodeRespondModel>> getNewPhoneReBindCode(String area_code, String phone, long uid, int force, String seqId, String black_box, String validate_token, String request_token) {
        NewPhoneLoginCodeParam reBindParam = new NewPhoneLoginCodeParam();
        if (!TextUtils.isEmpty(black_box) && !TextUtils.isEmpty(validate_token)) {
            SliderCheckInfo sliderInfo = new SliderCheckInfo();
            sliderInfo.black_box = black_box;
            sliderInfo.validate_token = validate_token;
            reBindParam.slider_check_info = sliderInfo;
        }
        reBindParam.vcode = VCODE;
        reBindParam.phone = phone;
        reBindParam.uid = uid;
        reBindParam.area_code = area_code;
        reBindParam.force = force;
        reBindParam.seq_id = seqId;
        reBindParam.request_token = request_token;
        return RxNvwaHttp.post(reBindParam, PhoneCodeRespondModel.class);
    }

    /**
     * Checks the code sent to the new phone (REBIND_CHECK_NEW_CODE) and returns the resulting bind
     * info; app_type is always "android".
     */
    public static Observable<RxNetResponse<PhoneBindInfoModel>> phoneReBindNewCheck(long uid, String code, String request_id, String phone) {
        PhoneReBindNewCheckParam reBindParam = new PhoneReBindNewCheckParam();
        reBindParam.code = code;
        reBindParam.uid = uid;
        reBindParam.request_id = request_id;
        reBindParam.phone = phone;
        reBindParam.app_type = "android";
        return RxNvwaHttp.post(reBindParam, PhoneBindInfoModel.class);
    }

    /**
     * Account logoff is sent as a GET with only app_type set; the response body is parsed as a
     * plain Object, so callers read the outcome from the RxNetResponse itself.
     */
    public static Observable<RxNetResponse<Object>> logoff() {
        LogoffParam logoffParam = new LogoffParam();
        logoffParam.app_type = "android";
        return RxNvwaHttp.get(logoffParam, Object.class);
    }

    /**
     * Asks the ACCOUNT_SESSION_CHECK endpoint about the current session with a field-less GET.
     */
    public static Observable<RxNetResponse<SessionCheckRespondModel>> sessionCheck() {
        CheckSessionRespondParam checkSessionRespondParam = new CheckSessionRespondParam();
        return RxNvwaHttp.get(checkSessionRespondParam, SessionCheckRespondModel.class);
    }

    /**
     * Third-party login from loose arguments, posted to ACCOUNT_THIRDPART_LOGIN with app_type
     * fixed to "android".
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> trilateralLogin(String plat, String app_id, String openid, String code, String access_token, String idtoken, Class<T> clazz) {
        // Rejects a call that arrives less than 500 ms after the last accepted one: with the last
        // at 1000 and now at 1300, 300 < 500, so a response with code -10000 is emitted through
        // Observable.just and no request is made. A refused call does not move the timestamp, so
        // the window counts from the last accepted call.
        if (lastTrilateralLoginTime != -1 && (System.currentTimeMillis() - lastTrilateralLoginTime < 500)) {
            RxNetResponse<T> refused = new RxNetResponse<>();
            refused.setCode(-10000);
            refused.setErrorMsg("段时间内收到多次请求");
            return Observable.just(refused);
        }
        // The timestamp is recorded before the request is built, so the window starts when the
        // call is accepted, not when the server answers, and a failed request still blocks the
        // next call for 500 ms.
        lastTrilateralLoginTime = System.currentTimeMillis();
        TrilateralLoginParam param = new TrilateralLoginParam();
        param.plat = plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_token;
        param.app_type = "android";
        param.idtoken = idtoken;
        return RxNvwaHttp.post(param, clazz);
    }

    /**
     * Overload that copies every field from a ThirdPartLoginParam, including nickname, portrait
     * and external id, which the other overload never sets. It applies the same 500 ms window and
     * shares its timestamp.
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> trilateralLogin(ThirdPartLoginParam loginParam, Class<T> clazz) {
        if (lastTrilateralLoginTime != -1 && (System.currentTimeMillis() - lastTrilateralLoginTime < 500)) {
            RxNetResponse<T> refused = new RxNetResponse<>();
            refused.setCode(-10000);
            refused.setErrorMsg("段时间内收到多次请求");
            return Observable.just(refused);
        }
        lastTrilateralLoginTime = System.currentTimeMillis();
        TrilateralLoginParam param = new TrilateralLoginParam();
        param.access_token = loginParam.accessToken;
        // Unlike the other overload, app_type is taken from the caller's object instead of being
        // fixed to "android".
        param.app_type = loginParam.appType;
        param.app_id = loginParam.appId;
        param.idtoken = loginParam.idToken;
        param.code = loginParam.code; // 渠道返回的code
        param.openid = loginParam.openId;
        param.external_id = loginParam.externalId;
        param.nick_name = loginParam.nickName; // 用户昵称
        param.portrait = loginParam.portrait; // 头像
        param.plat = loginParam.platform;
        return RxNvwaHttp.post(param, clazz);
    }

    /**
     * Binds a third-party account to the current user via ACCOUNT_THIRD_BIND. It uses the same
     * shared timestamp and 500 ms window, so a bind right after a third-party login can be refused
     * with code -10000.
     */
    public static Observable<RxNetResponse<PhoneBindInfoModel>> thirdBind(ThirdPartBindParam bindParam) {
        if (lastTrilateralLoginTime != -1 && (System.currentTimeMillis() - lastTrilateralLoginTime < 500)) {
            RxNetResponse<PhoneBindInfoModel> refused = new RxNetResponse<>();
            refused.setCode(-10000);
            refused.setErrorMsg("段时间内收到多次请求");
            return Observable.just(refused);
        }
        lastTrilateralLoginTime = System.currentTimeMillis();
        TrilateralBindParam trilateralBindParam = new TrilateralBindParam();
        trilateralBindParam.plat = bindParam.platform;
        trilateralBindParam.app_id = bindParam.appId;
        trilateralBindParam.openid = bindParam.openId;
        trilateralBindParam.code = bindParam.code;
        trilateralBindParam.access_token = bindParam.accessToken;
        trilateralBindParam.external_id = bindParam.externalId;
        trilateralBindParam.app_type = "android";
        return RxNvwaHttp.post(trilateralBindParam, PhoneBindInfoModel.class);
    }

    /**
     * Unbinds a third-party platform. Its window is 1000 ms instead of 500 ms: a call 700 ms after
     * the last accepted login, bind or unbind is refused here, although the same gap would pass
     * the other three methods.
     */
    public static Observable<RxNetResponse<Object>> thirdUnbind(ThirdPartBindParam bindParam) {
        if (lastTrilateralLoginTime != -1 && (System.currentTimeMillis() - lastTrilateralLoginTime < 1000)) {
            RxNetResponse<Object> refused = new RxNetResponse<>();
            refused.setCode(-10000);
            refused.setErrorMsg("段时间内收到多次请求");
            return Observable.just(refused);
        }
        lastTrilateralLoginTime = System.currentTimeMillis();
        TrilateralUnbindParam trilateralUnbindParam = new TrilateralUnbindParam();
        // Only the platform is sent; all other fields of bindParam are ignored.
        trilateralUnbindParam.plat = bindParam.platform;
        return RxNvwaHttp.post(trilateralUnbindParam, Object.class);
    }

    /**
     * Serializes the profile with toJson and hands the string to the String overload, so the same
     * age and uid filtering applies; the profile must be non-null since it is dereferenced.
     */
    public static Observable<RxNetResponse<Object>> updateUserProfile(NvwaUserProfile userProfile) {
        return updateUserProfile(userProfile.toJson());
    }

    /**
     * Posts the whole profile JSON to USER_PROFILE_UPDATE as a raw JSON body and parses the
     * response as a plain Object.
     */
    public static Observable<RxNetResponse<Object>> updateUserProfile(String body) {
        // 能预防掉age和uid字段
        JSONObject json = filterForbidParam(body);
        // When the body cannot be parsed as a JSON object, filterForbidParam returns null and an
        // empty object "{}" is posted instead of the original text.
        body = json == null ? "{}" : json.toString();
        return RxNvwaHttp.post(new PostModelParam(body), Object.class);
    }

    /**
     * Same filtering as updateUserProfile, but posts to USER_PROFILE_UPDATE_V2 and parses the
     * response into the caller's user model class.
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> updatePartialProfile(String body, Class<T> clazz) {
        JSONObject json = filterForbidParam(body);
        body = json == null ? "{}" : json.toString();
        return RxNvwaHttp.post(new UpdatePartialProfileParams(body), clazz);
    }

    /**
     * Parses body and removes the age and uid keys if present, returning the rest. For example
     * {"name":"a","uid":5} yields {"name":"a"}. If parsing throws JSONException, the stack trace
     * is printed and null is returned, and callers treat null as "{}".
     */
    private static JSONObject filterForbidParam(String body) {
        JSONObject json = null;
        try {
            // The JSONObject constructor throws JSONException when the text is not a single JSON
            // object, such as "abc" or an array, which leaves json null.
            json = new JSONObject(body);
            if (json.has("age")) {
                json.remove("age");
            }
            if (json.has("uid")) {
                json.remove("uid");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return json;
    }

    /**
     * Fetches a user profile by GET to USER_PROFILE_GET. Only requestUid is sent, in the id field;
     * localID is not read by this method.
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> getUserModel(long localID, long requestUid, Class<T> clazz) {
        GetModelParam param = new GetModelParam();
        param.id = requestUid;
        return RxNvwaHttp.get(param, clazz);
    }

    /**
     * Logs out through the callback API rather than an Observable; the request starts immediately
     * and the listener must be non-null because both callbacks call it.
     */
    public static void logout(final LoginOutListener listener) {
        LogoutParams logoutParams = new LogoutParams();
        // Success forwards only rspMeta, dropping the parsed data; failure passes code, msg and
        // rspMeta through unchanged.
        NvwaHttp.postAsync(logoutParams, new HttpCallback<Object>() {
            @Override
            public void onSuccess(Object data, RspMeta rspMeta) {
                listener.onSuccess(rspMeta);
            }

            @Override
            public void onFailed(int code, String msg, RspMeta rspMeta) {
                listener.onFailed(code, msg, rspMeta);
            }
        });
    }


    /**
     * Phone login that sends only the given login token, in the login_token field, and parses the
     * user into clazz.
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> jiguangLogin(String loginToken, Class<T> clazz) {
        JiguangLoginParam param = new JiguangLoginParam();
        param.login_token = loginToken;
        return RxNvwaHttp.post(param, clazz);
    }


    /**
     * One-click phone login that sends the app id and access token to
     * ACCOUNT_PHONE_ONE_CLICK_LOGIN and parses the user into clazz.
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> shanyanLogin(String appId, String accessToken, Class<T> clazz) {
        ShanyanLoginParam param = new ShanyanLoginParam();
        param.app_id = appId;
        param.access_token = accessToken;
        return RxNvwaHttp.post(param, clazz);
    }

    /**
     * Requests an email verification code from EMAIL_SEND_CODE with the same slider rule as the
     * phone variants. The response is parsed as PhoneCodeRespondModel, the same class the phone
     * code requests use.
     */
    public static Observable<RxNetResponse<PhoneCodeRespondModel>> getEmailLoginCode(String email, String black_box, String validate_token, String request_token) {
        EmailLoginCodeParam emailLoginCodeParam = new EmailLoginCodeParam();
        if (!TextUtils.isEmpty(black_box) && !TextUtils.isEmpty(validate_token)) {
            SliderCheckInfo sliderInfo = new SliderCheckInfo();
            sliderInfo.black_box = black_box;
            sliderInfo.validate_token = validate_token;
            emailLoginCodeParam.slider_check_info = sliderInfo;
        }
        emailLoginCodeParam.vcode = VCODE;
        emailLoginCodeParam.email = email;
        emailLoginCodeParam.request_token = request_token;
        return RxNvwaHttp.post(emailLoginCodeParam, PhoneCodeRespondModel.class);
    }

    /**
     * Completes email login with the received code and request_id at ACCOUNT_EMAIL_LOGIN, adding
     * VCODE and the request token.
     */
    public static <T extends NvwaUserModel> Observable<RxNetResponse<T>> loginWithEmailCode(String email, String code, String request_id, String request_token, Class<T> clazz) {
        EmailLoginParam param = new EmailLoginParam();
        param.email = email;
        param.code = code;
        param.request_id = request_id;
        param.vcode = VCODE;
        param.request_token = request_token;
        return RxNvwaHttp.post(param, clazz);
    }

    /**
     * Queries the state of an account at ACCOUNT_STATUS_CHECK. type and target_type are forwarded
     * as given, and risk data travels as a RiskCheckInfo instead of slider fields.
     */
    public static Observable<RxNetResponse<AccountCheckRespondModel>> checkAccountInfo(String type, String account, String area_code, String target_type, RiskCheckInfo check_info) {
        AccountCheckParam accountCheckParam = new AccountCheckParam();
        accountCheckParam.type = type;
        accountCheckParam.account = account;
        accountCheckParam.area_code = area_code;
        accountCheckParam.target_type = target_type;
        accountCheckParam.vcode = VCODE;
        accountCheckParam.check_info = check_info;
        return RxNvwaHttp.post(accountCheckParam, AccountCheckRespondModel.class);
    }

    /**
     * Password login at ACCOUNT_PASSWORD_LOGIN. The bound on T also requires the model to be
     * parameterized by a NvwaUserProfile subtype.
     */
    public static <T extends NvwaUserModel<? extends NvwaUserProfile>> Observable<RxNetResponse<T>> loginByPassword(String type, String account, String password, String area_code, RiskCheckInfo check_info, Class<T> clazz) {
        LoginByPasswordParam passwordParam = new LoginByPasswordParam();
        passwordParam.type = type;
        passwordParam.account = account;
        passwordParam.password = password;
        passwordParam.check_info = check_info;
        passwordParam.area_code = area_code;
        passwordParam.vcode = VCODE;
        return RxNvwaHttp.post(passwordParam, clazz);
    }

    /**
     * Sends a verification code for setting a password (ACCOUNT_PASSWORD_SET_SEND_CODE), parsed as
     * EmailCodeRespondModel.
     */
    public static Observable<RxNetResponse<EmailCodeRespondModel>> getVerifyCodeWithPassword(String type, String account, String area_code, RiskCheckInfo check_info) {
        VerifyCodeParam codeParam = new VerifyCodeParam();
        codeParam.type = type;
        codeParam.account = account;
        codeParam.area_code = area_code;
        codeParam.check_info = check_info;
        codeParam.vcode = VCODE;
        return RxNvwaHttp.post(codeParam, EmailCodeRespondModel.class);
    }

    /**
     * Checks that code at ACCOUNT_PASSWORD_SET_CHECK_CODE and returns an EmailTokenRespondModel.
     */
    public static Observable<RxNetResponse<EmailTokenRespondModel>> checkCode(String type, String account, String code, String request_id) {
        CheckCodeParam accountPasswordSetCheckCodeParam = new CheckCodeParam();
        accountPasswordSetCheckCodeParam.type = type;
        accountPasswordSetCheckCodeParam.account = account;
        accountPasswordSetCheckCodeParam.code = code;
        accountPasswordSetCheckCodeParam.request_id = request_id;
        return RxNvwaHttp.post(accountPasswordSetCheckCodeParam, EmailTokenRespondModel.class);
    }

    /**
     * Sets the password at ACCOUNT_PASSWORD_SET using the token passed in, together with the same
     * type and account values.
     */
    public static Observable<RxNetResponse<Object>> setAccountPassword(String type, String account, String token, String password) {
        SetPasswordParam accountPasswordSetParam = new SetPasswordParam();
        accountPasswordSetParam.type = type;
        accountPasswordSetParam.account = account;
        accountPasswordSetParam.token = token;
        accountPasswordSetParam.password = password;
        return RxNvwaHttp.post(accountPasswordSetParam, Object.class);
    }


    /**
     * Parameter classes: the urlKey picks the endpoint that RxNvwaHttp sends the object to, and
     * the public field names are the request keys, so renaming a field changes what the server
     * receives.
     */
    @Request(urlKey = "ACCOUNT_PASSWORD_SET")
    private static class SetPasswordParam {
        public String type;
        public String account;
        public String token;
        public String password;
    }


    @Request(urlKey = "ACCOUNT_PASSWORD_SET_CHECK_CODE")
    private static class CheckCodeParam {
        public String type;
        public String account;
        public String code;
        public String request_id;
    }


    /**
     * Unlike the phone code requests, risk data here is a RiskCheckInfo object in check_info
     * rather than a SliderCheckInfo.
     */
    @Request(urlKey = "ACCOUNT_PASSWORD_SET_SEND_CODE")
    private static class VerifyCodeParam {
        public String type;
        public String account;
        public String area_code;
        public RiskCheckInfo check_info;
        public String vcode;
    }


    @Request(urlKey = "ACCOUNT_PASSWORD_LOGIN")
    private static class LoginByPasswordParam {
        public String type;
        public String account;
        public String password;
        public String area_code;
        public RiskCheckInfo check_info;
        public String vcode;
    }


    @Request(urlKey = "ACCOUNT_STATUS_CHECK")
    private static class AccountCheckParam {
        public String type;
        public String account;
        public String area_code;
        public String target_type;
        public String vcode;
        public RiskCheckInfo check_info;
    }

    @Request(urlKey = "ACCOUNT_EMAIL_LOGIN")
    private static class EmailLoginParam {
        public String email;
        public String code;
        public String request_id;
        public String vcode;
        public String request_token;
    }


    /**
     * getEmailLoginCode never assigns area_code, so it keeps its default of null.
     */
    @Request(urlKey = "EMAIL_SEND_CODE")
    private static class EmailLoginCodeParam {
        public String email;
        public String vcode;
        public String area_code;
        public String request_token;
        public SliderCheckInfo slider_check_info;
    }


    @Request(urlKey = "ACCOUNT_PHONE_ONE_CLICK_LOGIN")
    private static class ShanyanLoginParam {
        public String app_id;
        public String access_token;
    }


    @Request(urlKey = "ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN")
    private static class JiguangLoginParam {
        public String login_token;
    }


    /**
     * Has no fields; the logout request carries nothing beyond what the HTTP layer adds.
     */
    @Request(urlKey = "USERCETER_SESSION_LOGOUT")
    private static class LogoutParams {

    }

    /**
     * Extends JsonStrRequestEntity so the prebuilt JSON string is passed in as-is instead of being
     * built from fields.
     */
    @Request(urlKey = "USER_PROFILE_UPDATE_V2")
    private static class UpdatePartialProfileParams extends JsonStrRequestEntity {

        public UpdatePartialProfileParams(String requestStr) {
            super(requestStr);
        }
    }

    /**
     * The field name id is what carries the requestUid argument of getUserModel.
     */
    @Request(urlKey = "USER_PROFILE_GET")
    private static class GetModelParam {
        public long id;
    }

    /**
     * Same raw JSON body approach as UpdatePartialProfileParams, but for the USER_PROFILE_UPDATE
     * endpoint.
     */
    @Request(urlKey = "USER_PROFILE_UPDATE")
    private static class PostModelParam extends JsonStrRequestEntity {


        public PostModelParam(String requestStr) {
            super(requestStr);
        }
    }

    @Request(urlKey = "ACCOUNT_UNBIND")
    private static class TrilateralUnbindParam{
        public String plat;
    }


    @Request(urlKey = "ACCOUNT_THIRD_BIND")
    private static class TrilateralBindParam {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String external_id;
        public String app_type;
    }

    /**
     * Fields nick_name, portrait and external_id are filled only by the ThirdPartLoginParam
     * overload of trilateralLogin.
     */
    @Request(urlKey = "ACCOUNT_THIRDPART_LOGIN")
    private static class TrilateralLoginParam {
        public String plat;
        public String openid;
        public String code;
        public String access_token;
        public String idtoken;
        public String app_type;
        public String portrait;
        public String nick_name;
        public String external_id;
        public String app_id;
    }

    /**
     * Has no fields; the session check is identified only by its endpoint key.
     */
    @Request(urlKey = "ACCOUNT_SESSION_CHECK")
    private static class CheckSessionRespondParam {

    }

    @Request(urlKey = "ACCOUNT_LOGOFF")
    private static class LogoffParam {
        public String app_type;
    }

    @Request(urlKey = "REBIND_CHECK_NEW_CODE")
    private static class PhoneReBindNewCheckParam {
        public String code;
        public String phone;
        public long uid;
        public String request_id;
        public String app_type;
    }


    /**
     * Parameters for the new-phone code request; force and seq_id exist only on this class.
     */
    @Request(urlKey = "REBIND_SEND_NEW_CODE")
    private static class NewPhoneLoginCodeParam {
        public String area_code;
        public String phone;
        public long uid;
        public int force;
        public String request_token;
        public String vcode;
        public SliderCheckInfo slider_check_info;
        public String seq_id;

    }

    @Request(urlKey = "REBIND_CHECK_CUR_CODE")
    private static class PhoneReBindOldCheckParam {
        public String phone;
        public long uid;
        public String code;
        public String request_id;
    }

    /**
     * Parameters for the current-phone code request; unlike the new-phone version it has no force
     * or seq_id.
     */
    @Request(urlKey = "REBIND_SEND_CUR_CODE")
    private static class OldPhoneReBindParam {
        public String area_code;
        public String phone;
        public long uid;
        public String request_token;
        public String vcode;
        public SliderCheckInfo slider_check_info;
    }


    @Request(urlKey = "BIND_CHECK_CODE")
    private static class PhoneBindParam {
        public String phone;
        public String code;
        public String request_id;
        public long uid;
        public String app_type;
    }

    /**
     * Has no fields; bindInfoCheck sends a GET to this endpoint with an empty object.
     */
    @Request(urlKey = "ACCOUNT_BIND_QUERY")
    private static class PhoneBindInfoParam {
    }


    /**
     * The visitor field holds the int passed as sex to visitorLogin.
     */
    @Request(urlKey = "USER_VISITOR_LOGIN")
    private static class VisitorLoginParam {
        public int visitor;
        public String app_type;
    }


    /**
     * Has no area_code field, so the phone login request cannot carry one.
     */
    @Request(urlKey = "ACCOUNT_PHONE_LOGIN")
    private static class PhoneLoginParam {
        public String phone;
        public String code;
        public String request_id;
        public String request_token;
        public String vcode;
    }

    /**
     * Same fields as PhoneLoginCodeParam; only the urlKey differs, which is what separates bind
     * codes from login codes.
     */
    @Request(urlKey = "BIND_SEND_CODE")
    private static class PhoneBindCodeParam {
        public String phone;
        public String area_code;
        public String request_token;
        public String vcode;
        public SliderCheckInfo slider_check_info;
    }

    @Request(urlKey = "PHONE_SEND_CODE")
    private static class PhoneLoginCodeParam {
        public String phone;
        public String area_code;
        public String request_token;
        public String vcode;
        public SliderCheckInfo slider_check_info;
    }

}
