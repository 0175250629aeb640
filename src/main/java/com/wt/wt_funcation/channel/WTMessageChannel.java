/*
 * Routes string messages sent from Flutter over one named channel to every registered native
 * dispatcher. Callers get a single shared instance through ins(). initMessageChannel must run with
 * the engine's messenger before any dispatcher is registered, because it creates both the channel
 * and the dispatcher list. Each incoming message is parsed as JSON, and its "type" and "data"
 * fields are passed to the dispatchers in registration order.
 */
package com.wt.wt_funcation.channel;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StringCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * flutter 跟native 的 消息交互
 *
 */
public class WTMessageChannel {

    private BasicMessageChannel<String> mMessageChannel;
    private List<MessageDispatcher> dispatcherList;
    /**
     * Created eagerly at class load, so every caller of ins() shares this instance and its state.
     */
    private static WTMessageChannel wtMessageChannel=new WTMessageChannel();

    private WTMessageChannel() {
    }

    public static WTMessageChannel ins() {
        return wtMessageChannel;
    }

    public void initMessageChannel(BinaryMessenger messenger) {
        // The channel name must match the one used on the Flutter side. StringCodec carries each
        // message as a plain string.
        mMessageChannel = new BasicMessageChannel<String>(messenger, "wt/message/native", StringCodec.INSTANCE);
        receiverFlutterMessage();
        // Calling initMessageChannel again replaces the list, dropping earlier registrations.
        dispatcherList = new ArrayList<>();
    }

    public BasicMessageChannel<String> getMessageChannel() {
        return mMessageChannel;
    }

    //接收flutter消息，进行消息分发
    private void receiverFlutterMessage() {
        mMessageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<String>() {
            @Override
            public void onMessage(String message, BasicMessageChannel.Reply<String> reply) {
                Log.d("MessageChannel", "onMessage: "+message);
                try {
                    JSONObject object = new JSONObject(message);
                    // getString throws when a key is absent, so a message missing "type" or "data"
                    // ends in the catch and reaches no dispatcher. For example, {"type":"login"}
                    // is only logged.
                    String type=object.getString("type");
                    String data = object.getString("data");
                    dealMessageHandler(type, data);
                }catch (Exception e){
                    Log.w("MessageChannel","error:"+e.getMessage());
                }
            }
        });
    }

    private void dealMessageHandler(String type, String message) {
        // Dispatchers are called one after another, in the order they were registered.
        for (MessageDispatcher messageDispatcher : dispatcherList) {
            messageDispatcher.dealMessageHandler(type, message);
        }
    }

    public void registerDispatcher(MessageDispatcher messageDispatcher) {
        if (messageDispatcher == null) {
            return;
        }
        // Duplicates are not checked, so a dispatcher registered twice receives each message
        // twice.
        dispatcherList.add(messageDispatcher);
    }

    public void unRegisterDispatcher(MessageDispatcher messageDispatcher) {
        // List.remove drops only the first entry that equals the argument.
        dispatcherList.remove(messageDispatcher);
    }

    public void clearDispatcher() {
        dispatcherList.clear();
    }
}
