/*
 * Judges whether a location is still usable, reading the allowed age from IKLocationManager's
 * current config.
 */
package com.quavatro.ingkee.location.utils;

import com.quavatro.ingkee.location.IKLocationManager;
import com.quavatro.ingkee.location.model.IKLocation;

public class IKLocationUtils {

    /**
     * 有效定位：坐标在合法范围内(不为0,0)，且未超过配置的有效时间
     */
    public static boolean isValidLocation(IKLocation location) {
        if (location == null) {
            return false;
        }
        if (location.latitude < -90 || location.latitude > 90 || location.longitude < -180 || location.longitude > 180) {
            return false;
        }
        if (location.latitude == 0 && location.longitude == 0) {
            return false;
        }
        // Age is now minus the fix time in milliseconds: with effectiveTime 60000, a fix taken
        // 45000 ms ago passes and one taken 90000 ms ago fails; a future time gives a negative age
        // and passes.
        return System.currentTimeMillis() - location.time <= IKLocationManager.getInstance().getConfig().effectiveTime;
    }
}
