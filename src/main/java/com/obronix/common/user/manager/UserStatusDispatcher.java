/*
 * A single shared instance passes login and logout events to the registered listeners in the order
 * they registered. The copy-on-write list lets a listener register or unregister during a
 * dispatch; that loop keeps going over the list as it was when the loop began.
 */
package com.obronix.common.user.manager;

import com.obronix.common.user.interfaces.UserStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered UserStatusListeners of login and logout.
 */
public class UserStatusDispatcher {
    private static final UserStatusDispatcher INSTANCE = new UserStatusDispatcher();

    private final List<UserStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static UserStatusDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(UserStatusListener listener) {
        // Nulls and duplicates are ignored, so each listener gets each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(UserStatusListener listener) {
        listeners.remove(listener);
    }

    public void beforeLogin() {
        for (UserStatusListener listener : listeners) {
            listener.beforeLogin();
        }
    }

    public void afterLogin() {
        for (UserStatusListener listener : listeners) {
            listener.afterLogin();
        }
    }

    public void afterLogout() {
        for (UserStatusListener listener : listeners) {
            listener.afterLogout();
        }
    }
}
