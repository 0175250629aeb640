/*
 * Wraps the WeChat open SDK for sign-in and account binding as a lazily created singleton. init
 * reads WX_APP_ID and WX_APP_SECRET from manifest metadata, creates the IWXAPI and routes SDK
 * logging into IKLog, and it must run before isWxInstalled or requestAuth, which use api.
 * requestAuth opens authorization in the WeChat app. The returned code then goes to loginByWXCode
 * or bindByWXCode, which call LoginNetManager and handle the response on the main thread in
 * loginUser or wechatBind. tClass, set through setClass, gives the user model type passed to the
 * login request, the risk parser and AccountInfoManager.
 */
package com.obronix.common.user.we_chat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellara.core.framework.IKFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.LoginContext;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.api.param.ThirdPartBindParam;
import com.obronix.common.user.flutter.FlutterUserDataUtils;
import com.obronix.common.user.manager.AccountInfoManager;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserStatusDispatcher;
import com.obronix.common.user.risk.ParserRiskErrorData;
import com.obronix.common.user.risk.RiskWhitewashCallback;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.user.util.Assert;
import com.obronix.common.user.util.Utils;
import com.obronix.common.user.we_chat.bean.WxUserInfo;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.mm.opensdk.utils.Log;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 微信账号模块。
 * <p>
 * 功能包括：
 * - 微信授权登录请求
 * - 微信账号绑定
 */
public class WXAccount<T extends NvwaUserModel> {
    private static final String TAG = "WXAccount";

    /**
     * getInstance returns this as a raw type, so the model type comes only from setClass.
     */
    private static WXAccount instance;
    /**
     * Null until init creates it and again after release.
     */
    private IWXAPI api;
    private WxUserInfo mWxUserInfo = null;
    private String appID;
    private String appSecret;
    /**
     * Must be set through setClass before any login, bind or isWechatBind call, because it selects
     * the AccountInfoManager instance and the response model.
     */
    private Class<T> tClass;

    /**
     * Double-checked locking creates the instance on the first call and synchronizes only while it
     * is still null.
     */
    public static WXAccount getInstance() {
        if (instance == null) {
            synchronized (WXAccount.class) {
                if (instance == null) {
                    instance = new WXAccount();
                }
            }
        }
        return instance;
    }

    public void setClass(Class<T> tClass) {
        this.tClass = tClass;
    }

    public void init(Context context) {
        IKLog.i(UserSDK.TAG, "WX init start");

        // Without the SDK, init returns here and leaves api and appID null.
        if (!Utils.hasBundledWechatSdk()) {
            IKLog.e(UserSDK.TAG, "未引入微信sdk, 如果不需要使用微信登录能力，请忽略");
            return;
        }

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                IKLog.e(UserSDK.TAG, "WX init metaData = null");
            }
            // Throws only while assertions are enabled (see Assert). In a non-debuggable build, a
            // null bundle passes this check.
            Assert.assertion(null != bundle, "请在参照接入文档在AndroidManifest.xml文件里配置微信WX_APP_ID");
            appID = bundle.getString("WX_APP_ID");
            if (TextUtils.isEmpty(appID)) {
                IKLog.e(UserSDK.TAG, "WX init appID = null");
            }
            appSecret = bundle.getString("WX_APP_SECRET");
            if (TextUtils.isEmpty(appSecret)) {
                IKLog.e(UserSDK.TAG, "WX init appSecret = null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A debuggable build aborts init. Otherwise the failure is only logged and init
            // continues with appID still unset.
            if (IKFramework.getInstance().isDebuggable()) {
                throw new ExceptionInInitializerError("can't find packageName!");
            } else {
                IKLog.e(UserSDK.TAG, "WX init PackageManager.NameNotFoundException");
            }
        }
        // Checked after both paths, so a missing package in a release build still reaches this
        // check with appID null.
        Assert.assertion(!TextUtils.isEmpty(appID), "请在参照接入文档在AndroidManifest.xml文件里配置微信WX_APP_ID");

        // Uses LoginContext's app context rather than the context argument; the false argument
        // turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(LoginContext.getAppContext(), appID, false);

        // Replaces the SDK's global log implementation for the whole process.
        delegateWeChatSdkLog();

        IKLog.i(UserSDK.TAG, "WX init end");
    }

    public String getWXAppID() {
        return appID;
    }

    public WxUserInfo getUserInfo() {
        return mWxUserInfo;
    }

    public boolean isWxInstalled() {
        // Fails fast when the SDK dependency is missing and assertions are enabled; api must
        // already have been created by init.
        Assert.assertion(Utils.hasBundledWechatSdk(), "未添加微信SDK依赖，无法使用微信相关能力，请按照接入文档完成相应的配置");

        return api.isWXAppInstalled();
    }

