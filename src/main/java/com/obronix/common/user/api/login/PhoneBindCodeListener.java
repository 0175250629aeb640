package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 绑定手机验证码发送结果
 */
public interface PhoneBindCodeListener extends NullDataListener {
}
