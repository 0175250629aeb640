/*
 * Drops inbound protocol messages whose JSON header carries a msg-id already recorded in the given
 * Unique, and forwards every other message to the next handler. A message with no header, no
 * msg-id or a header that fails to parse is never treated as a duplicate and is passed on.
 */
package com.wellara.luban.comm.conn.core.handler.uniq;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.codec.InkeNettyHandler;
import com.wellara.luban.comm.conn.core.util.ConnLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONObject;

import xin.banana.base.Optional;

public class UniqueInboundHandler
        extends SimpleChannelInboundHandler<InkeProtocol>
        implements InkeNettyHandler {

    private static final String TAG = "UniqueInboundHandler";

    private final Unique unique;

    public UniqueInboundHandler(Unique unique) {
        this.unique = unique;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        // 除去重复的消息
        if (!isDuplicate(msg)) {
            ctx.fireChannelRead(msg);
        } else {
            // A duplicate is only logged and not forwarded, so later handlers never see it.
            ConnLog.w(TAG, "收到重复的消息，msg: " + msg);
        }
    }

    public boolean isDuplicate(InkeProtocol protocol) {
        Optional<Long> id = getId(protocol);
        // Short-circuits when no id is found, so only messages that carry an id are recorded in
        // the Unique window.
        return id.isPresent() && unique.isDuplicate(id.get());
    }

    Optional<Long> getId(InkeProtocol protocol) {
        try {
            String headerInJson = protocol.headerInJson;

            if (TextUtils.isEmpty(headerInJson)) {
                return Optional.empty();
            }

            JSONObject jsonObject = new JSONObject(headerInJson);
            if (!jsonObject.has("msg-id")) {
                return Optional.empty();
            }

            return Optional.of(jsonObject.getLong("msg-id"));
        } catch (Exception e) {
            // Any parse failure, including a msg-id that is not a number, is logged and treated as
            // having no id.
            ConnLog.e(TAG, "获取 msgId failed", e);

            return Optional.empty();
        }
    }

}
