/*
 * Keeps a subscription alive over HTTP while the long connection is down. When the channel goes
 * inactive, delaySubscribe waits 3 seconds and starts subscribe. Each round posts an encoded
 * subscribe frame to a random backup URI, decodes the response frames, drops duplicates, hands the
 * rest to the connection's onChannelRead and fires an HttpBackMsgCountEvent, then reschedules
 * itself after 3 seconds. The loop ends when cancel clears needBackup, which happens on shutdown
 * or on a successful subscribe result for this subscriber's ID. One static single-thread executor
 * runs every instance's rounds, so they never overlap.
 */
package com.wellara.luban.comm.conn.subscribe.httpback;

import android.os.SystemClock;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.codec.Decoder;
import com.wellara.luban.comm.conn.core.codec.Encoder;
import com.wellara.luban.comm.conn.core.codec.UnzipBody;
import com.wellara.luban.comm.conn.core.handler.uniq.Unique;
import com.wellara.luban.comm.conn.core.handler.uniq.UniqueInboundHandler;
import com.wellara.luban.comm.conn.core.handler.uniq.UniqueOutboundHandler;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.subscribe.Subscriber;
import com.wellara.luban.comm.conn.subscribe.event.HttpBackMsgCountEvent;
import com.wellara.luban.comm.conn.subscribe.event.SubscribeResultEvent;
import com.wellara.luban.comm.facade.config.ConnTimeManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xin.banana.base.Consumer;

