/*
 * Where a refused account request ends: login data, or error.
 */
package com.obronix.common.user.risk;

/**
 * @desc 风控错误处理结果：放行后的登录数据，或最终的错误
 */
public interface RiskWhitewashCallback<T> {
    void onSuccess(T model);

    void onError(int errorCode, String errMsg);
}
