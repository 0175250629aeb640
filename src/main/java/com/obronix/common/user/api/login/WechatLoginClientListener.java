/*
 * loginByWeChatClient hands this to WXAccount.requestAuth; only failures to start authorization
 * come here.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * @desc 拉起微信授权的错误；授权结果经 loginByWeChat(Bundle) 交回
 */
public interface WechatLoginClientListener {
    void onError(NvwaError error);
}
