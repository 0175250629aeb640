/*
 * UserServiceImpl.logout only logs these; the user is cleared without waiting for them.
 */
package com.obronix.common.user.api.login;

import com.obronix.nvwahttp.base.RspMeta;

/**
 * @desc 退出登录请求的结果
 */
public interface LoginOutListener {
    void onSuccess(RspMeta rspMeta);

    void onFailed(int code, String msg, RspMeta rspMeta);
}
