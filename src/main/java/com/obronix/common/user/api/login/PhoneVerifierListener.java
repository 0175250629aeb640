package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 手机验证码校验结果，通过后可设置密码
 */
public interface PhoneVerifierListener extends NullDataListener {
}
