package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 绑定手机号结果
 */
public interface PhoneBindListener extends NullDataListener {
}
