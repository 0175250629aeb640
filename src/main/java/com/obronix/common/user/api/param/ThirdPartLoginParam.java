package com.obronix.common.user.api.param;

/**
 * What a third-party login sends: the platform, its answer (code, or openid and tokens) and the
 * nick and portrait the platform gave.
 */
public class ThirdPartLoginParam {
    public String platform;
    public String appId;
    public String appType;
    public String openId;
    public String code;
    public String accessToken;
    public String idToken;
    public String externalId;
    public String nickName;
    public String portrait;
}
