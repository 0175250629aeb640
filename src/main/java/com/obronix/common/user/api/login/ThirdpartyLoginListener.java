package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * @desc 三方登录和一键登录回调，成功时返回登录的用户
 */
public interface ThirdpartyLoginListener<T> extends FetchUserModelListener<T> {
}
