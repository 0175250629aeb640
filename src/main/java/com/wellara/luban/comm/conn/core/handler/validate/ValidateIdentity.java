/*
 * Answers server identity checks seen on the connection: when a SERVER_CRYPTO message arrives, its
 * body is parsed into a ValidateIdRequest, a reply holding the current uid and a signature from
 * the configuration is built, and it is sent back under SERVER_CRYPTO_RESPONSE. An incoming
 * SERVER_CRYPTO_RESPONSE from the server is only logged. The result of sending the reply is
 * reported through a callback that just logs it.
 */
package com.wellara.luban.comm.conn.core.handler.validate;

import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、提供对服务器发过来的身份验证的处理；
 * 2、提供对身份验证生成的处理；
 */

public class ValidateIdentity implements ConnStateObserver {

    private static final String TAG = "Validate";

    private final ConnManager conn;
    private final ConnectionConfiguration configuration;


    public ValidateIdentity(ConnManager conn, ConnectionConfiguration configuration) {
        this.conn = conn;
        this.configuration = configuration;
    }

    @Override
    public void onChannelRead(InkeProtocol msg) {
        if (Cmd.SERVER_CRYPTO.equals(msg.cmd)) {
            ConnLog.i(TAG, "服务端发起身份验证");
            responseValidate(msg);
        } else if (Cmd.SERVER_CRYPTO_RESPONSE.equals(msg.cmd)) {
            ConnLog.i(TAG, "接收到服务器身份验证结果: " + msg);
        }
    }

    private void responseValidate(InkeProtocol inkeProtocol) {
        try {
            JSONObject content = buildResponse(parseCryptoMessage(inkeProtocol));

            conn.send(Cmd.SERVER_CRYPTO_RESPONSE, content, new Callback() {
                @Override
                public void onFail(int code, Throwable throwable, JSONObject jsonObject) {
                    ConnLog.e(TAG, "身份验证回执消息发送失败:" + code, throwable);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ConnLog.i(TAG, "身份验证回执消息发送成功");
                }
            });
        } catch (Exception e) {
            // Parse and build failures, including the checkState for a missing request, end here
            // and are logged, and no reply is sent.
            ConnLog.e(TAG, "responseValidate", e);
        }
    }

    private ValidateIdRequest parseCryptoMessage(InkeProtocol message) {
        AtomicReference<ValidateIdRequest> cryptoReference = new AtomicReference<>(null);
        // compareAndSet from null keeps only the first object passed to the callback if the body
        // yields more than one.
        ConnUtils.parseBusBufJson(message.text, jsonObject ->
                cryptoReference.compareAndSet(null, ValidateIdRequest.parse(jsonObject)));

        ValidateIdRequest crypto = cryptoReference.get();
        // Throws when no object reached the callback; responseValidate catches it.
        ConnUtils.checkState(crypto != null, "解析crypto失败");

        return crypto;
    }

    private JSONObject buildResponse(ValidateIdRequest crypto) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("uid", conn.getUid().rawValue);
        // The signature is produced by the configuration from the parsed request.
        response.put("sign", configuration.signValidateRequest(crypto));

        return response;
    }
}
