package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 注销账号结果
 */
public interface LogoffListener extends NullDataListener {
}
