/*
 * Turns connection lifecycle callbacks and push-ack callbacks into analytics records, each sent
 * through Trackers in the "quality" group. Connection handlers build a record from three parts:
 * the currently connected address from getConnectedAddress, the device's connectivity flag, and,
 * for most events, the network quality scores from IkNetQualityEvaluator. Measured costs from
 * connect success, handshake, login and heartbeats are fed into that evaluator before the scores
 * are read, so each record reflects its own sample. onUserEvent routes pipeline event objects by
 * type to the matching track method. onExceptionCaught stores the cause that onChannelInActive
 * later reports and clears. A static hash of the last connect-failure cause suppresses consecutive
 * duplicate failure records.
 */
package com.wellara.luban.comm.adapter.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellara.luban.comm.adapter.location.LocationInfo;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaBackup;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnRtt;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaLogin;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaParseFail;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaSubscribe;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaUnsubscribe;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkAck;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkArrive;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkSyn;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.DecryptBody;
import com.wellara.luban.comm.conn.core.codec.UnzipBody;
import com.wellara.luban.comm.conn.core.handler.handshake.HandshakeResultEvent;
import com.wellara.luban.comm.conn.core.handler.heartbeat.HeartbeatEvent;
import com.wellara.luban.comm.conn.core.handler.login.LoginResultEvent;
import com.wellara.luban.comm.conn.core.time.TimeoutEvent;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.push.OnPushAckStatusChangedListener;
import com.wellara.luban.comm.conn.subscribe.Subscriber;
import com.wellara.luban.comm.conn.subscribe.event.HttpBackMsgCountEvent;
import com.wellara.luban.comm.conn.subscribe.event.SubscribeResultEvent;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.ingkee.tracker.Trackers;

import java.util.List;

import xin.banana.base.Optional;

public class TrackCa implements ConnStateObserver, OnPushAckStatusChangedListener {
    /**
     * Value written to a record's stat field when the operation succeeded.
     */
    public static final String SUCCESS = "0";
    /**
     * Value written to a record's stat field when the operation failed or timed out.
     */
    public static final String FAILURE = "1";
    /**
     * Hash of the cause string from the last connect failure that reached
     * shouldTrackConnectFailed. It is static, so every TrackCa instance shares it.
     */
    private static volatile int lastCauseId;
    private final Context context;
    /**
     * Location attached to the sampled RTT records. While it is null, those records go out without
     * country, province or city.
     */
    public static LocationInfo mLocationInfo;
    private LuBanCommManager inkeConnApi;
    /**
     * Written by onExceptionCaught and read, then cleared, by onChannelInActive. This is the only
     * state that links those two callbacks.
     */
    private volatile Throwable lastCause;

    public TrackCa(Context context, LuBanCommManager api) {
        this.context = context;
        this.inkeConnApi = api;
    }

    private LuBanCommManager getApi() {
        return inkeConnApi;
    }

