/*
 * Holds the tunable settings and caller-supplied hooks for the long connection: phase timeouts,
 * heartbeat and dead-link periods, address, atom-info and signing suppliers, RSA manager, session,
 * logging and executor. Fields are public and mutable and are set directly by the user. Getters
 * return them as they are, except that the required hooks (ipProvider, signValidateRequest,
 * rsaManager, atomInfoProvider) are first checked with ConnUtils.checkState, with a message naming
 * what is missing. executorService() falls back to a single-thread scheduler owned by this
 * instance.
 */
package com.wellara.luban.comm.conn;

import com.wellara.luban.comm.conn.conn.ConnFactory;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.crypto.RsaManager;
import com.wellara.luban.comm.conn.core.handler.validate.ValidateIdRequest;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.base.Function;
import xin.banana.base.Supplier;

public class ConnectionConfiguration {

    /**
     * 应用的长连管家运行线程池
     */
    public ScheduledExecutorService executorService;

    /**
     * Default heartbeat period, in seconds, for heartbeatPeriodInSec.
     */
    private static final int DEFAULT_HEARTBEAT_PERIOD = 10;

    /**
     * 5000 ms, the shared default for the connect, handshake, login and subscribe timeouts.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    /**
     * Default dead-link interval, in seconds.
     */
    private static final int DEFAULT_DEAD_LINK_TIME = 200;

    /**
     * Created with every configuration, even when executorService is set later, and used only as
     * the fallback in executorService().
     */
    private final ScheduledExecutorService defaultScheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * 是否开启严格模式
     */
    public boolean isStrictMode = false;

    /**
     * 心跳间隔时间
     */
    public int heartbeatPeriodInSec = DEFAULT_HEARTBEAT_PERIOD;

    /**
     * connect 状态下的超时时间
     */
    public int uaConnectTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;

    /**
     * handshake 状态下的超时时间
     */
    public int handshakeTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;

    /**
     * login 状态下的超时时间
     */
    public int loginTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;

    /**
     * subscribe 状态下的超时时间
     */
    public int subscribeTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;

    /**
     * 判断死链的间隔时长
     */
    public int deadLinkTimeInSec = DEFAULT_DEAD_LINK_TIME;

    /**
     * ip生成者，由使用者提供
     */
    public Supplier<ConnSocketAddress> ipProvider;

    /**
     * 原子信息提供者
     */
    public Supplier<JSONObject> atomInfoProvider;

    /**
     * apk session
     */
    public UInt32 apkSession;

    /**
     * Logging delegate handed out by getLogDelegate.
     */
    public ConnLog logDelegate;

    /**
     * 对{@link ValidateIdRequest} 中的信息进行签名
     */
    public Function<ValidateIdRequest, String> signValidateRequest;

    /**
     * 前端和服务校验 token 合法性，通过非对称加密实现
     */
    public RsaManager rsaManager;

    /**
     * connection 状态变更后的通知器
     */
    public List<ConnStateObserver> connStateObservers = null;

    /**
     * Returned as is by getConnFactory; null unless set.
     */
    public ConnFactory connFactory;

    public ConnFactory getConnFactory() {
        return connFactory;
    }

    /**
     * Null unless the caller assigns a list, because the field starts as null.
     */
    public List<ConnStateObserver> getConnStateObservers() {
        return connStateObservers;
    }

    public ConnLog getLogDelegate() {
        return logDelegate;
    }

    /**
     * Each call asks ipProvider again, so the returned address can differ from one call to the
     * next.
     */
    public ConnSocketAddress getNextIp() {
        ConnUtils.checkState(ipProvider != null, "没有配置ip");
        return ipProvider.get();
    }

    /**
     * Delegates signing to the configured function; the request is passed through unchanged.
     */
    public String signValidateRequest(ValidateIdRequest request) {
        ConnUtils.checkState(signValidateRequest != null, "没有配置身份校验sign");
        return signValidateRequest.apply(request);
    }

    /**
     * A caller-assigned executor takes priority; otherwise the per-instance default single-thread
     * scheduler is used.
     */
    public ScheduledExecutorService executorService() {
        return executorService == null ? defaultScheduledExecutor : executorService;
    }

    public RsaManager getRsaManager() {
        ConnUtils.checkState(rsaManager != null, "rsaManager == null");
        return rsaManager;
    }

    public int getHandshakeTimeoutInMills() {
        return handshakeTimeoutInMills;
    }

    public boolean isStrictMode() {
        return isStrictMode;
    }

    public int getLoginTimeoutInMills() {
        return loginTimeoutInMills;
    }

    public int getSubscribeTimeoutInMills() {
        return subscribeTimeoutInMills;
    }

    /**
     * The atom info is fetched from the supplier on every call and is not cached.
     */
    public JSONObject getAtomInfo() {
        ConnUtils.checkState(atomInfoProvider != null, "没有配置原子信息");
        return atomInfoProvider.get();
    }

    /**
     * Null until set; ConnManager.create copies it into each protocol's session field.
     */
    public UInt32 getApkSession() {
        return apkSession;
    }

    /**
     * Reads uaConnectTimeoutInMills, whose name differs from this getter's.
     */
    public int getConnectTimeoutInMills() {
        return uaConnectTimeoutInMills;
    }

    public int getDeadLinkTimeInSec() {
        return deadLinkTimeInSec;
    }

}
