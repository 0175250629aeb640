/*
 * Sends a Msg over the shared connection and turns the reply, a write failure or a timeout into a
 * call on the message's callback. The payload is wrapped into a protocol packet, and an observer
 * that matches replies by sequence number is registered on the connection. Then the write starts
 * and a timer is armed on the configured executor. The returned Cancellable stops the write, the
 * observer and the timer. A deprecated path wraps the callback so that failed messages are sent
 * again after a delay.
 */
package com.wellara.luban.comm.conn.extend.send;

import com.wellara.luban.comm.api.ConnCallback;
import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.parser.BusbufJsonParser;
import com.wellara.luban.comm.conn.core.util.parser.ParserReceiver;
import com.quavatro.ingkee.logger.IKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import xin.banana.base.Supplier;

import org.json.JSONObject;

public class SendEx {
  private static final String TAG = "SendEx";
  private final ConnManager mConnManager;
  private final ConnectionConfiguration config;
  private final Connection mConnection;
  private final CallbackSupport callbackSupport;

  public SendEx(ConnManager connManager) {
    this(connManager, DefaultCallbackSupport.outInstance);
  }

  public SendEx(ConnManager connManager, CallbackSupport callbackSupport) {
    this.callbackSupport = callbackSupport;
    mConnManager = connManager;
    // Both are fetched once here and reused for every send.
    config = ConfigurationManager.getConfig();
    mConnection = mConnManager.getConnection();
  }

  /**
   * Each message gets a single attempt; the retry fields of Msg are not read on this path.
   */
  public Cancellable send(Msg msg){
    return sendWithoutRetry(msg);
  }

  private Cancellable sendWithoutRetry(Msg msg){
    InkeProtocol protocol = createRequestProtocol(msg.cmd, msg.data);
    // The send is passed as a supplier so it runs only after the reply observer is registered.
    return observeSendCallback(msg, protocol, () -> mConnManager.send(protocol, new Callback(){
      @Override
      public void onFail(int code, Throwable throwable, JSONObject response) {
        // A write failure reports its code and the throwable's message, or an empty string if
        // there is no throwable.
        msg.callback.onResponse(code, throwable == null ? "" : throwable.getMessage(), response);
      }

      // A successful write only logs; the business reply reaches the callback through the
      // observer.
      @Override
      public void onSuccess(JSONObject response) {
        ConnLog.w(TAG, "发送成功, msg: " + msg.id);
      }
    }));
  }

  // 检测超时
  private Cancellable observeSendCallback(Msg msg, InkeProtocol request, Supplier<io.netty.util.concurrent.Future<Void>> send){
    // Holds the timer created further down, so the observer, which is built before the timer
    // exists, can cancel it once the reply arrives.
    AtomicReference<ScheduledFuture> timeoutFutureCapture = new AtomicReference<>(null);
    ConnStateObserver observer = new ConnStateObserver(){
      @Override
      public void onChannelRead(InkeProtocol protocol) {
        // 只处理发送消息的返回
        if (!callbackSupport.isSeqResponse(request, protocol)) {
          return;
        }
        IKLog.i(TAG, "收到上行消息回包，数据为：" + protocol.toString());
        // 清除掉timeoutFuture
        final ScheduledFuture timeoutFuture = timeoutFutureCapture.get();
        if (timeoutFuture != null && !timeoutFuture.isDone()){
          timeoutFuture.cancel(true);
        }
        // 清除register
        mConnection.unregisterConnStateObserver(this);
        final String json = protocol.text;
        // A reply without a result code reports -1.
        final int rspCode = protocol.rescode == null ? -1 : protocol.rescode.intValue();
        BusbufJsonParser.parse(json, new ParserReceiver(){
          @Override
          public void onParse(JSONObject jsonContent) {
            // The code passed on is the packet's result code; the text only says whether ConnUtils
            // counts the packet as a success.
            String errorMsg = ConnUtils.isSuccess(protocol) ? "成功" : "失败";
            msg.callback.onResponse(rspCode, errorMsg, jsonContent);
          }

          @Override
          public void onError(String error) {
            String reason = (ConnUtils.isSuccess(protocol) ? "成功：" : "失败：") + error;
            // Reply text that cannot be parsed still reaches the callback, with null content and
            // the parser error in the message.
            msg.callback.onResponse(rspCode, reason, null);
          }
        });
      }

    };
    // Registered before the send so a fast reply is not missed. It stays until a matching reply,
    // the timeout or cancel removes it.
    mConnection.registerConnStateObserver(observer);
    final io.netty.util.concurrent.Future<Void> future = send.get();
    // A null write future means nothing was sent: the observer is removed and this method makes no
    // callback.
    if (future == null) {
      mConnection.unregisterConnStateObserver(observer);
      return Cancellable.empty;
    }
    // A failed write has already reported its failure and gets no reply, so its observer goes.
    future.addListener(f -> {
      if (!f.isSuccess()) {
        mConnection.unregisterConnStateObserver(observer);
      }
    });

    // With timeoutInSec of 0 or less no timer runs, and the observer stays registered until a
    // reply, a failed write or cancel.
    if (msg.timeoutInSec > 0){
      timeoutFutureCapture
          .set(config.executorService().schedule(()->{
            // Reports 1001 while the write is still pending or once it is written with no reply
            // yet. A failed write has already reported its failure.
            if(!future.isDone() || future.isSuccess()){
              future.cancel(true);
              msg.callback.onResponse(Callback.CODE_SEND_TIMEOUT, "发送超时", null);
            }
            mConnection.unregisterConnStateObserver(observer);
          }, msg.timeoutInSec, TimeUnit.SECONDS));
    }

    // Cancelling makes no callback; it stops an unfinished write, removes the observer and stops
    // the timer.
    return Cancellable.of(()-> {
      if (!future.isDone()){
        future.cancel(true);
      }
      mConnection.unregisterConnStateObserver(observer);
      final ScheduledFuture timeoutFuture = timeoutFutureCapture.get();
      if (timeoutFuture != null && !timeoutFuture.isDone()){
        timeoutFuture.cancel(true);
      }
    });
  }

