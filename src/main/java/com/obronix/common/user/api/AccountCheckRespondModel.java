/*
 * JSON answer of checkAccountInfo, passed to the phone and email check listeners.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 账号状态：是否已注册，是否已设置密码
 */
public class AccountCheckRespondModel implements ProguardKeep {
    public boolean exist;
    public boolean has_password;
}
