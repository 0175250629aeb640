/*
 * Connection state observer that turns each callback into one log line through ConnLog, with a tag
 * per connection name. Normal progress is logged at info, connect failures at warning, caught
 * exceptions at error with their throwable, and user events at debug.
 */
package com.wellara.luban.comm.conn.extend.log;

import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.ConnLog;

/**
 * Logs every state change of a connection.
 */
public class ConnStatLog implements ConnStateObserver {

    private final String tag;

    public ConnStatLog(String name) {
        // The tag is "ConnStat-" plus the name, so name "main" gives "ConnStat-main" and several
        // connections' logs can be filtered apart.
        this.tag = "ConnStat-" + name;
    }

    @Override
    public void onConnectStart() {
        ConnLog.i(tag, "connect start");
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress address, long costMs) {
        ConnLog.i(tag, "connect success: " + address + ", cost " + costMs + " ms");
    }

    @Override
    public void onConnectCanceled(ConnSocketAddress address, long costMs) {
        ConnLog.i(tag, "connect canceled: " + address + ", cost " + costMs + " ms");
    }

    @Override
    public void onConnectFailed(Throwable cause, long costMs) {
        ConnLog.w(tag, "connect failed: " + cause + ", cost " + costMs + " ms");
    }

    @Override
    public void onChannelActive() {
        ConnLog.i(tag, "channel active");
    }

    @Override
    public void onChannelInActive() {
        ConnLog.i(tag, "channel inactive");
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnLog.e(tag, "exception", cause);
    }

    @Override
    public void onUserEvent(Object event) {
        // Relies on the event's toString; events without their own, such as DecryptFailEvent and
        // UnzipFailedEvent, print as class name and hash.
        ConnLog.d(tag, "event: " + event);
    }

    @Override
    public void onLoginSuccess(long uid) {
        ConnLog.i(tag, "login success: " + uid);
    }

    @Override
    public void onLogoutSuccess() {
        ConnLog.i(tag, "logout success");
    }

    @Override
    public void onShutdown() {
        ConnLog.i(tag, "shutdown");
    }
}
