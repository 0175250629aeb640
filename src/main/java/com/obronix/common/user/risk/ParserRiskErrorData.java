package com.obronix.common.user.risk;

import android.text.TextUtils;

import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

/**
 * Reads a refused answer of an account request. A risk-control refusal asks for a check the user has to pass
 * first (a slider or a password reset), which this SDK offers no page for: it comes back, like any other refusal,
 * as its code and text.
 */
public class ParserRiskErrorData {
    private static final ParserRiskErrorData INSTANCE = new ParserRiskErrorData();

    public static ParserRiskErrorData getInstance() {
        return INSTANCE;
    }

    public <T> void parserOldErrorData(RxNetResponse<T> ret, Class<T> cls, RiskWhitewashCallback<T> callback) {
        String msg = ret.getErrorMessage();
        callback.onError(ret.getCode(), TextUtils.isEmpty(msg) ? "请求失败" : msg);
    }
}
