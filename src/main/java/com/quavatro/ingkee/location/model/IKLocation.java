/*
 * Plain result holder. IKLocationManager fills it from a system Location, leaving isMock false, or
 * a caller builds one and passes it to mockLocation, which sets isMock; IKLocationUtils judges its
 * coordinates and age.
 */
package com.quavatro.ingkee.location.model;

/**
 * 定位结果
 */
public class IKLocation {
    public double latitude;
    public double longitude;
    /** 精度(米) */
    public float accuracy;
    /** 定位时间(ms) */
    public long time;
    /** 给出此位置的定位器名称 */
    public String locatorName;
    /** 是否为模拟定位 */
    public boolean isMock;

    @Override
    public String toString() {
        return "IKLocation{" + latitude + "," + longitude + ", accuracy=" + accuracy + ", time=" + time
                + ", locator=" + locatorName + (isMock ? ", mock" : "") + "}";
    }
}
