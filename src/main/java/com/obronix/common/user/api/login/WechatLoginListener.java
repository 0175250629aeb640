package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * @desc 微信授权码登录回调，成功时返回登录的用户
 */
public interface WechatLoginListener<T> extends FetchUserModelListener<T> {
}
