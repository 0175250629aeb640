/*
 * Subscribes and unsubscribes one ID over the connection owned by a ConnManager, sending
 * Cmd.SUBSCRIBE messages whose body Request builds for a given action. subscribe and unSubscribe
 * each register a connection observer. That observer sends on channel activation, records the send
 * time from user events, and consumes a SUBSCRIBE reply only while the matching needConsume flag
 * is set. One Timeout serves both operations: on expiry it clears the flag and fires a
 * TimeoutEvent, which the observer turns into a failure. Caller callbacks sit in atomic references
 * that a reply or timeout empties as it takes them.
 */
package com.wellara.luban.comm.conn.subscribe;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.time.Timeout;
import com.wellara.luban.comm.conn.core.time.TimeoutEvent;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.subscribe.event.StartSubscribeEvent;
import com.wellara.luban.comm.conn.subscribe.event.StartUnSubscribeEvent;
import com.wellara.luban.comm.conn.subscribe.event.SubscribeResultEvent;
import com.wellara.luban.comm.conn.subscribe.httpback.HttpBackup;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：连接订阅辅助类
 */
public class Subscriber implements ConnStateObserver {

    //订阅消息
    public static final UInt16 ACTION_SUBSCRIBE = UInt16.of(256);
    //退订消息
    public static final UInt16 ACTION_UN_SUBSCRIBE = UInt16.of(512);
    //重连消息
    public static final UInt16 ACTION_RECONNECT = UInt16.of(768);

    /**
     * The identity hash tells apart log lines from different Subscriber instances.
     */
    private final String TAG = "Subscriber-" + System.identityHashCode(this);

    private final String subscribeID;
    private final ConnManager mConnManager;
    private final Connection connection;

    /**
     * The same checker times both subscribe and unsubscribe, with the configured subscribe timeout
     * in milliseconds as its period.
     */
    private final Timeout timeOutChecker;

    //订阅消息是否已经进入消息队列
    private volatile boolean needConsumeSubscribe;
    //退订消息是否已经进入消息队列
    private volatile boolean needConsumeUnSubscribe;


    private volatile HttpBackup httpBackup;
    private volatile ConnStateObserver connSubscribeObr;

    // The callers' callbacks of subscribe and unSubscribe. The first result, a send failure
    // included, takes the callback in one step, so each fires at most once even when a reply and a
    // timeout come on different threads. Resubscribes on reconnect pass Callback.empty.
    private final AtomicReference<Callback> subscribeCallback = new AtomicReference<>();
    private final AtomicReference<Callback> unSubscribeCallback = new AtomicReference<>();


    public Subscriber(ConnManager connManager, String subscribeID) {
        this.subscribeID = subscribeID;
        this.mConnManager = connManager;

        ConnectionConfiguration configuration = ConfigurationManager.getConfig();

        // The connection is fetched once here, and every observer in this class is registered on
        // and removed from this instance.
        this.connection = this.mConnManager.getConnection();

        //订阅超时逻辑
        this.timeOutChecker = new Timeout(
                configuration.executorService(),
                configuration.getSubscribeTimeoutInMills(),
                TimeUnit.MILLISECONDS
        );

    }

    public String getSubscribeID() {
        return subscribeID;
    }


    /**
     * All three actions use Cmd.SUBSCRIBE, so only the action field in the body tells them apart.
     * Because the manager and ID are parameters, this builds a message for any ID, not only this
     * subscriber's.
     */
    public InkeProtocol buildSubscribeMsg(ConnManager connManager, UInt16 action, String subscribeID) {
        InkeProtocol subscribeMsg = connManager.create(Cmd.SUBSCRIBE);
        subscribeMsg.body = Request.toBytes(action, Request.build(subscribeID));
        return subscribeMsg;
    }

