/*
 * Base of the login listeners; onNewData gets the user after the profile fetch.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * @desc 拉取用户信息回调
 */
public interface FetchUserModelListener<T> {
    void onNewData(T data);

    void onError(NvwaError error);
}
