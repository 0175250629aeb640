package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 邮箱验证码（登录、设置密码）发送结果
 */
public interface EmailLoginCodeListener extends NullDataListener {
}
