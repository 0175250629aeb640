/*
 * Every public entry point reads the current push config from PushFacade, builds a request body
 * with body() and hands it with the chosen URL to post(), which fires an asynchronous POST and
 * only logs how it ended. The user variants post to the register URL and the device variants to
 * the device-register URL with uid 0. No state is kept between calls.
 */
package com.wellara.luban.comm.push.register;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.log.PushLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds this device's push identity (push type and token) at the push service: to the logged-in user at the
 * register URL, or to the device alone at the device-register URL; an unregister removes the binding again. The body
 * is the atom with uid, push_type, token and action ("register" or "unregister").
 */
public class RegisterHelper {

    private static final String TAG = "RegisterHelper";

    private RegisterHelper() {
    }

    public static void register(Context context, long uid, int pushType, String token) {
        PushFacade.PushConfig config = PushFacade.getInstance().getPushConfig();
        post(config.getRegisterUrl(), body(config, "register", uid, pushType, token));
    }

    public static void unRegister(Context context, long uid) {
        PushFacade.PushConfig config = PushFacade.getInstance().getPushConfig();
        // Unregister sends push type 0 and the config's smid in the token field, so no token from
        // the caller is needed.
        post(config.getRegisterUrl(), body(config, "unregister", uid, 0, config.getSmid()));
    }

    public static void registerByDeviceId(Context context, int pushType, String token) {
        PushFacade.PushConfig config = PushFacade.getInstance().getPushConfig();
        post(config.getDeviceRegisterUrl(), body(config, "register", 0, pushType, token));
    }

    public static void unRegisterByDeviceId(Context context) {
        PushFacade.PushConfig config = PushFacade.getInstance().getPushConfig();
        post(config.getDeviceRegisterUrl(), body(config, "unregister", 0, 0, config.getSmid()));
    }

    private static Map<String, Object> body(PushFacade.PushConfig config, String action, long uid, int pushType,
                                            String token) {
        // The atom map is copied into a new HashMap so the four puts below never change the
        // config's own map; any key the atom already has under one of these names is overwritten
        // here.
        Map<String, Object> body = new HashMap<>(config.getAtomMap());
        body.put("action", action);
        // uid travels as a string, 12345 becoming "12345" and the device variants' 0 becoming "0",
        // while push_type stays an Integer.
        body.put("uid", String.valueOf(uid));
        body.put("push_type", pushType);
        body.put("token", token);
        return body;
    }

    private static void post(String url, Map<String, Object> body) {
        // With no URL configured, the action is logged as an error and nothing is sent; the caller
        // gets no signal of this.
        if (TextUtils.isEmpty(url)) {
            PushLog.e(TAG, "no url for " + body.get("action"));
            return;
        }
        BaseRequest request = new BaseRequest();
        request.reqUrl = url;
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.reqBody = body;
        // The answer is not parsed into a model, and the callbacks below only log the action with
        // the error code or the raw answer.
        request.needParse = false;
        IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<>(Object.class),
                new IKNetworkManager.NetworkCallback<String>() {
                    @Override
                    public void onFailure(int code) {
                        PushLog.e(TAG, body.get("action") + " failed: " + code);
                    }

                    @Override
                    public void onSuccess(String answer) {
                        PushLog.i(TAG, body.get("action") + ": " + answer);
                    }
                });
    }
}