    /**
     * 连接激活后进行订阅
     */
    private void subscribeWhenConnActive(final ConnManager connManager,
                                         final UInt16 action,
                                         final Callback callback) {

        ConnLog.i(TAG, String.format(Locale.US, "channel active, start subscribe, subscribeID = %s, action = %s", subscribeID, action));

        //拼接发送订阅消息
        InkeProtocol subscribeMsg = buildSubscribeMsg(connManager, action, subscribeID);
        // The flag is set before the send, as the reply can be read before the send reports
        // success. onChannelRead ignores SUBSCRIBE replies while it is false.
        needConsumeSubscribe = true;
        // The timer starts before the send. If no reply cancels it first, the task clears
        // needConsumeSubscribe so a late reply is ignored, and it fires a TimeoutEvent for this ID
        // that the subscribe observer's onUserEvent turns into a CODE_SEND_TIMEOUT failure.
        timeOutChecker.startCheck(() -> {
            needConsumeSubscribe = false;
            ConnLog.w(TAG, String.format(Locale.US, "subscribe timeout, subscribeID = %s, action = %s", subscribeID, action));
            //订阅超时事件码为 2
            connManager.fireUserEvent(new TimeoutEvent(TimeoutEvent.SUBSCRIBE_TIMEOUT, timeOutChecker.getTimeoutInMills(), subscribeID));
        });
        connManager.send(subscribeMsg, new Callback() {
            @Override
            public void onFail(int code, Throwable exception, JSONObject msg) {
                needConsumeSubscribe = false;
                timeOutChecker.cancel();
                ConnLog.e(TAG, String.format(Locale.US, "subscribe send fail, subscribeID = %s, action = %s", subscribeID, action), exception);
                // The callback passed in is failed directly. Clearing it from subscribeCallback
                // only works when it is the one stored, so a resubscribe with Callback.empty
                // leaves the caller's callback waiting for a reply or timeout.
                if (callback != null) {
                    subscribeCallback.compareAndSet(callback, null);
                    callback.onFail(code, exception, msg);
                }
            }

            @Override
            public void onSuccess(JSONObject msg) {
                // A successful send is only logged; the caller's result comes later from the reply
                // in onChannelRead or from the timeout.
                ConnLog.i(TAG, String.format(Locale.US, "subscribe send success, subscribeID = %s, action = %s", subscribeID, action));
            }
        });
        // The observer stores the current time when it sees this event, and that time is the start
        // of the latency reported in SubscribeResultEvent.
        connManager.fireUserEvent(new StartSubscribeEvent(subscribeID));
    }


