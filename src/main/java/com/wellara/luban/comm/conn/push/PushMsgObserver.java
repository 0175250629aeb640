package com.wellara.luban.comm.conn.push;

import java.util.Observer;

/**
 * Gets each push message (a JSONObject) as the data of update().
 */
public interface PushMsgObserver extends Observer {
}
