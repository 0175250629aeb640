/*
 * bindByWechatClient hands only this onError to WXAccount.requestAuth as its callback.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * @desc 拉起微信授权（绑定）的错误；授权结果经 bindByWechat(Bundle) 交回
 */
public interface WechatBindClientListener {
    void onError(NvwaError error);
}
