/*
 * Carries the outcome of one HTTP backup round: whether it succeeded, how many frames were
 * decoded, the error text and the elapsed milliseconds.
 */
package com.wellara.luban.comm.conn.subscribe.event;

public class HttpBackMsgCountEvent {
    public boolean success;
    public int msgCount;
    public String errorMsg;
    public long cost;

    public HttpBackMsgCountEvent(boolean success, int msgCount, String errorMsg, long cost) {
        this.success = success;
        this.msgCount = msgCount;
        this.errorMsg = errorMsg;
        this.cost = cost;
    }
}
