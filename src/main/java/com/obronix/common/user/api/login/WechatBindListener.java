package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 绑定微信结果
 */
public interface WechatBindListener extends NullDataListener {
}
