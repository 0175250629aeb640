/*
 * checkSession passes the server's model here, or the request's code and message as NvwaError.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * @desc session校验回调，valid 表示session是否仍然有效
 */
public interface SessionCheckListener {
    void onSuccess(SessionCheckRespondModel model);

    void onError(NvwaError error);
}
