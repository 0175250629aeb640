package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 换绑：原手机号验证码发送结果
 */
public interface OldPhoneRebindCodeListener extends NullDataListener {
}
