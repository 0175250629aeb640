package com.wellara.luban.comm.conn.push;

import java.util.List;

public interface OnPushAckStatusChangedListener {
    void onPushArrive(long uid, List<String> taskIds);

    /** result 0: the ack was sent; 1: it failed with cause. */
    void onSendSynResult(long uid, List<String> taskIds, int result, Throwable cause);

    void onRevAckResult(long uid, List<String> taskIds);
}
