package com.quavatro.iknetevaluator.model;

/**
 * The network quality derived from the recent RTT samples: a delay score and a stability score,
 * each 0 (worst) to 100 (best), and a label for both together.
 */
public class NetQualityReport {

    public static final String UNKNOWN = "unknown";
    public static final String GOOD = "good";
    public static final String NORMAL = "normal";
    public static final String POOR = "poor";
    public static final String BAD = "bad";

    public final int delayScore;
    public final int stabilityScore;
    private final String netQuality;

    public NetQualityReport(int delayScore, int stabilityScore, String netQuality) {
        this.delayScore = delayScore;
        this.stabilityScore = stabilityScore;
        this.netQuality = netQuality;
    }

    public String getNetQualityString() {
        return netQuality;
    }
}
