package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * @desc 手机号登录回调（验证码或密码），成功时返回登录的用户
 */
public interface PhoneLoginListener<T> extends FetchUserModelListener<T> {
}
