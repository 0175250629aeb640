/*
 * Ordered lifecycle states. ConnManager compares them numerically (status <= CONNECT_SUCCESS), so
 * their order matters.
 */
package com.wellara.luban.comm.conn.conn;

public class ConnectStatus {

    public static final int INIT = 0;

    public static final int START_CONNECT = 1;

    public static final int CONNECT_SUCCESS = 2;

    public static final int START_HANDSHAKE = 3;

    public static final int HANDSHAKE_SUCCESS = 4;

    public static final int START_LOGIN = 5;

    public static final int LOGIN_SUCCESS = 6;

    public static final int START_LOGIN_OUT = 7;

    public static final int SHOT_DOWN = 8;
}
