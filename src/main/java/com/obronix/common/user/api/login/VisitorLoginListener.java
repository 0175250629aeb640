package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * @desc 游客登录回调，成功时返回登录的用户
 */
public interface VisitorLoginListener<T> extends FetchUserModelListener<T> {
}
