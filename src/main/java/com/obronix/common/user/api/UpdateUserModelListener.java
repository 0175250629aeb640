package com.obronix.common.user.api;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 数据更新完成后监听
 */
public interface UpdateUserModelListener extends NullDataListener {
}
