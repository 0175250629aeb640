package com.obronix.common.user.we_chat.bean;

/**
 * @desc 微信用户信息
 */
public class WxUserInfo {
}
