// Stand-in for the QQ open SDK (a sign-in service, not served): the answer listener of its calls.
package com.tencent.tauth;

public interface IUiListener {
    /** The answer, a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
