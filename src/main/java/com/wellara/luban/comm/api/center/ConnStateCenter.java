/*
 * Passes connection login and logout events on to the registered listeners. As a ConnStateObserver
 * it receives onLoginSuccess with the uid and onLogoutSuccess, and forwards each through
 * ConnUtils.foreach over a copy-on-write list that add and remove also change.
 */
package com.wellara.luban.comm.api.center;

import com.wellara.luban.comm.api.IConnStateListener;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 长链状态中心
 * <p>
 * 提供订阅管理及状态感知
 */
public class ConnStateCenter implements ConnStateObserver {

    private static final String TAG = "ConnStateCenter";

    private final List<IConnStateListener> mConnStateListeners = new CopyOnWriteArrayList<>();

    public void addConnStateListener(IConnStateListener listener) {
        // The contains check, which uses equals, skips a listener that is already registered, so
        // adding the same one twice still means it is called once per event.
        if (!mConnStateListeners.contains(listener)) {
            mConnStateListeners.add(listener);
        }
    }

    public void removeConnStateListener(IConnStateListener listener) {
        mConnStateListeners.remove(listener);
    }

    @Override
    public void onLoginSuccess(long uid) {
        ConnUtils.foreach(mConnStateListeners, (listener) -> {
            listener.onLogin(uid);
        });
    }

    @Override
    public void onLogoutSuccess() {
        ConnUtils.foreach(mConnStateListeners, IConnStateListener::onLogout);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change who gets
     * notified.
     */
    public List<IConnStateListener> getConnStateListeners() {
        return mConnStateListeners;
    }
}
