/*
 * Runs the key-exchange handshake and holds the session RC4 key it yields. handshake builds a
 * request that carries a fresh random key under RSA, remembers that key, sends the request and
 * starts a timeout. onChannelRead routes replies, and a successful handshake reply is
 * RC4-decrypted with the remembered key to obtain the session key. Until then encrypt and decrypt
 * pass data through unchanged. Server codes for an expired RSA key, an expired RC4 key or a
 * required re-handshake lead to reHandshake, which schedules handshake through the backoff.
 */
package com.wellara.luban.comm.conn.core.handler.handshake;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.crypto.Rc4;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;
import com.wellara.luban.comm.conn.core.crypto.RsaKey;
import com.wellara.luban.comm.conn.core.time.Backoff;
import com.wellara.luban.comm.conn.core.time.Timeout;
import com.wellara.luban.comm.conn.core.time.TimeoutEvent;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 握手
 * 以及握手失败后重连
 */
public class Handshake {
    private static final String TAG = "Handshake";

    private final ConnectionConfiguration configuration;
    /**
     * Paces reHandshake attempts; it is reset on every handshake reply and on shutdown.
     */
    private final Backoff retry = new Backoff(400, 1.5f, 2000);
    private final ConnManager conn;
    private final UInt16 cmd;

    // 用于检测握手超时
    private final Timeout timeout;

    // 握手成功后用于加解密的 rc4
    private volatile Rc4Manager rc4Manager;

    // 握手开始时间
    private volatile long handshakeStartTime = ConnUtils.nowInMills();

    /**
     * Raw random key of the most recent request; replies are RC4-decrypted with it, so it must
     * belong to the request being answered.
     */
    private volatile String mDecryptionKey = "";

    public Handshake(ConnManager conn, UInt16 cmd) {
        this.conn = conn;
        this.cmd = cmd;
        this.configuration = ConfigurationManager.getConfig();
        this.timeout = new Timeout(configuration.executorService(), configuration.getHandshakeTimeoutInMills(), TimeUnit.MILLISECONDS);
    }

    /**
     * read
     */
    public void onChannelRead(final InkeProtocol protocol) {
        // The command match is tested first, so a handshake reply that carries a failure code goes
        // to onHandshakeResult, not to the rescode branches.
        if (protocol.cmd.equals(cmd)) {
            // 握手
            onHandshakeResult(protocol);
        } else if (protocol.rescode.equals(ResCode.RSA_KEY_EXPIRED)) {
            // rsa key 过期
            onRsaKeyExpired(protocol);
        } else if (protocol.rescode.equals(ResCode.RE_HANDSHAKE)) {
            // 需要重新握手
            reHandshake("server reboot", Callback.empty);
        } else if (protocol.rescode.equals(ResCode.RC4_KEY_EXPIRED)) {
            reHandshake("rc4 expired", Callback.empty);
        }
    }

    private void onHandshakeResult(final InkeProtocol protocol) {
        ConnLog.i(TAG, "handshake response: " + protocol);
        // reset backoff
        retry.reset();
        // Cancelling here keeps the pending check from firing a HANDSHAKE_TIMEOUT event once a
        // reply has arrived.
        timeout.cancel();

        if (ConnUtils.isSuccess(protocol)) {
            onHandshakeSuccess(protocol);
        } else {
            onHandshakeFail(protocol);
        }

        // For example, a start at 1000 and a reply at 1350 give a cost of 350.
        long cost = ConnUtils.nowInMills() - handshakeStartTime;
        conn.fireUserEvent(new HandshakeResultEvent(ConnUtils.isSuccess(protocol), protocol.rescode, cost));
    }


    private void onHandshakeFail(final InkeProtocol protocol) {
        ConnLog.w(TAG, "on handshake failed, retry: " + protocol.rescode);
    }

    private void onHandshakeSuccess(final InkeProtocol protocol) {
        // The body is RC4-encrypted with the random key this client sent; the JSON key field
        // inside becomes the session key.
        Response response = Response.fromJson(ConnUtils.bytes2Str(Rc4.base(protocol.body, mDecryptionKey)));
        rc4Manager = new Rc4Manager(response.key);
    }

