package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * @desc 换绑：新手机号校验（换绑完成）结果
 */
public interface NewPhoneRebindListener extends NullDataListener {
}
