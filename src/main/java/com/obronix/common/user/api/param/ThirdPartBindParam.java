/*
 * Fields of a third-party bind request, filled directly or through Builder.
 */
package com.obronix.common.user.api.param;

/**
 * What a third-party bind sends: the platform and the platform's answer (code, or openid and token).
 */
public class ThirdPartBindParam {
    public String platform;
    public String appId;
    public String openId;
    public String code;
    public String accessToken;
    public String externalId;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * build returns the one object the Builder fills, so setter calls after build still change it;
     * openId, accessToken and externalId have no setter and stay null unless set on the fields.
     */
    public static class Builder {
        private final ThirdPartBindParam param = new ThirdPartBindParam();

        public Builder platform(String platform) {
            param.platform = platform;
            return this;
        }

        public Builder appId(String appId) {
            param.appId = appId;
            return this;
        }

        public Builder code(String code) {
            param.code = code;
            return this;
        }

        public ThirdPartBindParam build() {
            return param;
        }
    }
}
