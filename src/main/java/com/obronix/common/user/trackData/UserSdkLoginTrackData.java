package com.obronix.common.user.trackData;

/**
 * @desc UserSdk 登录埋点：登录方式、请求的 trace id 和失败时的错误
 */
public class UserSdkLoginTrackData {
    public String login_type;
    public String trace_id;
    public String err_code;
    public String err_msg;
}
