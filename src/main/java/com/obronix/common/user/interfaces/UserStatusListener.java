package com.obronix.common.user.interfaces;

/**
 * @desc 用户登录状态变化监听
 */
public interface UserStatusListener {
    /**
     * A login request is about to be sent.
     */
    void beforeLogin();

    /**
     * A user has logged in and their model is stored.
     */
    void afterLogin();

    /**
     * The user has logged out or logged off; their model is cleared.
     */
    void afterLogout();
}
