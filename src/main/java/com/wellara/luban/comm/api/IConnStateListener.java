package com.wellara.luban.comm.api;

/**
 * Told when the long connection logs in and out.
 */
public interface IConnStateListener {
    void onLogin(long uid);

    void onLogout();
}
