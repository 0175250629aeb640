/*
 * Receives checkAccountInfo's answer for an email account, or the request's failure as an
 * NvwaError.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.AccountCheckRespondModel;

/**
 * @desc 邮箱账号状态查询结果
 */
public interface EmailCheckListener {
    void onSuccess(AccountCheckRespondModel model);

    void onError(NvwaError error);
}
