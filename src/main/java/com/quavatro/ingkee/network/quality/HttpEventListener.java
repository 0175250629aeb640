package com.quavatro.ingkee.network.quality;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.TcpRttReport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * Feeds the network quality evaluator from the HTTP client: each TCP connect's duration is an RTT
 * sample, and calls are counted while in flight. One listener per call.
 */
public class HttpEventListener extends EventListener {

    public static final EventListener.Factory FACTORY = call -> new HttpEventListener();

    private long mConnectStartNanos;

    @Override
    public void callStart(Call call) {
        IkNetQualityEvaluator.getInstance().onCallStart();
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        mConnectStartNanos = System.nanoTime();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        double millis = (System.nanoTime() - mConnectStartNanos) / 1e6;
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(millis));
    }

    @Override
    public void callEnd(Call call) {
        IkNetQualityEvaluator.getInstance().onCallEnd();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        IkNetQualityEvaluator.getInstance().onCallEnd();
    }
}
