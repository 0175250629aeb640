/*
 * Drives the user connection through handshake, login and logout, and reports outcomes to a
 * pending caller callback and to an optional ILoginListener. login starts the handshake; a
 * successful HandshakeResultEvent starts Login, and a successful LoginResultEvent completes the
 * caller's login callback. Incoming packets are offered to Handshake, Login and Logout in turn,
 * and their result and timeout events come back through onUserEvent. Failures are reported to the
 * pending callback and then retried through reHandshake, reLogin or reLogout, while encryption is
 * delegated to the Handshake instance.
 */
package com.wellara.luban.comm.conn.core.handler.login;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.IEncrypt;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.handler.handshake.Handshake;
import com.wellara.luban.comm.conn.core.handler.handshake.HandshakeResultEvent;
import com.wellara.luban.comm.conn.core.time.TimeoutEvent;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper implements ConnStateObserver, IEncrypt {

    private static final String TAG = "LoginHelper";
    private final ILoginListener mLoginListener;
    protected final Login login;
    protected final Logout logout;
    private final Handshake handshake;
    /**
     * Pending caller callbacks for the current login and logout; most outcome branches null them
     * after reporting, so retries that follow do not report to the same caller again.
     */
    private Callback mLoginCallback, mLogoutCallback;

    public LoginHelper(ConnManager manager, ILoginListener listener) {
        this.mLoginListener = listener;
        this.handshake = new Handshake(manager, Cmd.HAND_SHAKE_USER_CONNECTION);
        this.login = new Login(manager);
        this.logout = new Logout(manager);
    }

    public boolean isLogin() {
        return login.isLogin();
    }

    public void refreshAtomInfo() {
        login.refreshAtomInfo();
    }


    public void login(Callback callback) {
        ConnLog.i(TAG, "1. channelActive, start handshake");
        // Stored before the handshake starts, because the login outcome arrives later through
        // onUserEvent rather than through this call.
        this.mLoginCallback = callback;
        handshake(callback);
    }

    private void handshake(final Callback callback) {
        handshake.handshake(new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject object) {
                callback.onFail(code, throwable, object);
                // A failed handshake send is reported and then retried with the same callback; a
                // successful send needs nothing here because the result arrives as a
                // HandshakeResultEvent.
                handshake.reHandshake("send handshake fail", callback);
            }

            @Override
            public void onSuccess(JSONObject object) {
            }
        });
    }

    public void logout(Callback callback) {
        this.mLogoutCallback = callback;
        logout.logout(new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject object) {
                if (mLogoutCallback != null) {
                    mLogoutCallback.onFail(code, throwable, object);
                }
                // The logout callback stays set after a send failure so the retried logout can
                // still report to it.
                logout.reLogout(mLogoutCallback);
            }

            @Override
            public void onSuccess(JSONObject object) {
            }
        });
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return handshake.encrypt(data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return handshake.decrypt(data);
    }

    @Override
    public void onChannelRead(InkeProtocol protocol) {
        // Every packet goes to all three handlers, and each decides for itself what to act on.
        handshake.onChannelRead(protocol);
        login.onChannelRead(protocol);
        logout.onChannelRead(protocol);
    }

    @Override
    public void onChannelInActive() {
        // A dropped channel clears Login's success flag, so isLogin reports false until the next
        // successful login reply.
        login.onChannelInActive();
    }

    @Override
    public void onShutdown() {
        handshake.onShutdown();
        login.onShutdown();
        logout.onShutdown();
    }

    @Override
    public void onUserEvent(Object event) {
        /* 握手事件 */
        if (event instanceof HandshakeResultEvent) {
            HandshakeResultEvent result = (HandshakeResultEvent) event;
            if (result.success) {
                ConnLog.i(TAG, "2. handshake success, start login");
                if (mLoginListener != null) {
                    mLoginListener.handshakeSuccess();
                }
                // A login send failure is only reported here; no retry is started from this
                // callback.
                login.login(new Callback() {
                    @Override
                    public void onFail(int code, Throwable throwable, JSONObject object) {
                        if (mLoginCallback != null) {
                            mLoginCallback.onFail(code, throwable, object);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                    }
                });
            } else {
                ConnLog.i(TAG, "2. handshake fail");
                if (mLoginCallback != null) {
                    mLoginCallback.onFail(Callback.CODE_HANDSHAKE_FAIL, new InkeConnException(
                            "握手失败," + result.resCode + "正在重试.."), null);
                    mLoginCallback = null;
                }
                // The retry reports to Callback.empty because the caller's callback, if it was
                // set, has been failed and cleared above.
                handshake.reHandshake("handshake failed", Callback.empty);
            }
        }
        /* 登录事件 */
        if (event instanceof LoginResultEvent) {
            LoginResultEvent result = (LoginResultEvent) event;
            if (result.success) {
                ConnLog.i(TAG, "3. login success, prepared for business msg. Oh Ye!");
                // The caller and the listener are notified inside the parse callback, with the
                // parsed bus buffer object.
                ConnUtils.parseBusBufJson(result.text, object -> {
                    if (mLoginCallback != null) {
                        mLoginCallback.onSuccess(object);
                        mLoginCallback = null;
                    }
                    if (mLoginListener != null) {
                        mLoginListener.loginSuccess();
                    }
                });
            } else {
                ConnLog.i(TAG, "3. login fail");
                if (mLoginCallback != null) {
                    mLoginCallback.onFail(Callback.CODE_LOGIN_FAIL,
                            new InkeConnException("登录失败," + result.resCode + "正在重试.."), null);
                    mLoginCallback = null;
                }
                // Retries go through Login's backoff; a later successful LoginResultEvent still
                // notifies the listener even though the caller's callback was cleared.
                login.reLogin(Callback.empty);
            }
        }
        /* 退出事件 */
        if (event instanceof LogoutResultEvent) {
            LogoutResultEvent result = (LogoutResultEvent) event;
            if (result.success) {
                ConnLog.i(TAG, "logout success !!");
                // isLogin() reads Login's flag, which a logout must clear too.
                login.onChannelInActive();
                // Empty text, or text that fails to parse, gives the caller a null object instead
                // of an error.
                String text = result.text;
                JSONObject object = null;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        object = new JSONObject(text);
                    } catch (JSONException jsonException) {
                        ConnLog.i(TAG, "logout success, json parse fail:" + jsonException.getMessage());
                    }
                }
                if (mLogoutCallback != null) {
                    mLogoutCallback.onSuccess(object);
                    mLogoutCallback = null;
                }
                if (mLoginListener != null) {
                    mLoginListener.logoutSuccess();
                }
            } else {
                if (mLogoutCallback != null) {
                    mLogoutCallback.onFail(Callback.CODE_FAIL,
                            new InkeConnException("退出登录失败," + result.resCode + "正在重试.."), null);
                }
                // Unlike the login path, the logout callback is not cleared on failure, so the
                // retry keeps reporting to it.
                logout.reLogout(mLogoutCallback);
            }
        }

        /* 超时事件: 0 握手, 1 登录, 4 退出登录 */
        if (event instanceof TimeoutEvent) {
            TimeoutEvent timeoutEvent = (TimeoutEvent) event;
            final int code = timeoutEvent.code;
            // Timeouts only fail and clear the pending callback and start no retry.
            if (code == TimeoutEvent.HANDSHAKE_TIMEOUT) {
                if (mLoginCallback != null) {
                    mLoginCallback.onFail(Callback.CODE_HANDSHAKE_FAIL, new InkeConnException("握手超时"), null);
                    mLoginCallback = null;
                }
            }
            if (code == TimeoutEvent.LOGIN_TIMEOUT) {
                if (mLoginCallback != null) {
                    mLoginCallback.onFail(Callback.CODE_LOGIN_FAIL, new InkeConnException("登录超时"), null);
                    mLoginCallback = null;
                }
            }
            if (code == TimeoutEvent.LOGOUT_TIMEOUT) {
                if (mLogoutCallback != null) {
                    mLogoutCallback.onFail(Callback.CODE_LOGIN_FAIL, new InkeConnException("退出登录超时"), null);
                    mLogoutCallback = null;
                }
            }
        }
    }
}
