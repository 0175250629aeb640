/*
 * Lifecycle callbacks for one connection: the connect attempt with its cost in milliseconds,
 * channel activity and errors, each received frame, login with the uid, logout and shutdown.
 * Implementers override only the callbacks they need.
 */
package com.wellara.luban.comm.conn.core;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

/**
 * Observer of one connection's life; every method is optional.
 */
public interface ConnStateObserver {
    default void onConnectStart() {
    }

    default void onConnectSuccess(ConnSocketAddress address, long costMs) {
    }

    default void onConnectCanceled(ConnSocketAddress address, long costMs) {
    }

    default void onConnectFailed(Throwable cause, long costMs) {
    }

    default void onChannelActive() {
    }

    default void onChannelInActive() {
    }

    default void onExceptionCaught(Throwable cause) {
    }

    default void onUserEvent(Object event) {
    }

    default void onChannelRead(InkeProtocol msg) {
    }

    default void onLoginSuccess(long uid) {
    }

    default void onLogoutSuccess() {
    }

    default void onShutdown() {
    }
}