  /**
   * The manager wraps the payload into text, which is then set on a packet the manager creates for
   * the command.
   */
  private InkeProtocol createRequestProtocol(UInt16 cmd, JSONObject data) {
    String rawText = mConnManager.wrapAsOutBoundMsg(data);
    InkeProtocol inkeProtocol = mConnManager.create(cmd);
    inkeProtocol.text = rawText;
    return inkeProtocol;
  }

  /**
   * Reports a non-zero "err" from the body together with its "c" text, reports 1001 when there is
   * no body, and reports nothing when err is 0 or missing.
   */
  private void setResultCallback(JSONObject responseJson, ConnCallback callback) {
    JSONObject bodyJson = responseJson.optJSONObject("b");
    if (bodyJson != null) {
      int err = bodyJson.optInt("err");
      if (err != 0) {
        callback.onResponse(err, bodyJson.optString("c"), responseJson);
      }
    } else {
      callback.onResponse(1001, "发送失败", responseJson);
    }
  }

  // 自动重试
  @Deprecated
  private Cancellable sendWithRetry(Msg msg){
    // Retries need a timeout, a positive interval and a positive count.
    ConnUtils.checkState(msg.timeoutInSec > 0);
    ConnUtils.checkArgument(msg.minRetryIntervalInSec > 0);
    ConnUtils.checkArgument(msg.maxRetryTimes > 0);
    AtomicInteger retryCount = new AtomicInteger(0);
    List<Cancellable> cancellables = new ArrayList<>();
    ConnCallback oldCallback = msg.callback;
    // Wraps the callback inside the Msg itself, so every later attempt reports through the
    // wrapper. Example with maxRetryTimes 3: failures one to three see counts 0, 1 and 2, and each
    // schedules a resend after minRetryIntervalInSec. The fourth failure sees 3 and reaches the
    // original callback, so at most four attempts are made.
    msg.callback = (errorCode, errorMessage, responseJson) -> {
      if (errorCode == Callback.CODE_SUCCESS) {
        oldCallback.onResponse(errorCode, errorMessage, responseJson);
      }
      else {
        if (retryCount.getAndIncrement() < msg.maxRetryTimes){
          ScheduledFuture future = config.executorService().schedule(() -> {
            //noinspection deprecation
            Cancellable cancellable = sendWithoutRetry(msg);
            updateCancellable(cancellables, cancellable);
          }, msg.minRetryIntervalInSec, TimeUnit.SECONDS);
          // Pending timers and every attempt are collected so cancel can stop whichever is still
          // live.
          updateCancellable(cancellables, Cancellable.of(()->{
            if (!future.isDone()){
              future.cancel(true);
            }
          }));
        } else {
          oldCallback
              .onResponse(errorCode, errorMessage, responseJson);
        }
      }
    };
    //noinspection deprecation
    Cancellable cancellable = sendWithoutRetry(msg);
    updateCancellable(cancellables, cancellable);
    return new Cancellable(){

      @Override
      public void cancel() {
        super.cancel();
        // Locks the same monitor as updateCancellable, so the list is not changed while it is
        // being walked.
        synchronized (SendEx.this){
          for(Cancellable cancellable : cancellables){
            if (!cancellable.isCanceled()){
              cancellable.cancel();
            }
          }
        }
      }
    };
  }

  private void updateCancellable(List<Cancellable> cancellables, Cancellable cancellable){
    synchronized (SendEx.this){
      cancellables.add(cancellable);
    }
  }
}
