package com.obronix.common.user.util;

/**
 * Helpers of the user SDK.
 */
public class Utils {

    /**
     * Whether the WeChat open SDK is on the class path (apps that skip WeChat login leave it out).
     */
    public static boolean hasBundledWechatSdk() {
        try {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
