/*
 * Callback for requests and connection steps: onSuccess receives the response, and onFail receives
 * a code from the constants here, an optional Throwable and an optional response. The codes group
 * by range: 0 and -1 are general, 100x cover sending, 200x cover starting the connection, and 300x
 * cover subscribe and unsubscribe. The shared no-op instance is used where no result is wanted.
 */
package com.wellara.luban.comm.conn.conn;

import org.json.JSONObject;

/**
 * 返回数据回调
 */
public interface Callback {

    /**
     * 请求成功
     */
    int CODE_SUCCESS = 0;

    /**
     * 请求失败
     */
    int CODE_FAIL = -1;

    /**
     * 请求超时
     */
    int CODE_SEND_TIMEOUT = 1001;

    /**
     * rc4key发生变化，需要重登
     */
    int CODE_SEND_FAIL_RC4KEY = 1002;

    /**
     * 发送空数据
     */
    int CODE_SEND_FAIL_DATA_NULL = 1003;

    /**
     * 用户未登录
     */
    int CODE_SEND_FAIL_NOT_LOGIN = 1004;

    /**
     * uid不能为0
     */
    int CODE_NOT_INT = 1005;


    /**
     * 订阅
     */
    int CODE_SUBSCRIBE = 6001;

    /**
     * Subscribe and unsubscribe failures, split by whether the ID or the server side failed.
     */
    int CODE_SUBSCRIBE_FAIL_ID = 3001;

    int CODE_SUBSCRIBE_FAIL_SERVER = 3002;

    int CODE_UNSUBSCRIBE_FAIL_ID = 3003;

    int CODE_UNSUBSCRIBE_FAIL_SERVER = 3004;

    /**
     * 已开启或正在开启，不能重复开启
     */
    int CODE_CONNECT_HAS_START = 2001;

    /**
     * TCP未建立成功
     */
    int CODE_NO_CONNECT = 2002;

    /**
     * 握手没有成功
     */
    int CODE_HANDSHAKE_FAIL = 2003;

    /**
     * 通道登录失败
     */
    int CODE_LOGIN_FAIL = 2004;

    /**
     * 请求成功
     */
    void onSuccess(JSONObject response);

    /**
     * 请求失败
     */
    void onFail(int code, Throwable throwable, JSONObject response);

    /**
     * Shared, stateless, no-op callback; ConnManager passes it for initial subscriptions and for
     * logins after the first channel activation.
     */
    Callback empty = new Callback() {

        @Override
        public void onSuccess(JSONObject response) {
        }

        @Override
        public void onFail(int code, Throwable throwable, JSONObject response) {
        }
    };
}
