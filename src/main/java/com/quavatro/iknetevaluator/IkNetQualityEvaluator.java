package com.quavatro.iknetevaluator;

import android.content.Context;

import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;

import java.util.ArrayDeque;

/**
 * Rates the network from the last RTT samples (long-connection connects, handshakes, heartbeats
 * and HTTP connects): the delay score falls with the mean RTT, the stability score with the jitter
 * (mean change between consecutive samples). The local congestion score falls with the number of
 * HTTP calls this process has in flight.
 */
public class IkNetQualityEvaluator {

    private static final int WINDOW = 20;
    /** At or under this mean RTT the delay score is 100; at or over {@link #WORST_RTT} it is 0. */
    private static final double BEST_RTT = 100;
    private static final double WORST_RTT = 3000;
    /** Jitter that costs the whole stability score. */
    private static final double WORST_JITTER = 1000;

    private static final IkNetQualityEvaluator sInstance = new IkNetQualityEvaluator();

    private final ArrayDeque<Double> mSamples = new ArrayDeque<>();
    private int mCallsInFlight;

    private IkNetQualityEvaluator() {
    }

    public static IkNetQualityEvaluator getInstance() {
        return sInstance;
    }

    /** Nothing to set up: samples come through updateRttReport, calls through HttpEventListener. */
    public void init(Context context) {
    }

    public synchronized void updateRttReport(TcpRttReport report) {
        if (report == null || report.rtt < 0) {
            return;
        }
        if (mSamples.size() == WINDOW) {
            mSamples.removeFirst();
        }
        mSamples.addLast(report.rtt);
    }

    public synchronized NetQualityReport getNetQuality() {
        if (mSamples.isEmpty()) {
            return new NetQualityReport(0, 0, NetQualityReport.UNKNOWN);
        }
        double sum = 0;
        double jitter = 0;
        Double last = null;
        for (Double rtt : mSamples) {
            sum += rtt;
            if (last != null) {
                jitter += Math.abs(rtt - last);
            }
            last = rtt;
        }
        double mean = sum / mSamples.size();
        jitter = mSamples.size() > 1 ? jitter / (mSamples.size() - 1) : 0;
        int delayScore = score((WORST_RTT - mean) / (WORST_RTT - BEST_RTT));
        int stabilityScore = score(1 - jitter / WORST_JITTER);
        int worst = Math.min(delayScore, stabilityScore);
        String quality = worst >= 80 ? NetQualityReport.GOOD : worst >= 50 ? NetQualityReport.NORMAL
                : worst >= 20 ? NetQualityReport.POOR : NetQualityReport.BAD;
        return new NetQualityReport(delayScore, stabilityScore, quality);
    }

    /** 100 with no HTTP call in flight, 10 less for each call in flight. */
    public synchronized int getLocalCongestionScore() {
        return Math.max(0, 100 - 10 * mCallsInFlight);
    }

    public synchronized void onCallStart() {
        mCallsInFlight++;
    }

    public synchronized void onCallEnd() {
        mCallsInFlight = Math.max(0, mCallsInFlight - 1);
    }

    private static int score(double fraction) {
        return (int) Math.round(100 * Math.max(0, Math.min(1, fraction)));
    }
}
