package com.wellara.luban.comm.push;

import android.content.Context;

import org.json.JSONObject;

/**
 * Told of each push a platform receives; channelType is its push type (see PushLog).
 */
public interface PushListener {
    /** A pass-through push: data for the app, shown to nobody. */
    void onReceive(Context context, int channelType, JSONObject msg);

    /** A notification push; true when this listener handled it, so no system notification is shown. */
    boolean dispatchNotificationMsg(Context context, int channelType, JSONObject msg);

    /** A system notification was shown for a push; link is what tapping it opens. */
    void onNotification(Context context, int channelType, String link);
}
