package com.wellara.luban.comm.push.platform.inke;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.push.PushMsgObserver;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.PushListener;
import com.wellara.luban.comm.push.PushPluginContainer;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The long connection's own push (push type 6). As a platform it joins PushPluginContainer, so PushFacade binds it
 * to the user at login and to the device at init (its token is the device id, smid). As the push observer that
 * PushFacade registers at login it gets each push message: {@code "passthrough":1} goes to the listeners' onReceive;
 * any other is a notification, offered to the listeners and, when none handles it, shown in the channel it names
 * ({@code "channel_id"}, else the first channel the app has) with its {@code "title"} and {@code "content"}; tapping
 * it opens its {@code "link"} (else the app).
 */
public class InKePushLoader implements PushMsgObserver, VendorPushPlugin {

    public static final int PUSH_TYPE = 6;
    private static final String TAG = "InKePushLoader";

    private final Application mApplication;
    private final AtomicInteger mNotificationIds = new AtomicInteger();

    public InKePushLoader(Application application) {
        mApplication = application;
        PushPluginContainer.getInstance().getPlugins().add(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof JSONObject)) {
            return;
        }
        JSONObject msg = (JSONObject) data;
        PushLog.i(TAG, "push: " + msg);
        List<PushListener> listeners = PushFacade.getInstance().getPushListeners();
        if (msg.optInt("passthrough") == 1) {
            for (PushListener listener : listeners) {
                listener.onReceive(mApplication, PUSH_TYPE, msg);
            }
            return;
        }
        boolean handled = false;
        for (PushListener listener : listeners) {
            handled |= listener.dispatchNotificationMsg(mApplication, PUSH_TYPE, msg);
        }
        if (!handled) {
            String link = msg.optString("link");
            showNotification(msg, link);
            for (PushListener listener : listeners) {
                listener.onNotification(mApplication, PUSH_TYPE, link);
            }
        }
    }

    private void showNotification(JSONObject msg, String link) {
        NotificationManager manager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = msg.optString("channel_id");
        if (TextUtils.isEmpty(channelId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = manager.getNotificationChannels();
            channelId = channels.isEmpty() ? "" : channels.get(0).getId();
        }
        Intent open = TextUtils.isEmpty(link)
                ? mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(mApplication.getPackageName());
        int id = mNotificationIds.incrementAndGet();
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mApplication, channelId) : new Notification.Builder(mApplication))
                .setSmallIcon(mApplication.getApplicationInfo().icon != 0 ? mApplication.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.optString("title"))
                .setContentText(msg.optString("content"))
                .setAutoCancel(true);
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(mApplication, id,
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public void register(Context context, long uid) {
        RegisterHelper.register(context, uid, PUSH_TYPE, PushFacade.getInstance().getPushConfig().getSmid());
    }

    @Override
    public void unRegister(Context context, long uid) {
        // RegisterHelper.unRegister, which PushFacade calls next, unbinds every platform of this device.
    }

    @Override
    public void registerByDeviceId(Context context) {
        RegisterHelper.registerByDeviceId(context, PUSH_TYPE, PushFacade.getInstance().getPushConfig().getSmid());
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // RegisterHelper.unRegisterByDeviceId, which PushFacade calls next, unbinds the device.
    }
}
