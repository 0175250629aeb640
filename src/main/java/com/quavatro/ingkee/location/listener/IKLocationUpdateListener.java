/*
 * Receives the outcome of IKLocationManager.requestThirdPartyLocation: a fix or mock through
 * onLocationUpdate, or one of the codes below through onLocationError. Errors and mocks are
 * delivered before the request call returns.
 */
package com.quavatro.ingkee.location.listener;

import com.quavatro.ingkee.location.model.IKLocation;

/**
 * 一次性定位的回调，在主线程调用
 */
public interface IKLocationUpdateListener {
    /** 定位总开关关闭 */
    int ERROR_DISABLED = 1;
    /** 没有定位权限 */
    int ERROR_NO_PERMISSION = 2;
    /** 定位服务未打开 */
    int ERROR_SERVICE_DISABLED = 3;
    /** 未初始化 */
    int ERROR_NOT_INITIALIZED = 4;

    void onLocationUpdate(IKLocation location);

    void onLocationError(int code, String msg);
}
