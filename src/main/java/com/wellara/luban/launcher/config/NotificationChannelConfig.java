package com.wellara.luban.launcher.config;

/**
 * One notification channel, in its group, for {@code LBLauncher.initAfterAuth}.
 */
public interface NotificationChannelConfig {
    String getGroupId();

    String getGroupName();

    String getChannelId();

    String getChannelName();
}
