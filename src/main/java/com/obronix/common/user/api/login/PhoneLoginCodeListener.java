package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 手机验证码（登录、设置密码）发送结果
 */
public interface PhoneLoginCodeListener extends NullDataListener {
}