    /**
     * Returns "1" when an active network exists and is connected, otherwise "0". The system is
     * queried on every call, so the flag reflects the state at the moment the record is built.
     */
    private static String getConnStat(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected()) ? "1" : "0";
    }

    /**
     * Falls back to an address with ip "" and port 0 when the api or its connected address is
     * null. Callers can then read ip and port without null checks, and the port is reported as
     * "0".
     */
    private static ConnSocketAddress getConnectedAddress(LuBanCommManager api) {
        return Optional.ofNullable(api)
                .map(LuBanCommManager::getConnectedAddr)
                .orElseGet(() -> new ConnSocketAddress("", 0));
    }

    /**
     * For a null throwable, returns "unknown". Otherwise returns the class name and message joined
     * by "-": an IOException with message "reset" gives "java.io.IOException-reset", and a null
     * message gives "java.io.IOException-null".
     */
    public static String getCause(Throwable e) {
        if (e == null) {
            return "unknown";
        }
        return e.getClass().getName() + "-" + e.getMessage();
    }

    /**
     * Formats a response code as lowercase hex with no padding. For example, 255 becomes "0xff"
     * and 0 becomes "0x0".
     */
    public static String getCause(UInt16 resCode) {
        return "0x" + Integer.toHexString(resCode.intValue());
    }

    public static String str(long v) {
        return String.valueOf(v);
    }

    public static String str(int v) {
        return String.valueOf(v);
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress address, long timeCostInMillis) {
        TrackLinkCaConnect track = new TrackLinkCaConnect();
        track.stat = SUCCESS;
        track.host = address.ip;
        track.port = str(address.port);
        track.cost = str(timeCostInMillis);
        track.cause = "";
        track.conn_state = getConnStat(context);

        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(timeCostInMillis));
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_connect", "quality", false);
    }

    @Override
    public void onUserEvent(Object event) {
        if (event instanceof HandshakeResultEvent) {
            trackHandshake((HandshakeResultEvent) event);
        } else if (event instanceof LoginResultEvent) {
            trackUaLogin((LoginResultEvent) event);
        } else if (event instanceof DecryptBody.DecryptFailEvent) {
            DecryptBody.DecryptFailEvent decryptFailEvent = (DecryptBody.DecryptFailEvent) event;
            trackMsgParseFail(decryptFailEvent.msg, decryptFailEvent.cause);
        } else if (event instanceof UnzipBody.UnzipFailedEvent) {
            UnzipBody.UnzipFailedEvent unzipFailedEvent = (UnzipBody.UnzipFailedEvent) event;
            trackMsgParseFail(unzipFailedEvent.msg, unzipFailedEvent.cause);
        } else if (event instanceof TimeoutEvent) {
            TimeoutEvent timeoutEvent = (TimeoutEvent) event;
            // 0: handshake, 1: login, 2: subscribe, 4: logout
            if (timeoutEvent.code == TimeoutEvent.HANDSHAKE_TIMEOUT) {
                trackHandshakeTimeout();
            } else if (timeoutEvent.code == TimeoutEvent.LOGIN_TIMEOUT) {
                trackUaLoginTimeout();
            } else if (timeoutEvent.code == TimeoutEvent.SUBSCRIBE_TIMEOUT) {
                trackSubscribeTimeout();
            } else if (timeoutEvent.code == TimeoutEvent.LOGOUT_TIMEOUT) {
                trackUaLogoutTimeout();
            }
        } else if (event instanceof SubscribeResultEvent) {
            trackSubscribe((SubscribeResultEvent) event);
        } else if (event instanceof HeartbeatEvent) {
            HeartbeatEvent heartbeatEvent = (HeartbeatEvent) event;
            IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(heartbeatEvent.rtt));
            // Every heartbeat RTT updates the evaluator above. Because Math.random returns a value
            // in [0, 1), only about 1% of heartbeats also produce a link_ca_conn_rtt record.
            if (Math.random() <= 0.01) {
                TrackLinkCaConnRtt track = new TrackLinkCaConnRtt();
                track.rtt = String.valueOf(heartbeatEvent.rtt);
                if (mLocationInfo != null) {
                    track.coutry = mLocationInfo.coutry;
                    track.provience = mLocationInfo.provience;
                    track.city = mLocationInfo.city;
                }
                //网络质量数据
                NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
                track.net_status = report.getNetQualityString();
                track.net_score = String.valueOf(report.delayScore);
                track.stability_score = String.valueOf(report.stabilityScore);
                track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
                Trackers.getInstance().sendTrackData(track, "link_ca_conn_rtt", "quality", false);
            }
        } else if (event instanceof HttpBackMsgCountEvent) {
            HttpBackMsgCountEvent httpBackMsgCountEvent = (HttpBackMsgCountEvent) event;
            TrackLinkCaBackup track = new TrackLinkCaBackup();
            track.cost = String.valueOf(httpBackMsgCountEvent.cost);
            // A successful backup fetch is recorded with code "200". A failed one records the
            // event's error message in the same field.
            track.code = httpBackMsgCountEvent.success ? "200" : httpBackMsgCountEvent.errorMsg;
            track.conn_state = getConnStat(context);
            track.msg_count = String.valueOf(httpBackMsgCountEvent.msgCount);
            Trackers.getInstance().sendTrackData(track, "link_ca_backup", "quality", false);
        }
    }

    /**
     * No cost was measured, so the record uses a fixed "10000" and cause "timeout". Unlike the
     * handshake and login timeouts, it neither feeds a sample to the evaluator nor attaches
     * quality scores.
     */
    private void trackSubscribeTimeout() {
        ConnSocketAddress address = getConnectedAddress(getApi());
        TrackLinkCaSubscribe track = new TrackLinkCaSubscribe();
        track.stat = FAILURE;
        track.host = address.ip;
        track.port = str(address.port);
        track.cost = "10000";
        track.cause = "timeout";
        track.conn_state = getConnStat(context);
        Trackers.getInstance().sendTrackData(track, "link_ca_subscribe", "quality", false);
    }

    private void trackSubscribe(SubscribeResultEvent event) {
        ConnSocketAddress address = getConnectedAddress(getApi());
        // Every action other than ACTION_SUBSCRIBE, whatever its value, is recorded as an
        // unsubscribe under link_ca_unsubscribe.
        if (event.action == Subscriber.ACTION_SUBSCRIBE) {
            TrackLinkCaSubscribe track = new TrackLinkCaSubscribe();
            track.stat = (event.success ? SUCCESS : FAILURE);
            track.host = address.ip;
            track.port = str(address.port);
            track.cost = str(event.cost);
            track.cause = getCause(event.resCode);
            track.conn_state = getConnStat(context);
            Trackers.getInstance().sendTrackData(track, "link_ca_subscribe", "quality", false);
        } else {
            TrackLinkCaUnsubscribe track = new TrackLinkCaUnsubscribe();
            track.stat = (event.success ? SUCCESS : FAILURE);
            track.host = address.ip;
            track.port = str(address.port);
            track.cost = str(event.cost);
            track.cause = getCause(event.resCode);
            track.conn_state = getConnStat(context);
            Trackers.getInstance().sendTrackData(track, "link_ca_unsubscribe", "quality", false);
        }
    }

    /**
     * The handshake cost is treated as an RTT sample and fed to the evaluator before the scores
     * are read. A failed handshake therefore also contributes its cost to the quality figures.
     */
    private void trackHandshake(HandshakeResultEvent event) {
        TrackLinkCaHandshake track = new TrackLinkCaHandshake();
        track.stat = event.success ? SUCCESS : FAILURE;
        ConnSocketAddress address = getConnectedAddress(getApi());
        track.host = address.ip;
        track.port = str(address.port);
        track.cost = str(event.cost);
        track.cause = getCause(event.resCode);
        track.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.cost));
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_handshake", "quality", false);
    }

    /**
     * The timeout is reported as a failure with cost "10000". The same 10000.0 is fed to the
     * evaluator as an RTT sample, so a timeout pulls the delay and stability scores down like a
     * very slow round trip.
     */
    private void trackHandshakeTimeout() {
        TrackLinkCaHandshake track = new TrackLinkCaHandshake();
        track.stat = FAILURE;
        ConnSocketAddress address = getConnectedAddress(getApi());
        track.host = address.ip;
        track.port = str(address.port);
        track.cost = "10000";
        track.cause = "timeout";
        track.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_handshake", "quality", false);
    }

    /**
     * Mirrors trackHandshake for the login result: the cost becomes an RTT sample, and the
     * response code is rendered in hex as the cause.
     */
    private void trackUaLogin(LoginResultEvent event) {
        TrackLinkCaLogin track = new TrackLinkCaLogin();
        track.stat = event.success ? SUCCESS : FAILURE;
        ConnSocketAddress address = getConnectedAddress(getApi());
        track.host = address.ip;
        track.port = str(address.port);
        track.cost = str(event.cost);
        track.cause = getCause(event.resCode);
        track.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.cost));
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_login", "quality", false);
    }

    /**
     * Mirrors trackHandshakeTimeout for login, feeding the same 10000.0 sample and reporting under
     * link_ca_login.
     */
    private void trackUaLoginTimeout() {
        TrackLinkCaLogin track = new TrackLinkCaLogin();
        track.stat = FAILURE;
        ConnSocketAddress address = getConnectedAddress(getApi());
        track.host = address.ip;
        track.port = str(address.port);
        track.cost = "10000";
        track.cause = "timeout";
        track.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_login", "quality", false);
    }

    /**
     * Builds the same record type, event name and field values as trackUaLoginTimeout. In the sent
     * data, a logout timeout and a login timeout carry identical fields.
     */
    private void trackUaLogoutTimeout() {
        TrackLinkCaLogin track = new TrackLinkCaLogin();
        track.stat = FAILURE;
        ConnSocketAddress address = getConnectedAddress(getApi());
        track.host = address.ip;
        track.port = str(address.port);
        track.cost = "10000";
        track.cause = "timeout";
        track.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_login", "quality", false);
    }

    /**
     * Copies the header fields of the frame that failed to decrypt or unzip into the record as
     * decimal strings; the frame and those header fields are dereferenced without checks. No
     * sample is fed to the evaluator, so the scores are read as they stand.
     */
    private void trackMsgParseFail(InkeProtocol protocol, Throwable cause) {
        TrackLinkCaParseFail track = new TrackLinkCaParseFail();
        ConnSocketAddress address = getConnectedAddress(getApi());
        track.host = address.ip;
        track.port = str(address.port);
        track.cmd = str(protocol.cmd.intValue());
        track.seq = str(protocol.seq.intValue());
        track.version = str(protocol.version.intValue());
        track.rescode = str(protocol.rescode.intValue());
        track.body_len = str(protocol.bodyLength.intValue());
        track.cause = getCause(cause);
        track.conn_state = getConnStat(context);
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_parse_fail", "quality", false);
    }

    @Override
    public void onConnectFailed(Throwable cause, long timeCostInMillis) {
        if (cause instanceof InkeConnException.InvalidConnAddressException) {
            return;
        }
        if (cause instanceof InkeConnException.NoNetWorkException) {
            return;
        }

        TrackLinkCaConnect track = new TrackLinkCaConnect();
        track.stat = FAILURE;
        track.host = "";
        track.port = "";
        track.cost = str(timeCostInMillis);
        track.cause = getCause(cause);
        track.conn_state = getConnStat(context);
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        // A record is built and scores are read even when it is then suppressed. For example,
        // causes A, A, B, A produce records for the first A, B and the last A only.
        if (shouldTrackConnectFailed(track.cause)) {
            Trackers.getInstance().sendTrackData(track, "link_ca_connect", "quality", false);
        }
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        // Only the most recent cause is kept. Several exceptions before one break report just the
        // last of them.
        this.lastCause = cause;
    }

    @Override
    public void onChannelInActive() {
        ConnSocketAddress address = getConnectedAddress(getApi());
        TrackLinkCaConnBreak track = new TrackLinkCaConnBreak();
        track.host = address.ip;
        track.port = str(address.port);
        track.conn = "ca";
        // lastCause is cleared after reporting, so a later break with no new exception in between
        // reports "unknown", not the earlier cause.
        track.cause = getCause(lastCause);
        lastCause = null;
        track.conn_state = getConnStat(context);
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = report.getNetQualityString();
        track.net_score = String.valueOf(report.delayScore);
        track.stability_score = String.valueOf(report.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_conn_break", "quality", false);
    }

    /**
     * Compares cause strings by hashCode rather than by equality, so two different strings with
     * the same hash also count as a repeat. The stored hash is updated on every call, so a
     * suppressed repeat still resets the comparison for the next cause.
     */
    static boolean shouldTrackConnectFailed(String cause) {
        boolean should = true;
        int causeId = cause.hashCode();
        if (causeId == lastCauseId) {
            should = false;
        }
        lastCauseId = causeId;
        return should;
    }

    @Override
    public void onPushArrive(long uid, List<String> tasks) {
        TrackPushLinkArrive track = new TrackPushLinkArrive();
        track.uid = String.valueOf(uid);
        track.taskid = TextUtils.join(",", tasks);
        Trackers.getInstance().sendTrackData(track, "push_link_arrive", "quality", false);
    }

    @Override
    public void onSendSynResult(long uid, List<String> tasks, int result, Throwable cause) {
        TrackPushLinkSyn track = new TrackPushLinkSyn();
        track.uid = String.valueOf(uid);
        track.taskid = TextUtils.join(",", tasks);
        track.stat = String.valueOf(result);
        track.cause = TrackCa.getCause(cause);
        Trackers.getInstance().sendTrackData(track, "push_link_syn", "quality", false);
    }

    @Override
    public void onRevAckResult(long uid, List<String> tasks) {
        TrackPushLinkAck track = new TrackPushLinkAck();
        track.uid = String.valueOf(uid);
        track.taskid = TextUtils.join(",", tasks);
        Trackers.getInstance().sendTrackData(track, "push_link_ack", "quality", false);
    }
}