    /**
     * 订阅操作
     */
    public void subscribe(final Callback callback) {
        if (mConnManager == null) return;

        //添加订阅后的http备份
        httpBackup = new HttpBackup(mConnManager, Subscriber.this);
        connection.registerConnStateObserver(httpBackup);

        //设置订阅TCP通道Observer
        subscribeCallback.set(callback);
        connSubscribeObr = new ConnStateObserver() {
            private UInt16 lastAction;
            private long lastSendTime;
            // Never reset once set, so every activation after the first drop sends
            // ACTION_RECONNECT.
            private boolean isRecoveryConnection;

            @Override
            public void onChannelInActive() {
                isRecoveryConnection = true;
            }

            @Override
            public void onChannelActive() {
                // Example: if subscribe is called while the channel is down, the first activation
                // sends ACTION_SUBSCRIBE, and after a drop and recovery it sends ACTION_RECONNECT.
                // Callback.empty is passed here, but the caller's callback stays in
                // subscribeCallback and still receives the reply.
                lastAction = isRecoveryConnection ? ACTION_RECONNECT : ACTION_SUBSCRIBE;
                //TCP连通后进行订阅
                subscribeWhenConnActive(mConnManager, lastAction, Callback.empty);
            }

            @Override
            public void onShutdown() {
                // Shutdown only stops the timer; the flag and the stored callback are left as they
                // are.
                timeOutChecker.cancel();
            }

            @Override
            public void onUserEvent(Object evt) {
                // Other subscribers on the connection fire these events too; only this one's count.
                if (evt instanceof StartSubscribeEvent && subscribeID.equals(((StartSubscribeEvent) evt).subscribeID)) {
                    lastSendTime = ConnUtils.nowInMills();

                } else if (evt instanceof TimeoutEvent && subscribeID.equals(((TimeoutEvent) evt).subscribeID)) {
                    TimeoutEvent timeoutEvent = (TimeoutEvent) evt;

                    switch (timeoutEvent.code) {
                        case TimeoutEvent.SUBSCRIBE_TIMEOUT:
                            //订阅超时
                            // Taken before the call, so a reply read meanwhile finds no caller.
                            Callback timedOut = subscribeCallback.getAndSet(null);
                            if (timedOut != null) {
                                timedOut.onFail(Callback.CODE_SEND_TIMEOUT, new InkeConnException("发送消息超时"), new JSONObject());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onChannelRead(InkeProtocol msg) {
                // Both the subscribe and the unsubscribe observer accept this same command, so the
                // needConsume flags decide which one takes a reply. Once unSubscribe removes this
                // observer, only the unsubscribe one remains.
                if (Cmd.SUBSCRIBE.equals(msg.cmd) && needConsumeSubscribe) {
                    needConsumeSubscribe = false;
                    timeOutChecker.cancel();
                    boolean success = ConnUtils.isSuccess(msg);
                    // Latency is now minus the time recorded at the last StartSubscribeEvent for
                    // this ID.
                    mConnManager.fireUserEvent(new SubscribeResultEvent(lastAction, success, msg.rescode, ConnUtils.nowInMills() - lastSendTime, subscribeID));
                    
                    JSONObject respJson;
                    try {
                        // A body that is not JSON is logged and handed to the callback as null;
                        // the result itself is still reported.
                        respJson = new JSONObject(msg.text);
                    } catch (JSONException e) {
                        ConnLog.i(TAG, "subscribe parse fail: " + e.getMessage() + "--subscribeID = " + subscribeID);
                        respJson = null;
                    }
                    // The observer stays registered after success, so later channel activations
                    // subscribe again.
                    if (success) {
                        Callback caller = subscribeCallback.getAndSet(null);
                        if (caller != null) {
                            caller.onSuccess(respJson);
                        }
                        ConnLog.i(TAG, "subscribe success, prepared for business. Oh Ye!, subscribeID = " + subscribeID);
                    } else {
                        Callback caller = subscribeCallback.getAndSet(null);
                        if (caller != null) {
                            caller.onFail(Callback.CODE_SUBSCRIBE_FAIL_SERVER, new InkeConnException("服务端错误:" + msg.rescode), respJson);
                        }
                        ConnLog.w(TAG, String.format(Locale.US, "subscribe fail, back msg = %s", msg));
                    }
                }
            }
        };
        connection.registerConnStateObserver(connSubscribeObr);

        // With the channel up, the caller's callback goes straight to this send, so a send failure
        // reaches it. Otherwise the HTTP backup is asked to delay, and the observer subscribes on
        // the next activation.
        if (connection.isChannelActive()) {
            subscribeWhenConnActive(mConnManager, ACTION_SUBSCRIBE, callback);
        } else {
            httpBackup.delaySubscribe();
        }
    }

    private void unSubscribeWhenConnActive(final ConnManager connManager, final Callback callback) {
        ConnLog.i(TAG, String.format(Locale.US, "channel active, start unSubscribe, subscribeID = %s", subscribeID));

        //发送退订消息
        InkeProtocol unSubscribe = buildSubscribeMsg(connManager, ACTION_UN_SUBSCRIBE, subscribeID);
        // Set before the send, as the reply can be read before the send reports success.
        needConsumeUnSubscribe = true;
        //退订超时检查
        timeOutChecker.startCheck(() -> {
            // With the flag cleared, a reply that arrives after the timeout goes unhandled.
            needConsumeUnSubscribe = false;
            ConnLog.w(TAG, String.format(Locale.US, "unSubscribe timeout, subscribeID = %s", subscribeID));
            //退订超时事件码为 3
            connManager.fireUserEvent(new TimeoutEvent(TimeoutEvent.UNSUBSCRIBE_TIMEOUT, timeOutChecker.getTimeoutInMills(), subscribeID));
        });
        connManager.send(unSubscribe, new Callback() {
            @Override
            public void onFail(int code, Throwable exception, JSONObject data) {
                needConsumeUnSubscribe = false;
                timeOutChecker.cancel();
                ConnLog.e(TAG, String.format(Locale.US, "unSubscribe send fail, subscribeID = %s", subscribeID), exception);
                if (callback != null) {
                    unSubscribeCallback.compareAndSet(callback, null);
                    callback.onFail(code, exception, data);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                ConnLog.i(TAG, String.format(Locale.US, "unSubscribe send success, subscribeID = %s", subscribeID));
            }
        });
        connManager.fireUserEvent(new StartUnSubscribeEvent(subscribeID));
    }


    public void unSubscribe(final Callback callback) {
        if (mConnManager == null) return;


        // The subscribe observer and the HTTP backup are removed before the unsubscribe observer
        // is added, so reconnects no longer resubscribe and the backup is cancelled.
        if (connSubscribeObr != null) {
            connection.unregisterConnStateObserver(connSubscribeObr);
            connSubscribeObr = null;
        }

        if (httpBackup != null) {
            connection.unregisterConnStateObserver(httpBackup);
            httpBackup.cancel();
            httpBackup = null;
        }

        //添加退订TCP处理逻辑
        unSubscribeCallback.set(callback);
        connection.registerConnStateObserver(new ConnStateObserver() {
            private long lastSendTime;

            @Override
            public void onShutdown() {
                timeOutChecker.cancel();
            }

            // If the channel is down when unSubscribe is called, the first activation sends the
            // unsubscribe, and the caller's callback stays in unSubscribeCallback for the reply.
            @Override
            public void onChannelActive() {
                //连通后，TCP发起退订消息
                unSubscribeWhenConnActive(mConnManager, Callback.empty);
            }

            @Override
            public void onUserEvent(Object evt) {
                if (evt instanceof StartUnSubscribeEvent && subscribeID.equals(((StartUnSubscribeEvent) evt).subscribeID)) {
                    lastSendTime = ConnUtils.nowInMills();
                } else if (evt instanceof TimeoutEvent && subscribeID.equals(((TimeoutEvent) evt).subscribeID)) {
                    TimeoutEvent timeoutEvent = (TimeoutEvent) evt;
                    switch (timeoutEvent.code) {
                        case TimeoutEvent.UNSUBSCRIBE_TIMEOUT:
                            //退订超时
                            Callback timedOut = unSubscribeCallback.getAndSet(null);
                            if (timedOut != null) {
                                // Unlike the subscribe timeout, this passes the literal code 3004
                                // and null data.
                                timedOut.onFail(3004, new InkeConnException("发送消息超时"), null);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onChannelRead(InkeProtocol msg) {
                if (Cmd.SUBSCRIBE.equals(msg.cmd) && needConsumeUnSubscribe) {
                    //收到退订确认消息
                    needConsumeUnSubscribe = false;
                    timeOutChecker.cancel();
                    boolean success = ConnUtils.isSuccess(msg);
                    mConnManager.fireUserEvent(new SubscribeResultEvent(ACTION_UN_SUBSCRIBE, success, msg.rescode, ConnUtils.nowInMills() - lastSendTime, subscribeID));

                    JSONObject respJson;
                    try {
                        respJson = new JSONObject(msg.text);
                    } catch (JSONException e) {
                        ConnLog.i(TAG, "unSubscribe parse fail: " + e.getMessage() + "--subscribeID = " + subscribeID);
                        respJson = null;
                    }

                    if (success) {
                        ConnLog.i(TAG, "unSubscribe success, subscribeID = " + subscribeID);
                        Callback caller = unSubscribeCallback.getAndSet(null);
                        if (caller != null) {
                            caller.onSuccess(respJson);
                        }
                        // The observer removes itself only on success; after a server failure it
                        // stays registered and sends the unsubscribe again on the next channel
                        // activation.
                        connection.unregisterConnStateObserver(this);
                    } else {
                        Callback caller = unSubscribeCallback.getAndSet(null);
                        if (caller != null) {
                            caller.onFail(Callback.CODE_UNSUBSCRIBE_FAIL_SERVER, new InkeConnException("服务端错误:" + msg.rescode), respJson);
                        }
                        ConnLog.w(TAG, String.format(Locale.US, "unSubscribe fail, back msg = %s", msg));
                    }
                }
            }
        });

        // There is no HTTP fallback here: when the channel is down, the send waits for
        // onChannelActive.
        if (connection.isChannelActive()) {
            unSubscribeWhenConnActive(mConnManager, callback);
        }
    }
}
