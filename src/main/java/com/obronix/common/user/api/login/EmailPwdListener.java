package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 邮箱账号设置密码结果
 */
public interface EmailPwdListener extends NullDataListener {
}
