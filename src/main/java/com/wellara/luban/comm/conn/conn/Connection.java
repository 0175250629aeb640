/*
 * Manages one long-lived TCP client connection built on Netty. createConnect builds a Bootstrap on
 * a private one-thread event loop and hands it to the connect strategy, and each new channel gets
 * a pipeline of timeout, codec, encryption, reliable-message and state-watching handlers. Connect
 * and channel events reach the on* methods, which fan them out to the registered ConnStateObserver
 * list; a failed connect leads to reconnect through the reconnect strategy. shutdown is final: it
 * sets the flag, cancels connecting, notifies and clears observers and stops the event loop, after
 * which the channel, read, user-event, exception and login callbacks return early.
 */
package com.wellara.luban.comm.conn.conn;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.Decoder;
import com.wellara.luban.comm.conn.core.codec.DecryptBody;
import com.wellara.luban.comm.conn.core.codec.Encoder;
import com.wellara.luban.comm.conn.core.codec.EncryptBody;
import com.wellara.luban.comm.conn.core.codec.UnzipBody;
import com.wellara.luban.comm.conn.core.connect.ConnectStrategy;
import com.wellara.luban.comm.conn.core.connect.SimpleConnectStrategy;
import com.wellara.luban.comm.conn.core.constant.Version;
import com.wellara.luban.comm.conn.core.handler.KeepChannelActive;
import com.wellara.luban.comm.conn.core.handler.uniq.Unique;
import com.wellara.luban.comm.conn.core.handler.uniq.UniqueInboundHandler;
import com.wellara.luban.comm.conn.core.handler.uniq.UniqueOutboundHandler;
import com.wellara.luban.comm.conn.core.reconnect.BackoffReconnect;
import com.wellara.luban.comm.conn.core.reconnect.ReconnectStrategy;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

 /*
 * 一个{@link Connection}代表一次长连接
 */
public class Connection {
    private static final String TAG = "Connection";
    /*
     * 可靠消息队列，用于管理发送消息的可靠性
     */
    private final Unique unique = new Unique(2000);
    /**
     * Group id of the current session, volatile because it is written from the event loop and read
     * elsewhere; onChannelInActive resets it to empty, and an empty value makes isGidValid accept
     * any message.
     */
    private volatile String gid = "";
    /**
     * Guarded by this object's monitor: written only in shutdown() and read only inside
     * synchronized code.
     */
    private boolean isShutdown = false;

    /**
     * A single event-loop thread serves every channel this connection creates; it is reused across
     * reconnects and stopped only in shutdown().
     */
    private final EventLoopGroup eventLoop = new NioEventLoopGroup(1);
    /**
     * Holds a CONNECTION_STATUS_* value; onConnectStart sets CONNECTING and onConnectSuccess sets
     * CONNECTED, and only setConnectionStatus can set it back.
     */
    private int mConnectionStatus = CONNECTION_STATUS_INIT;
    /**
     * Copy-on-write list, so observers can be added or removed from other threads or during a
     * callback without a ConcurrentModificationException, since iterators work on a snapshot.
     */
    private final List<ConnStateObserver> mObservers = new CopyOnWriteArrayList<>();

    /**
     * 上一次连接成功的addr
     */
    private volatile ConnSocketAddress connectedAddr;

    protected final ConnectionConfiguration config;
    /**
     * Fixed protocol version reported by getProtocolVersion.
     */
    protected final UInt16 protocolVersion = Version.V_1;

    /**
     * The strategy owns the active channel and the in-progress connect, so isChannelActive,
     * isConnecting, send and cancellation all ask it; replacing it makes those checks look at the
     * new strategy.
     */
    protected volatile ConnectStrategy connectStrategy;
    protected volatile ReconnectStrategy reconnectStrategy;

    // 允许上层接口自行实现，随意定义
    private IEncrypt mEncrypt;

    /**
     * Config is read first because both the keep-alive observer and the backoff strategy take it;
     * the reconnect strategy is set last so its init(this) sees the config, the connect strategy
     * and the observer already in place.
     */
    public Connection() {
        config = ConfigurationManager.getConfig();
        connectStrategy = new SimpleConnectStrategy();
        registerConnStateObserver(new KeepChannelActive(this, config));
        setReconnectStrategy(new BackoffReconnect(config, 400, 1.5f, 2000));
    }

