package com.wellara.luban.comm.api;

import android.app.NotificationManager;

/**
 * What the host decides for {@link LuBanComm#init}: whether the long connection's own push is on, and the
 * notification channels its pushes are shown in.
 */
public interface LuBanCommConfig {
    boolean isOpenInkePush();

    /** Creates the notification channel groups and channels (API 26 and later). */
    void createNotificationChannel(NotificationManager notificationManager);
}