    /**
     * 发起微信授权请求
     *
     * @param listener 监听授权结果的回调
     */
    public void requestAuth(WechatLoginClientListener listener) {
        Assert.assertion(Utils.hasBundledWechatSdk(), "未添加微信SDK依赖，无法使用微信相关能力，请按照接入文档完成相应的配置");

        // When WeChat is not installed, this reports -10011 and skips app registration.
        if (!isWxInstalled()) {
            listener.onError(new NvwaError(-10011, "当前设备未安装微信客户端"));
            return;
        }
        // The app ID is registered again on every request.
        api.registerApp(appID);

        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope requests access to the user's profile. WeChat echoes the fixed
        // state string back unchanged in its response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // false means the request could not be handed to WeChat, reported as -10012. Success is
        // not reported here; the code arrives later through loginByWXCode or bindByWXCode.
        if (!api.sendReq(req)) {
            listener.onError(new NvwaError(-10012, "发送微信授权请求失败"));
        }
    }

    /**
     * 使用微信授权码登录
     *
     * @param bundle   微信授权的消息体
     * @param listener 登录回调
     */
    public void loginByWXCode(Bundle bundle, final WechatLoginListener<T> listener) {
        // A null bundle returns without notifying the listener.
        if (null == bundle) {
            return;
        }
        // This is the key under which the SDK's SendAuth response stores its authorization code in
        // a Bundle.
        String wxCode = bundle.getString("_wxapi_sendauth_resp_token");
        loginByWXCode(wxCode, listener);
    }

