package com.obronix.common.user.trackData;

/**
 * @desc UserSdk 初始化埋点
 */
public class UserSdkInitTrackData {
}
