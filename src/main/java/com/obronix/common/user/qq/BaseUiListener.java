/*
 * Base QQ SDK listener that drops null or empty JSON results in onComplete and passes the rest to
 * doComplete, which subclasses override. The error, cancel and warning callbacks do nothing unless
 * overridden.
 */
package com.obronix.common.user.qq;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        if (null == response) {
            return;
        }
        // A non-JSONObject response throws ClassCastException here instead of reaching doComplete.
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            return;
        }

        doComplete(jsonResponse);
    }

    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int code) {

    }
}
