/*
 * Receives checkAccountInfo's answer for a phone number with its area code, or the request's
 * failure.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.AccountCheckRespondModel;

/**
 * @desc 手机账号状态查询结果
 */
public interface PhoneCheckListener {
    void onSuccess(AccountCheckRespondModel model);

    void onError(NvwaError error);
}
