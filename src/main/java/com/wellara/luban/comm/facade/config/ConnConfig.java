/*
 * Plain holder for connection settings: timeouts, heartbeat interval, session length, backup URIs
 * and the address list. All fields are public and read or written directly, with no validation or
 * defaults beyond Java's zero and null.
 */
package com.wellara.luban.comm.facade.config;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import java.util.Arrays;
import java.util.List;

public class ConnConfig {

    // 连接超时
    public int connect_timeout;

    // 心跳间隔
    public int heartbeat_interval;

    // 握手超时
    public int handshake_timeout;

    // 登录超时
    public int login_timeout;

    // 订阅超时
    public int subscribe_timeout;

    // 灾备连接超时
    public int backup_connect_timeout;

    // 灾备读超时
    public int backup_read_timeout;

    // 会话时长
    public int link_session;

    /**
     * Printed by toString through Arrays.toString, so a null array shows as "null" rather than
     * throwing.
     */
    public String[] single_backup_uri;

    //连接地址
    public List<ConnSocketAddress> host;

    @Override
    public String toString() {
        // The label reads "ConnConfigResponse", and the host list is left out of the output.
        return "ConnConfigResponse{" +
                " connect_timeout=" + connect_timeout +
                ", heartbeat_interval=" + heartbeat_interval +
                ", handshake_timeout=" + handshake_timeout +
                ", login_timeout=" + login_timeout +
                ", subscribe_timeout=" + subscribe_timeout +
                ", backup_connect_timeout=" + backup_connect_timeout +
                ", backup_read_timeout=" + backup_read_timeout +
                ", link_session=" + link_session +
                ", single_backup_uri=" + Arrays.toString(single_backup_uri) +
                '}';
    }
}
