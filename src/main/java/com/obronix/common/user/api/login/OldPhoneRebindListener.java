/*
 * phoneReBindOldCheck passes the server's model here; its seq_id becomes getNewPhoneReBindCode's
 * verifyText.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * @desc 换绑：原手机号校验结果，seq_id 在发送新手机号验证码时带上
 */
public interface OldPhoneRebindListener {
    void onSuccess(OldPhoneRebindRespondModel model);

    void onError(NvwaError error);
}
