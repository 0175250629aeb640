/*
 * Builder-style list of channel descriptions. add appends a ChannelInfo and returns these params
 * for chaining. getChannels returns the list in insertion order, duplicates included.
 */
package com.wellara.luban.comm.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification channels (each in its group) that the long-connection SDK creates at init.
 */
public class NotificationChannelParams {

    private final List<ChannelInfo> channels = new ArrayList<>();

    public NotificationChannelParams add(ChannelInfo channel) {
        channels.add(channel);
        return this;
    }

    public List<ChannelInfo> getChannels() {
        // Returns the list itself, not a copy, so changes made through it show up in later reads.
        return channels;
    }

    public static class ChannelInfo {
        /** The importance when none is given: the system's NotificationManager.IMPORTANCE_UNSPECIFIED. */
        public static final int IMPORTANCE_UNSPECIFIED = -1000;

        private final String groupId;
        private final String groupName;
        private final String channelId;
        private final String channelName;
        /**
         * Holds -1000 until withImportance is called.
         */
        private int importance = IMPORTANCE_UNSPECIFIED;

        public ChannelInfo(String groupId, String groupName, String channelId, String channelName) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.channelId = channelId;
            this.channelName = channelName;
        }

        /**
         * Changes this ChannelInfo and returns it, so the call chains after the constructor. The
         * value is stored without any check.
         */
        public ChannelInfo withImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getChannelName() {
            return channelName;
        }

        public int getImportance() {
            return importance;
        }
    }
}
