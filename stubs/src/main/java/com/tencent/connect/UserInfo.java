// Stand-in for the QQ open SDK (a sign-in service, not served): the QQ user's info (the open API's get_user_info).
// QQ's servers are not to be had: the info is derived from the token (nickname "QQ <openid>", gender and portrait
// unknown).
package com.tencent.connect;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers listener (on the calling thread) with {ret, nickname, gender, figureurl_qq_2}. */
    public void getUserInfo(IUiListener listener) {
        if (token == null || TextUtils.isEmpty(token.getOpenId()) || TextUtils.isEmpty(token.getAccessToken())) {
            listener.onError(new UiError(100030, "not signed in", null));
            return;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("ret", 0);
            info.put("nickname", "QQ " + token.getOpenId());
            info.put("gender", "");
            info.put("figureurl_qq_2", "");
            listener.onComplete(info);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
