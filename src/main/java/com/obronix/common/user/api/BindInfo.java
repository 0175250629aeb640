/*
 * One entry of a user's bindInfo array; getPhone looks for plat "phone".
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 一条绑定信息：平台（phone、weixin、qq ...）和该平台上的账号
 */
public class BindInfo implements ProguardKeep {
    public String plat;
    public String account;
}
