package com.obronix.common.user.api;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 更新个人profile信息后监听<br/>
 */
public interface UpdateUserProfileListener extends NullDataListener {
}
