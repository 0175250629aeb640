/*
 * Starts LuBanComm once the user is authenticated, with a config that turns ink push on and, when
 * LuBanComm asks, creates one notification group and channel for each entry of the given params.
 */
package com.wellara.luban.launcher.libs.lubancomm;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.wellara.luban.comm.api.LuBanComm;
import com.wellara.luban.comm.api.LuBanCommConfig;
import com.wellara.luban.comm.api.NotificationChannelParams;

/**
 * LuBanComm 是长连接与推送
 */
public class LubanCommSetupHelper {

    private LubanCommSetupHelper() {

    }

    public static void initLibAfterAuth(Context context, NotificationChannelParams params) {
        // Any Context may be passed in: LuBanComm gets its application context, cast to
        // Application.
        LuBanComm.getInstance().init((Application) context.getApplicationContext(), new LuBanCommConfig() {
            @Override
            public boolean isOpenInkePush() {
                return true;
            }

            @Override
            public void createNotificationChannel(NotificationManager notificationManager) {
                // Channels and groups exist only from Android 8.0 (API 26); below it the method
                // returns with nothing created.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return;
                }
                for (NotificationChannelParams.ChannelInfo info : params.getChannels()) {
                    // Unspecified (-1000) is no level a channel can be created with: it gets the default one.
                    int importance = info.getImportance() == NotificationManager.IMPORTANCE_UNSPECIFIED
                            ? NotificationManager.IMPORTANCE_DEFAULT : info.getImportance();
                    // The group is created before its channel is tied to it with setGroup; entries
                    // that share a group id just create the same group again, and running the loop
                    // again with existing ids updates names rather than adding duplicates.
                    notificationManager.createNotificationChannelGroup(
                            new NotificationChannelGroup(info.getGroupId(), info.getGroupName()));
                    NotificationChannel channel = new NotificationChannel(info.getChannelId(), info.getChannelName(),
                            importance);
                    channel.setGroup(info.getGroupId());
                    notificationManager.createNotificationChannel(channel);
                }
            }
        });
    }
}
