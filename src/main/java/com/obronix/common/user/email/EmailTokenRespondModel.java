/*
 * checkCode's answer; UserServiceImpl keeps token as passwordToken for setAccountPassword.
 */
package com.obronix.common.user.email;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 验证码校验通过后的凭证，设置密码时带上
 */
public class EmailTokenRespondModel implements ProguardKeep {
    public String token;
}