    private void onRsaKeyExpired(final InkeProtocol protocol) {
        String json = ConnUtils.bytes2Str(Rc4.base(protocol.body, mDecryptionKey));
        ConnLog.w(TAG, "rsa key 过期, new key: " + json);

        // 更新公钥
        RsaKey key = RsaKey.fromJson(json);
        // The new key is stored before reHandshake because the next Request reads its id and
        // encrypts through this RSA manager.
        configuration.getRsaManager().setPublicKey(key);

        reHandshake("rsa key expired", Callback.empty);
    }

    public void reHandshake(final String reason, Callback callback) {
        ConnLog.i(TAG, "reHandshake for reason: " + reason);

        // A null callback becomes Callback.empty, so the scheduled task always has one.
        final Callback resolved = callback == null ? Callback.empty : callback;
        retry.retry(configuration.executorService(), () -> {
            handshake(resolved);
        });
    }

    /**
     * handshake
     */
    public void handshake(final Callback callback) {
        handshakeStartTime = ConnUtils.nowInMills();

        ConnLog.i(TAG, "handshake");

        InkeProtocol protocol = buildHandShakeRequest();
        conn.send(protocol, new Callback() {
            @Override
            public void onFail(int code, Throwable e, JSONObject ext) {
                ConnLog.e(TAG, "send handshake request fail, code:" + code, e);
                if (callback != null) {
                    callback.onFail(code, e, ext);
                }
            }

            @Override
            public void onSuccess(JSONObject ext) {
                ConnLog.i(TAG, "send handshake request success");

                if (callback != null) {
                    callback.onSuccess(ext);
                }
            }
        });

        // If no reply cancels it, this fires a TimeoutEvent, the event that KeepChannelActive
        // answers with a reconnect.
        timeout.startCheck(() -> {
            conn.fireUserEvent(new TimeoutEvent(TimeoutEvent.HANDSHAKE_TIMEOUT, timeout.getTimeoutInMills()));
        });
    }

    public void onShutdown() {
        timeout.cancel();
        retry.reset();
    }

    private InkeProtocol buildHandShakeRequest() {
        InkeProtocol protocol = conn.create(cmd);
        addReAck(protocol);

        Request request = new Request(conn.getUid(), configuration);

        // 生成解密秘钥
        mDecryptionKey = request.rawRandomKey;

        // The bytes are copied out so the buffer can be released in finally whether or not
        // serialisation throws.
        ByteBuf buf = Unpooled.buffer();
        try {
            request.writeToByteBuf(buf);

            int bodyLen = buf.readableBytes();
            byte[] body = new byte[bodyLen];
            buf.readBytes(body);

            protocol.body = body;
            protocol.bodyLength = UInt16.of(bodyLen);
        } finally {
            buf.clear();
            ReferenceCountUtil.release(buf);
        }

        return protocol;
    }

    private void addReAck(InkeProtocol protocol) {
        try {
            // An empty header starts a new object; if the existing header is not valid JSON, the
            // caught exception leaves headerInJson unchanged.
            String json = protocol.headerInJson;

            JSONObject jo;
            if (TextUtils.isEmpty(json)) {
                jo = new JSONObject();
            } else {
                jo = new JSONObject(json);
            }

            jo.put("re-ack", "true");
            protocol.headerInJson = jo.toString();
        } catch (Exception e) {
            ConnLog.e(TAG, "添加re-ack发生异常", e);
        }
    }

    public byte[] decrypt(final byte[] data) {
        // The volatile field is read once, so the null check and the call use the same instance
        // even if a handshake succeeds meanwhile.
        Rc4Manager rc4Manager = this.rc4Manager;
        if (rc4Manager != null) {
            return rc4Manager.decryptAndUnZip(data);
        } else {
            return data;
        }
    }

    public byte[] encrypt(final byte[] data) {
        Rc4Manager rc4Manager = this.rc4Manager;
        if (rc4Manager != null) {
            return rc4Manager.encrypt(data);
        } else {
            return data;
        }
    }
}
