package com.obronix.common.user.api;

import com.obronix.common.user.NullDataListener;

/**
 * @desc saveUserData <br/>
 * 数据保存完成后监听
 */
public interface SaveUserModelListener extends NullDataListener {
}
