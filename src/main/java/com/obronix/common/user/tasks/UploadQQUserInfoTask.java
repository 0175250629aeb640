/*
 * Fetches the signed-in QQ user's profile through the Tencent SDK and stores nickname, gender and
 * portrait URL in fields inherited from UploadUserInfoBaseTask. runInBackground builds a UserInfo
 * from the Tencent instance's token and starts the request, and the anonymous listener receives
 * the result. A null response, an error or a cancellation each report onLoginFailed(-1).
 */
package com.obronix.common.user.tasks;

import com.obronix.common.user.LoginContext;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UploadQQUserInfoTask extends UploadUserInfoBaseTask {
    private Tencent mTencent;

    public UploadQQUserInfoTask(Tencent tencent) {
        this.mTencent = tencent;
    }

    @Override
    protected void runInBackground() {
        // With no Tencent instance, no request starts and no listener callback ever fires.
        if (null == mTencent) return;
        UserInfo qqUserInfo = new UserInfo(LoginContext.getAppContext(), mTencent.getQQToken());
        qqUserInfo.getUserInfo(qqUserInfoListener);
    }

    private IUiListener qqUserInfoListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                onLoginFailed(-1);
                return;
            }
            JSONObject json = (JSONObject) response;
            // Gender is 1 for 男, 0 for 女, and 3 for any other or missing value.
            int gender = 3;
            if ("男".equals(json.optString("gender"))) {
                gender = 1;
            } else if ("女".equals(json.optString("gender"))) {
                gender = 0;
            }
            // optString returns an empty string for missing keys, so these fields are never null.
            String portrait = json.optString("figureurl_qq_2");
            String nick = json.optString("nickname");
            mNick = nick;
            mGender = gender;
            mPortrait = portrait;
        }

        @Override
        public void onError(UiError uiError) {
            onLoginFailed(-1);
        }

        @Override
        public void onCancel() {
            onLoginFailed(-1);
        }

        @Override
        public void onWarning(int code) {

        }
    };
}
