package com.quavatro.iknetevaluator.model;

/**
 * One round-trip time sample of a TCP exchange (connect, handshake, heartbeat), in milliseconds.
 */
public class TcpRttReport {

    public final double rtt;

    public TcpRttReport(double rtt) {
        this.rtt = rtt;
    }
}
