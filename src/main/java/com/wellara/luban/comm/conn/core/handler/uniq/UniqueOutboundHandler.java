/*
 * Stamps each outgoing protocol message's JSON header with the largest id held by the Unique (as
 * max-id) and a rising sequence number (as xid), then passes the message on. Each step re-parses
 * and rewrites headerInJson, so max-id is written first and is still present when xid is added.
 * Messages of other types, and messages whose header fails to parse, still go out without these
 * fields.
 */
package com.wellara.luban.comm.conn.core.handler.uniq;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.codec.InkeNettyHandler;
import com.wellara.luban.comm.conn.core.util.ConnLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;


public class UniqueOutboundHandler
        extends ChannelOutboundHandlerAdapter
        implements InkeNettyHandler {

    private static final String TAG = "UniqueOutboundHandler";

    private final Unique unique;

    public UniqueOutboundHandler(Unique unique) {
        this.unique = unique;
    }

    /**
     * Static, so one counter is shared by every instance of this handler in the process.
     */
    private static AtomicInteger xid = new AtomicInteger(0);

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof InkeProtocol) {
            InkeProtocol protocol = (InkeProtocol) msg;

            // 1、添加max-id
            // 2、添加xid
            addLocalMaxId(protocol);
            addXid(protocol);
        }


        super.write(ctx, msg, promise);
    }


    public void addLocalMaxId(InkeProtocol protocol) {
        // Does nothing when the Unique has recorded no id yet, leaving the header as it was.
        unique.getMaxId().ifPresent(maxId -> {
            try {

                String headerInJson = protocol.headerInJson;
                JSONObject jsonObject;
                // An empty or null header starts a fresh JSON object instead of being parsed.
                if (TextUtils.isEmpty(headerInJson)) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(headerInJson);
                }

                jsonObject.put("max-id", maxId);
                protocol.headerInJson = jsonObject.toString();
            } catch (Exception e) {
                ConnLog.e(TAG, "添加max-id发生异常", e);
            }
        });

    }

    public void addXid(InkeProtocol protocol) {

        try {
            String headerInJson = protocol.headerInJson;
            JSONObject jsonObject;
            if (TextUtils.isEmpty(headerInJson)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(headerInJson);
            }

            int id = xid.incrementAndGet();
            // Past Integer.MAX_VALUE the counter wraps to a negative value; it is then reset to 0
            // and incremented, so the next xid is 1 and xids stay positive.
            if (id < 0) {
                xid.getAndSet(0);
                id = xid.incrementAndGet();
            }
            jsonObject.put("xid", id);

            protocol.headerInJson = jsonObject.toString();
        } catch (Exception e) {
            // On failure headerInJson is not reassigned and the message is still written.
            ConnLog.e(TAG, "添加xid发生异常", e);
        }
    }

}
