/*
 * Holds one outgoing message: command, JSON payload, reply callback, id, and timeout and retry
 * settings. MsgBuilder fills in defaults and hands every value to the package-private constructor.
 * Every field but the callback is final, so only the callback can change after build.
 */
package com.wellara.luban.comm.conn.extend.send;

import com.wellara.luban.comm.api.ConnCallback;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Msg {
  public final UInt16 cmd;
  public final JSONObject data;
  /**
   * Volatile because a sender may replace it after construction, while the timeout task and reply
   * handling read it from other threads.
   */
  public volatile ConnCallback callback;
  public final String id;
  public final int timeoutInSec;
  public final boolean needRetry;
  public final int maxRetryTimes;
  public final int minRetryIntervalInSec;

  Msg(UInt16 cmd, JSONObject data, ConnCallback callback, String id, int timeoutInSec, boolean needRetry, int maxRetryTimes, int minRetryIntervalInSec) {
    this.data = data;
    this.cmd = cmd;
    this.callback = callback;
    this.id = id;
    this.timeoutInSec = timeoutInSec;
    this.needRetry = needRetry;
    this.maxRetryTimes = maxRetryTimes;
    this.minRetryIntervalInSec = minRetryIntervalInSec;
  }

  public static MsgBuilder newMsg(UInt16 cmd, JSONObject data) {
    return new MsgBuilder(cmd, data);
  }

  public static class MsgBuilder {
    /**
     * Shared by all builders, so each builder in this process gets a distinct id: the first is
     * "conn-msg-0", the next "conn-msg-1".
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(0);
    private final UInt16 cmd;
    private final JSONObject data;
    private String id;
    private ConnCallback callback;
    private int timeoutInSec;
    private boolean needRetry;
    private int maxRetryTimes;
    private int minRetryIntervalInSec;

    /**
     * Defaults: no retry, up to 3 retries one second apart if retry is turned on, a 10-second
     * timeout and the empty callback.
     */
    MsgBuilder(UInt16 cmd, JSONObject data) {
      this.needRetry = false;
      this.maxRetryTimes = 3;
      this.minRetryIntervalInSec = 1;
      this.timeoutInSec = 10;
      this.id = genId();
      this.callback = ConnCallback.empty;
      this.cmd = cmd;
      this.data = data;
    }

    private String genId(){
      return "conn-msg-" + idGenerator.getAndIncrement();
    }

    @Deprecated
    public MsgBuilder setNeedRetry(boolean needRetry) {
      this.needRetry = needRetry;
      return this;
    }

    public MsgBuilder setMaxRetryTimes(int maxRetryTimes) {
      this.maxRetryTimes = maxRetryTimes;
      return this;
    }

    public MsgBuilder setMinRetryIntervalInSec(int minRetryIntervalInSec) {
      this.minRetryIntervalInSec = minRetryIntervalInSec;
      return this;
    }

    public MsgBuilder setTimeoutInSec(int timeoutInSec) {
      this.timeoutInSec = timeoutInSec;
      return this;
    }

    /**
     * Replaces the generated id; the counter has already advanced, so that number is skipped.
     */
    public MsgBuilder setId(String id) {
      this.id = id;
      return this;
    }

    public MsgBuilder setCallback(ConnCallback callback) {
      this.callback = callback;
      return this;
    }

    public Msg build() {
      return new Msg(
          cmd,
          data,
          callback,
          id,
          timeoutInSec,
          needRetry,
          maxRetryTimes,
          minRetryIntervalInSec
      );
    }
  }
}
