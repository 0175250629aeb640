package com.wellara.luban_comm;

import android.content.Context;

import com.wellara.luban.comm.api.LuBanComm;
import com.wellara.luban.comm.push.PushListener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the notification pushes that arrive while Dart does not listen on "inke_push_channel_notification";
 * LubanCommPlugin replays and clears them once Dart listens, and sets whether it listens.
 */
public class InkePushManager implements PushListener {

    private static final InkePushManager INSTANCE = new InkePushManager();

    public volatile boolean notiMsgChannelEstablished;

    public final List<JSONObject> cacheMsg = new CopyOnWriteArrayList<>();

    private InkePushManager() {
        LuBanComm.getInstance().registerPushListener(this);
    }

    public static InkePushManager getInstance() {
        return INSTANCE;
    }

    public boolean isNotiMsgChannelEstablished() {
        return notiMsgChannelEstablished;
    }

    @Override
    public void onReceive(Context context, int channelType, JSONObject msg) {
    }

    @Override
    public boolean dispatchNotificationMsg(Context context, int channelType, JSONObject msg) {
        if (!notiMsgChannelEstablished) {
            cacheMsg.add(msg);
        }
        return false;
    }

    @Override
    public void onNotification(Context context, int channelType, String link) {
    }
}
