/*
 * Receives handshake, login and logout milestones reported by LoginHelper.
 */
package com.wellara.luban.comm.conn.core.handler.login;

public interface ILoginListener {
    void handshakeSuccess();

    void loginSuccess();

    void logoutSuccess();
}