    public void loginByWXCode(String wxCode, final WechatLoginListener<T> listener) {
        IKLog.i(UserSDK.TAG, "[loginByWXCode] start");

        // beforeLogin is signalled before the request. The matching afterLogin fires only after
        // the profile fetch in loadProfileAfterLogin succeeds.
        UserStatusDispatcher.getInstance().beforeLogin();
        // Only the platform, appID, code and tClass carry values; the other arguments are empty
        // strings.
        LoginNetManager.trilateralLogin(LoginNetManager.PLATFORM_WECHAT, appID, "", wxCode, "", "", tClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    loginUser(ret, listener);
                }, throwable -> {
                    // Transport failures map to -10000 and never reach loginUser, so no tracking
                    // event is sent for them.
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    throwable.printStackTrace();
                    IKLog.i(UserSDK.TAG, "[loginByWXCode] throwable Msg:" + throwable.toString());
                });
    }

    /**
     * Binds with the appID read in init.
     */
    public void bindByWXCode(Bundle bundle, final WechatBindListener listener) {
        String wxCode = bundle.getString("_wxapi_sendauth_resp_token");
        bindByWXCode(wxCode, appID, listener);
    }

    /**
     * Takes an explicit appId, so a caller can bind with an ID other than the one from init.
     */
    public void bindByWXCode(String wxCode, final String appId, final WechatBindListener listener) {
        IKLog.i(UserSDK.TAG, "[bindByWXCode] start, appId = " + appId);

        ThirdPartBindParam bindParam = ThirdPartBindParam.newBuilder()
                .platform(LoginNetManager.PLATFORM_WECHAT)
                .appId(appId)
                .code(wxCode)
                .build();

        LoginNetManager.thirdBind(bindParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    wechatBind(ret, listener);
                }, throwable -> {
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    throwable.printStackTrace();
                    IKLog.e(UserSDK.TAG, "[bindByWXCode] throwable Msg:" + throwable.toString());
                });
    }

    /**
     * Handles one login response. It tags a tracking event with login_type "2" and the server
     * trace id, sends failures through the risk parser, and passes successes to
     * loadProfileAfterLogin.
     */
    public void loginUser(RxNetResponse<T> ret, final WechatLoginListener<T> listener) {
        UserSdkLoginTrackData trackData = new UserSdkLoginTrackData();
        trackData.login_type = "2";
        if (ret.getRspMeta() != null) {
            trackData.trace_id = ret.getRspMeta().traceId;
        }

        if (!ret.isSuccess()) {
            // 风控错误
            ParserRiskErrorData.getInstance().parserOldErrorData(ret, tClass, new RiskWhitewashCallback<T>() {
                @Override
                public void onSuccess(T model) {
                    loadProfileAfterLogin(model, ret.getOriginStr(), tClass, listener);
                    Trackers.getInstance().sendTrackData(trackData);
                    IKLog.i(UserSDK.TAG, "[loginByWXCode] success");
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    listener.onError(new NvwaError(errorCode, errMsg));
                    trackData.err_code = errorCode + "";
                    trackData.err_msg = errMsg;
                    Trackers.getInstance().sendTrackData(trackData);
                    IKLog.e(UserSDK.TAG, "[loginByWXCode] failed, errorCode = " + errorCode + ", errorMsg = " + errMsg);
                }
            });
            // This return skips the shared send at the end, so trackData is sent only once, from
            // the risk callback.
            return;
        }

        T data = ret.getData();
        // A successful response with null data reports -10001 and records it in trackData before
        // the single send below.
        if (data != null) {
            loadProfileAfterLogin(data, ret.getOriginStr(), tClass, listener);
            IKLog.i(UserSDK.TAG, "[loginByWXCode] success");
        } else {
            listener.onError(new NvwaError(-10001, "服务数据异常"));
            IKLog.e(UserSDK.TAG, "[loginByWXCode] netError, errorCode = -10001, errorMessage = 服务数据异常");
            trackData.err_code = "-10001";
            trackData.err_msg = "服务数据异常";
        }
        // Sent for every successful response, with err fields set only for null data. It goes out
        // before the profile fetch completes.
        Trackers.getInstance().sendTrackData(trackData);
    }

    /**
     * Passes the raw response to the Flutter helper, stores the model through onLogin, then
     * fetches the full login result by uid. The listener hears nothing until that fetch ends, and
     * a fetch error clears the stored user data.
     */
    private void loadProfileAfterLogin(T data, String originStr, final Class<T> tClass, final WechatLoginListener listener) {
        FlutterUserDataUtils.mayHandleOriginData(data, originStr);
        AccountInfoManager.getInstance(tClass).onLogin(data);
        AccountInfoManager.getInstance(tClass).fetchLoginResult(data.uid, new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T data) {
                listener.onNewData(data);
                UserStatusDispatcher.getInstance().afterLogin();
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(new NvwaError(error.errorCode, error.errorMessage));
                AccountInfoManager.getInstance(tClass).clearUserDataAndAtom();
            }
        });
    }

    /**
     * With code 0 and data present, this merges the returned bindInfo into the cached login model,
     * updates the Flutter side and the local store, then calls onSuccess. Code 0 without data
     * reports -10001; any other code reports the server's code and message.
     */
    public void wechatBind(RxNetResponse<PhoneBindInfoModel> ret, WechatBindListener listener) {
        if (ret.getCode() == 0) {
            PhoneBindInfoModel infoModel = ret.getData();
            if (infoModel != null) {
                // A user must be logged in, so that getLoginResult returns a model to update.
                T model = AccountInfoManager.getInstance(tClass).getLoginResult();
                model.bindInfo = infoModel.bindInfo;
                FlutterUserDataUtils.myUpdateBindInfo(model, infoModel.bindInfo);
                AccountInfoManager.getInstance(tClass).setLoginResultLocal(model);
                listener.onSuccess();
                IKLog.i(UserSDK.TAG, "[bindByWXCode] success");
            } else {
                listener.onError(new NvwaError(-10001, "服务数据异常"));
                IKLog.e(UserSDK.TAG, "[bindByWXCode] failed, errorCode = -10001, errorMessage = 服务数据异常");
            }
        } else {
            listener.onError(new NvwaError(ret.getCode(), ret.getErrorMessage()));
            IKLog.e(UserSDK.TAG, "[bindByWXCode] failed, errorCode = " + ret.getCode() + ", errorMessage = " + ret.getErrorMessage());
        }
    }

    /**
     * Scans the cached model's bindInfo for an entry whose plat equals PLATFORM_WECHAT. A null
     * entry counts as an empty plat, and a missing model or list yields false.
     */
    public boolean isWechatBind() {
        IKLog.i(UserSDK.TAG, "[方法名称]:isWechatBind");
        NvwaUserModel model = AccountInfoManager.getInstance(tClass).getLoginResult();
        if (model != null && model.bindInfo != null) {
            for (BindInfo info : model.bindInfo) {
                String plat = info != null ? info.plat : "";
                if (TextUtils.equals(plat, LoginNetManager.PLATFORM_WECHAT)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After release, init must run again before isWxInstalled or requestAuth.
     */
    public void release() {
        if (api != null) {
            api.detach();
            api = null;
        }
    }

    /**
     * Verbose SDK logs go straight to android.util.Log; the other levels go through IKLog.
     */
    private void delegateWeChatSdkLog() {
        Log.setLogImpl(new ILog() {
            @Override
            public void v(String tag, String msg) {
                android.util.Log.v(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                IKLog.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                IKLog.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                IKLog.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                IKLog.e(tag, msg);
            }
        });
    }
}
