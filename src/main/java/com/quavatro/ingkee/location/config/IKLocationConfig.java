/*
 * Holds the tunable options for location requests as public mutable fields with defaults, plus a
 * copy helper so a caller can keep its own snapshot.
 */
package com.quavatro.ingkee.location.config;

import java.util.LinkedHashMap;

public class IKLocationConfig {
    /**
     * 默认有效时间(ms)
     */
    public static final int DEFAULT_EFFECTIVE_TIME = 30000;
    /**
     * Http服务器请求默认超时时间
     */
    public static final int DEFAULT_HTTP_TIMEOUT = 8000;

    /**
     * 定位模式：电量优先
     */
    public static final int BATTERY_SAVING = 1;
    /**
     * 定位模式：传感器优先
     */
    public static final int DEVICE_SENSOR = 2;
    /**
     * 定位模式：高精度
     */
    public static final int HIGH_ACCURACY = 3;

    /**
     * 有效时间(ms)
     */
    public int effectiveTime = DEFAULT_EFFECTIVE_TIME;
    /**
     * 定位模式(耗电,高精度,传感器),默认:电量优先
     */
    public int locationMode = BATTERY_SAVING;
    /**
     * 是否需要返回地址信息
     */
    public boolean needAddress = true;
    /**
     * 是否主动扫描WiFi
     */
    public boolean wifiActiveScan = true;

    /**
     * 用作mock数据校验
     */
    public boolean mockEnable = false;

    /**
     * Http服务器请求超时时间
     */
    public int httpTimeOut = DEFAULT_HTTP_TIMEOUT;
    public String apiKey;
    public LinkedHashMap<String, String> apiKeys;

    /**
     * Copies every field into a new instance. The apiKeys map is rebuilt as a new LinkedHashMap,
     * so later edits to either map don't reach the other and key order is kept, while String
     * values are shared. A null source throws NullPointerException on the first read.
     */
    public static IKLocationConfig deepCopy(IKLocationConfig source) {
        IKLocationConfig clone = new IKLocationConfig();
        clone.effectiveTime = source.effectiveTime;
        clone.locationMode = source.locationMode;
        clone.needAddress = source.needAddress;
        clone.wifiActiveScan = source.wifiActiveScan;
        clone.mockEnable = source.mockEnable;
        clone.httpTimeOut = source.httpTimeOut;
        clone.apiKey = source.apiKey;
        // A null map stays null rather than becoming empty.
        clone.apiKeys = source.apiKeys == null ? null : new LinkedHashMap<>(source.apiKeys);
        return clone;
    }
}
