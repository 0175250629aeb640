/*
 * UserServiceImpl's request() calls one of these on the main thread.
 */
package com.obronix.common.user;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * @desc 无返回数据的操作回调：成功，或错误
 */
public interface NullDataListener {
    void onSuccess();

    void onError(NvwaError error);
}
