/*
 * Handles push packets from the server. Ordinary pushes are published at once to the registered
 * PushMsgObservers. In single-push-response packets, entries marked needack that have a task id
 * are held back and acknowledged to the server in one batch. They are published only when a later
 * sync packet from the server names their task id. The optional listener hears when such pushes
 * arrive, how the acknowledgement send went and which task ids a sync carried; a client must be
 * attached before acknowledgements can be sent, and each connection start drops the held entries.
 */
package com.wellara.luban.comm.conn.push;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.facade.InKeConnClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushConnStateObserver implements ConnStateObserver {
  private static final String TAG = "PushConnStateObserver";
  /**
   * Held entries keyed by task id; a repeated task id replaces the earlier entry. The map is
   * concurrent because entries are added and removed on reads, in the ack callback and at
   * connection start.
   */
  private final Map<String, JSONObject> needAckResponseMsgs = new ConcurrentHashMap<>();

  private InKeConnClient mConnClient;
  private final PushExtendObservable mObservables = new PushExtendObservable();
  private volatile OnPushAckStatusChangedListener listener;

  public void attachConnClient(InKeConnClient connClient) {
    mConnClient = connClient;
  }

  public void setOnPushAckStatusChangedListener(OnPushAckStatusChangedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onChannelRead(InkeProtocol protocol) {
    if (Cmd.PUSH.equals(protocol.cmd)) {
      ConnLog.d(TAG, "收到推送消息~");
      if (!Basic.SINGLE_PUSH_RESPONSE.equals(protocol.basic)) {
        ConnUtils.parseBusBufJson(protocol.text, this::publishNewMsg);
      } else {
        final List<String> taskIdList = new ArrayList<>();
        ConnUtils.parseBusBufJson(protocol.text, msg->{
          // An entry that needs an ack but has no task id is neither held nor published.
          if (msg.optBoolean("needack", false)){
            String taskId = msg.optString("taskid");
            if (!TextUtils.isEmpty(taskId)){
              taskIdList.add(taskId);
              needAckResponseMsgs.put(taskId, msg);
            }
          } else {
            publishNewMsg(msg);
          }
        });

        if (!taskIdList.isEmpty()){
          ConnLog.d(TAG, "needAckList = " + taskIdList.toString());
          // Without a client the entries stay held, but no ack is sent and the listener is not
          // told.
          if (mConnClient == null) {
            ConnLog.d(TAG, "onChannelRead conn is null");
            return;
          }
          if (listener != null) {
            listener.onPushArrive(mConnClient.getUid().rawValue, taskIdList);
          }
          final String body = prepareResponseBody(taskIdList);
          final InkeProtocol responseProtocol = mConnClient.create(Cmd.PUSH_ACK_TO_SERVER);
          // 设置basic
          responseProtocol.basic = Basic.SINGLE_PUSH_RESPONSE;
          // 设置headerInJson
          responseProtocol.headerInJson = protocol.headerInJson;
          // 设置body
          responseProtocol.body = ConnUtils.str2Bytes(body);
          mConnClient.send(responseProtocol, new Callback() {
            @Override
            public void onFail(int errorCode, Throwable t, JSONObject extra) {
              ConnLog.e(TAG, "推送ACK消息发送失败，code: " + errorCode, t);
              // A failed ack discards the held entries, so a later sync for them publishes
              // nothing; the listener gets status 1 here, or 0 on success.
              for (String taskId: taskIdList){
                needAckResponseMsgs.remove(taskId);
              }
              if (listener != null) {
                listener.onSendSynResult(mConnClient.getUid().rawValue, taskIdList, 1, t);
              }
            }

            @Override
            public void onSuccess(JSONObject response) {
              ConnLog.i(TAG, "推送ACK消息发送完成");
              if (listener != null) {
                listener.onSendSynResult(mConnClient.getUid().rawValue, taskIdList, 0, null);
              }
            }
          });

        }
      }
    } else {
      if (Cmd.PUSH_SYNC_FROM_SERVER.equals(protocol.cmd)){
        List<String> taskList =  new ArrayList<>();
        ConnUtils.parseBusBufJson(protocol.text, data->{
          String taskId = data.optString("taskid");
          if (!TextUtils.isEmpty(taskId)){
            taskList.add(taskId);
            // Only task ids still held are published, each once, since the entry is removed;
            // unknown ids are only listed for the listener.
            if (needAckResponseMsgs.containsKey(taskId)){
              JSONObject msg = needAckResponseMsgs.remove(taskId);
              publishNewMsg(msg);
            }
          }
        });
        ConnLog.d(TAG, "收到推送ACK响应，taskList = " + taskList.toString());
        if (listener != null){
          listener.onRevAckResult(mConnClient.getUid().rawValue, taskList);
        }
      }

    }
  }

  /**
   * Builds an array with one {"taskid": id} object per id, in order, which the client wraps into
   * the outbound text.
   */
  private String prepareResponseBody(Iterable<String> taskIdList) {
    final JSONArray content = new JSONArray();
    for(String taskId : taskIdList){
      try {
        JSONObject contentItem = new JSONObject();
        contentItem.put("taskid", taskId);
        content.put(contentItem);
      } catch (JSONException e) {
        throw new RuntimeException("impossible", e);
      }
    }
    return mConnClient.wrapAsOutBoundMsg(content);
  }

  @Override
  public void onConnectStart() {
    // Entries still waiting for a sync are dropped when a connection starts, so they are never
    // published.
    needAckResponseMsgs.clear();
  }

  public void registerMsgObserver(PushMsgObserver observer) {
    mObservables.addObserver(observer);
  }

  public void unregisterMsgObserver(PushMsgObserver observer) {
    mObservables.deleteObserver(observer);
  }

  public final void publishNewMsg(JSONObject data) {
    mObservables.setChanged();
    mObservables.notifyObservers(data);
  }

}
