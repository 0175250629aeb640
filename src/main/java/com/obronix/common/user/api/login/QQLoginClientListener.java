package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * @desc QQ登录回调，成功时返回登录的用户
 */
public interface QQLoginClientListener<T> extends FetchUserModelListener<T> {
}
