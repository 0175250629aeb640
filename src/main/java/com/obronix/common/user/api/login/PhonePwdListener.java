package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 手机账号设置密码结果
 */
public interface PhonePwdListener extends NullDataListener {
}