public class HttpBackup implements ConnStateObserver {
    private static final String TAG = "HttpBackup";
    /**
     * This executor is shared by all instances, so a slow HTTP round delays every other scheduled
     * round.
     */
    private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, TAG));

    private final ConnManager mConnManager;
    private final Subscriber subscriber;
    private final Connection mConnection;

    private final Decoder decoder;
    private final UnzipBody unzipBody;
    private final UniqueInboundHandler uniqueInbound;
    private final UniqueOutboundHandler uniqueOutbound;
    private final Encoder encoder;

    /**
     * delayCheckFuture is the pending 3-second start and nextRequest is the pending retry; cancel
     * cancels both.
     */
    private volatile Future<?> delayCheckFuture;
    private volatile Future<?> nextRequest = null;
    /**
     * Gate for the loop, checked before a round, after the response and before rescheduling. It is
     * volatile so that a cancel made on another thread is seen by the executor thread.
     */
    private volatile boolean needBackup = false;

    public HttpBackup(ConnManager connManager, Subscriber subscriber) {
        this.mConnManager = connManager;
        this.subscriber = subscriber;
        this.mConnection = connManager.getConnection();

        // The decode and encode handlers are private to this path but are built on the
        // connection's Unique object, so outgoing IDs and duplicate checks go through that same
        // object.
        Unique unique = mConnection.getUnique();
        ConnectionConfiguration config = ConfigurationManager.getConfig();
        this.decoder = new Decoder(config.isStrictMode());
        this.unzipBody = new UnzipBody(mConnection);
        this.uniqueInbound = new UniqueInboundHandler(unique);
        this.uniqueOutbound = new UniqueOutboundHandler(unique);
        this.encoder = new Encoder();
    }

    @Override
    public void onChannelInActive() {
        delaySubscribe();
    }

    @Override
    public void onUserEvent(Object evt) {
        if (!(evt instanceof SubscribeResultEvent)) return;

        SubscribeResultEvent subResult = (SubscribeResultEvent) evt;
        // 不相同的订阅，没必要处理
        if (!TextUtils.equals(subResult.subscribeID, subscriber.getSubscribeID())) return;

        if (subResult.action == Subscriber.ACTION_UN_SUBSCRIBE || !subResult.success) {
            // 如果非订阅或者不成功
            return;
        }

        // Only a successful subscribe for this subscriber ends the backup; failures and
        // unsubscribe results leave the loop running.
        cancel();
    }

    @Override
    public void onShutdown() {
        cancel();
    }

    public void cancel() {
        ConnLog.i(TAG, "cancelSubscribe, subscribeID = " + subscriber.getSubscribeID());
        // Cleared first so that a round already sending sees it, decodes nothing and schedules no
        // next round.
        needBackup = false;
        ConnUtils.cancelFuture(delayCheckFuture);
        ConnUtils.cancelFuture(nextRequest);
    }

    public void delaySubscribe() {
        ConnLog.i(TAG, "delaySubscribe, subscribeID = " + subscriber.getSubscribeID());
        // Cancelling first keeps repeated inactive events from stacking parallel loops.
        cancel();

        // needBackup is set true only here, inside the delayed task, so a cancel within those 3
        // seconds prevents the round.
        delayCheckFuture = sExecutor.schedule(() -> {
            needBackup = true;
            subscribe();
        }, 3, TimeUnit.SECONDS);
    }

    private void subscribe() {
        String subscribeID = subscriber.getSubscribeID();
        if (!needBackup) {
            ConnLog.d(TAG, "is cancel, subscribeID = " + subscribeID);
            return;
        }

        // 外部状态, 代表这个连接不会再用了，可以被 GC
        if (mConnection.isShutdown()) {
            ConnLog.d(TAG, "conn hasShutdown, subscribeID = " + subscribeID);
            return;
        }

        // 因为没有网络超时等原因失败, 延长执行
        if (!ConnUtils.isNetworkConnected(ConfigurationManager.getAppContext())) {
            ConnLog.d(TAG, "no network, subscribeID = " + subscribeID);

            // Having no network or no backup URI retries after 3 seconds without firing a count
            // event.
            nextRequest = sExecutor.schedule(this::subscribe, 3, TimeUnit.SECONDS);
            return;
        }

        String bakUri = HttpBackManager.get();
        if (TextUtils.isEmpty(bakUri)) {
            ConnLog.w(TAG, "single_backup_uri is empty, subscribeID = " + subscribeID);

            nextRequest = sExecutor.schedule(this::subscribe, 3, TimeUnit.SECONDS);
            return;
        }

        ConnLog.d(TAG, String.format(Locale.US, "HttpBackup -> single_backup_uri = %s, subscribeID = %s", bakUri, subscribeID));

        long start = 0;
        byte[] result;
        try {
            byte[] sendData = buildSubscribeMsg();

            // start is taken after encoding, so cost covers only the HTTP exchange. Each timeout
            // setting is scaled by 1000, so a value of 5 becomes 5000 ms.
            start = SystemClock.elapsedRealtime();
            result = HttpBackSender.send(ConnTimeManager.HttpBackReadTimeout.get() * 1000, ConnTimeManager.HttpBackConnectTimeout.get() * 1000, bakUri, sendData);
            long cost = SystemClock.elapsedRealtime() - start;
            if (result != null) {
                // Re-checked because cancel may have arrived during the request; a cancelled round
                // drops the response.
                if (needBackup) {
                    int msgCount = handleResult(result);
                    mConnManager.fireUserEvent(new HttpBackMsgCountEvent(true, msgCount, "", cost));
                }
            }
        } catch (Exception e) {
            // Failures report a count of 0 and the exception message, and the finally block still
            // reschedules.
            mConnManager.fireUserEvent(new HttpBackMsgCountEvent(false, 0, e.getMessage(), SystemClock.elapsedRealtime() - start));
            ConnLog.w(TAG, String.format(Locale.US, "http 备份失败 error = %s, subscribeID = %s", e.getMessage(), subscribeID));
        } finally {
            // Runs after success and failure alike, keeping the loop alive until cancel clears
            // needBackup; a round cancelled while in flight schedules nothing.
            if (needBackup) {
                nextRequest = sExecutor.schedule(this::subscribe, 3, TimeUnit.SECONDS);
            }
        }
    }

    private byte[] buildSubscribeMsg() {
        InkeProtocol protocol = subscriber.buildSubscribeMsg(mConnManager, Subscriber.ACTION_SUBSCRIBE, subscriber.getSubscribeID());
        // Records the frame in the shared Unique state before encoding.
        uniqueOutbound.addLocalMaxId(protocol);
        return encoder.encode(protocol).array();
    }

    private int handleResult(byte[] result) {
        String subscribeID = subscriber.getSubscribeID();
        ConnLog.d(TAG, String.format(Locale.US, "success = %d, subscribeID = %s", result.length, subscribeID));
        try {
            // Frames forwarded before a decode error stay delivered; the error only makes the
            // returned count 0.
            return decode(result, mConnection::onChannelRead);
        } catch (Exception e) {
            ConnLog.e(TAG, "解析回执消息失败, subscribeID = " + subscribeID, e);
        }

        return 0;
    }

    private int decode(byte[] result, Consumer<InkeProtocol> consumer) throws Exception {
        // Wraps the response bytes without copying, and the finally block releases the wrapper
        // once decoding ends or throws.
        ByteBuf buffer = Unpooled.wrappedBuffer(result);
        try {
            int msgCount = 0;
            while (true) {
                InkeProtocol inkeProtocol = decoder.decode(null, buffer);
                if (inkeProtocol == null) {
                    return msgCount;
                }
                // The count includes duplicates: three frames with one already seen return 3, but
                // only two reach the consumer.
                msgCount++;
                unzipBody.decodeBody(inkeProtocol);
                boolean duplicate = uniqueInbound.isDuplicate(inkeProtocol);
                if (!duplicate) {
                    ConnLog.d(TAG, String.format("http备份成功, subscribeID = %s, msg = %s", subscriber.getSubscribeID(), inkeProtocol));
                    consumer.accept(inkeProtocol);
                }
            }
        } finally {
            ReferenceCountUtil.release(buffer);
        }
    }
}