    public Unique getUnique() {
        return unique;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
    public String getGid() {
        return gid;
    }

    /**
     * Rejects a message only when both gids are non-empty and differ: message "a" with local ""
     * passes, "a" with "a" passes, "a" with "b" fails; a body without "gid" yields an empty string
     * and passes.
     */
    public boolean isGidValid(JSONObject body) {
        String msgGid = body.optString("gid");

        String gid = getGid();
        return TextUtils.isEmpty(msgGid) || TextUtils.isEmpty(gid) || TextUtils.equals(msgGid, gid);
    }

    public void setConnectStrategy(ConnectStrategy strategy) {
        connectStrategy = strategy;
    }

    public void setReconnectStrategy(ReconnectStrategy strategy) {
        reconnectStrategy = strategy;
        // Binds the new strategy to this connection before any reconnect reaches it.
        reconnectStrategy.init(this);
    }

    /**
     * 选择一个准备连接的Ip地址
     */
    public ConnSocketAddress getNextConnectAddr() {
        return config.getNextIp();
    }

    public ConnSocketAddress getConnectedAddr() { return connectedAddr; }

    /**
     * Counts as active whenever the strategy holds a channel; Channel.isActive is not consulted
     * here.
     */
    public boolean isChannelActive() {
        return (connectStrategy.getActiveChannel() != null);
    }

    public synchronized boolean isShutdown() {
        return isShutdown;
    }

    public void shutdown() {
        // The flag and the cancel are set under the same lock that isShutdown() reads. Observers
        // are notified outside the lock so their callbacks do not run while holding this monitor.
        // The event loop ends with the connection, which never connects again.
        synchronized (this) {
            isShutdown = true;
            connectStrategy.cancelConnect();
        }

        onShutdown();
        eventLoop.shutdownGracefully();
    }

    protected static final int CONNECTION_STATUS_INIT = 0;
    protected static final int CONNECTION_STATUS_CONNECTING = 1;
    protected static final int CONNECTION_STATUS_CONNECTED = 2;

    public int getConnectStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(int status) {
        mConnectionStatus = status;
    }

    public void setEncrypt(IEncrypt encrypt) {
        mEncrypt = encrypt;
    }

    /*
     * 重连
     */
    public final void reconnect(String reason) {
        // While an attempt is in progress a second one is not started, and after shutdown nothing
        // is scheduled.
        if (isShutdown() || isConnecting()) {
            return;
        }

        ConnLog.d(TAG, "reconnect, reason: " + reason);
        // Cancels the strategy's previous attempt before the reconnect strategy schedules the next
        // one.
        connectStrategy.cancelConnect();

        reconnectStrategy.reconnect(reason);
    }

    public boolean isConnecting() {
        return connectStrategy.isConnecting();
    }

    public void createConnect(String reason) {
        if (isShutdown()) {
            ConnLog.w(TAG, "has shutdown, should not connect");
            return;
        }

        // Prevents a second channel alongside a live or pending one.
        if (isChannelActive() || isConnecting()) {
            ConnLog.w(TAG, getClass().getSimpleName() + " channel Active or isConnecting, no need to build new connection");
            return;
        }

        ConnLog.i(TAG, "connect, reason: " + reason);

        // A new Bootstrap per attempt, but every attempt shares the same event loop.
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoop);
        // Keep-alive and no-delay are set on each socket, and the connect timeout comes from the
        // config.
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, config.getConnectTimeoutInMills())
                .channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Runs once for each new channel, so each channel gets fresh handlers
                        // while sharing this connection's Unique queue.
                        preparePipeline(ch.pipeline());
                    }
                });

        connectStrategy.connect(bootstrap, this);
    }

    /**
     * Netty passes inbound events head to tail and writes tail to head, so a write meets the
     * encryption and reliable-message handlers, then the Encoder, then the write timeout; a read
     * goes through the Decoder, unzip, decrypt, unique-msg, the state watcher and finally the read
     * timeout.
     */
    protected final void preparePipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5, TimeUnit.SECONDS));

        pipeline.addLast("inke-Encoder", new Encoder());
        assembleOutboundPipeline(pipeline);

        pipeline.addLast("inke-Decoder", new Decoder(config.isStrictMode()));
        assembleInBondPipeline(pipeline);

        pipeline.addLast("inke-watch-conn-state", watchChannelState());

        // Closes a channel that receives nothing for the configured dead-link time; the watcher
        // forwards each message so reads reach this handler.
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(config.getDeadLinkTimeInSec(), TimeUnit.SECONDS));
    }

    protected void assembleOutboundPipeline(ChannelPipeline pipeline) {
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(getUnique()));
        // The method references bind mEncrypt when the channel is set up, so setEncrypt must be
        // called before createConnect (a null encryptor throws here), and a later setEncrypt
        // affects only new channels.
        pipeline.addLast("inke-encrypt", new EncryptBody(this, mEncrypt::encrypt));
    }

    protected void assembleInBondPipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-decode-body", new UnzipBody(this));
        pipeline.addLast("inke-decrypt", new DecryptBody(this, mEncrypt::decrypt));
        pipeline.addLast("unique-msg", new UniqueInboundHandler(getUnique()));
    }

    public List<ConnStateObserver> getConnStateObservers() {
        return mObservers;
    }

    public void registerConnStateObserver(ConnStateObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterConnStateObserver(ConnStateObserver observer) {
        mObservers.remove(observer);
    }

    protected void onShutdown() {
        synchronized (this) {
            // Requires the flag to be set already, which shutdown() does before calling here.
            ConnUtils.checkState(isShutdown);
        }
        ConnUtils.foreach(mObservers, ConnStateObserver::onShutdown);
        // Cleared after the last notification so no observer hears any later event.
        mObservers.clear();
    }

    public void onConnectStart() {
        setConnectionStatus(CONNECTION_STATUS_CONNECTING);
        // Connect callbacks are not wrapped in safe, so an observer exception here reaches the
        // caller.
        ConnUtils.foreach(mObservers, ConnStateObserver::onConnectStart);
    }

    public void onConnectSuccess(ConnSocketAddress address, long connectTimeInMs) {
        connectedAddr = address;
        setConnectionStatus(CONNECTION_STATUS_CONNECTED);
        ConnUtils.foreach(mObservers, observer -> observer.onConnectSuccess(address, connectTimeInMs));
    }

    public void onConnectCanceled(ConnSocketAddress addr, long connectTimeInMs) {
        ConnUtils.foreach(mObservers, observer -> observer.onConnectCanceled(addr, connectTimeInMs));
    }

    /**
     * 连接失败后重连
     */
    public void onConnectFailed(Throwable cause, long connectTimeInMs) {
        ConnUtils.foreach(mObservers, observer -> observer.onConnectFailed(cause, connectTimeInMs));
        // Observers hear the failure first; reconnect then does nothing if shut down or still
        // connecting.
        reconnect("connect failed");
    }

    protected void onChannelActive(ChannelHandlerContext ctx) {
        if (isShutdown()) {
            return;
        }
        // Each observer runs inside safe, so one failing observer is logged and reported but the
        // rest are still notified.
        ConnUtils.foreach(mObservers, observer -> safe(observer::onChannelActive));
    }

    protected void onChannelInActive() {
        if (isShutdown()) {
            return;
        }
        synchronized (this) {
            // Clearing the gid means isGidValid accepts any message until a new gid is set.
            setGid("");
        }
        ConnUtils.foreach(mObservers, observer -> safe(observer::onChannelInActive));
    }

    protected void onExceptionCaught(Throwable cause) {
        if (isShutdown()) {
            return;
        }
        // Not wrapped in safe, so an exception thrown by an observer here propagates to the
        // caller.
        ConnUtils.foreach(mObservers, observer -> observer.onExceptionCaught(cause));
    }

    public void fireUserEvent(Object event) {
        onUserEvent(event);
    }

    protected void onUserEvent(Object event) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onUserEvent(event)));
    }

    public void onChannelRead(InkeProtocol msg) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onChannelRead(msg)));
    }

    /**
     * Turns an observer exception into a log entry plus an onExceptionCaught broadcast to all
     * observers.
     */
    private void safe(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception exception) {
            ConnLog.e(TAG, "exception caught", exception);
            onExceptionCaught(exception);
        }
    }

    private ChannelInboundHandlerAdapter watchChannelState() {
        class WatchChannel extends SimpleChannelInboundHandler<InkeProtocol> {

            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                // super forwards the event down the pipeline before observers are told.
                super.channelActive(ctx);
                onChannelActive(ctx);
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                super.channelInactive(ctx);
                onChannelInActive();
            }

            @Override
            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
                super.userEventTriggered(ctx, evt);
                onUserEvent(evt);
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                super.exceptionCaught(ctx, cause);
                onExceptionCaught(cause);
            }

            @Override
            protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
                onChannelRead(msg);
                // Forwarded after observers run so the read timeout handler after this one also
                // sees the message.
                ctx.fireChannelRead(msg);
            }
        }
        return new WatchChannel();
    }

    public UInt16 getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Returns the write future only when the write was issued; a missing or unwritable channel
     * reports code 1004 to the callback and returns null.
     */
    public Future<Void> send(InkeProtocol data, Callback callback) {
        Channel activeChannel = connectStrategy.getActiveChannel();
        if (activeChannel == null) {
            callback.onFail(1004, new InkeConnException("connect is not alive - activeChannel is null"), null);
            return null;
        }
        if (!activeChannel.isWritable()) {
            callback.onFail(1004, new InkeConnException("connection is not isWritable"), null);
            return null;
        }
        try {
            // The listener reports completion to the callback; a cancelled write calls neither
            // onSuccess nor onFail.
            return activeChannel.writeAndFlush(data).addListener(future -> {
                if (future.isCancelled()) {
                    return;
                }
                if (future.isSuccess()) {
                    callback.onSuccess(null);
                } else {
                    callback.onFail(Callback.CODE_FAIL, future.cause(), null);
                }
            });
        } catch (Exception exception) {
            ConnLog.e(TAG, "send fail exception:", exception);
            callback.onFail(Callback.CODE_FAIL, exception, null);
        }
        // Reached only after the write threw, in which case the callback has already been told.
        return null;
    }

    public void onLoginSuccess(long uid) {
        if (isShutdown()) {
            return;
        }
        // Login and logout notices go to observers through safe and are dropped after shutdown.
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onLoginSuccess(uid)));
    }

    public void onLogout() {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, observer -> safe(observer::onLogoutSuccess));
    }
}
