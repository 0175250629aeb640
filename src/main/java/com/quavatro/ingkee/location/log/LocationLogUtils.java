/*
 * Writes an info-level message through IKLog under the tag LocationManagerProxy.TAG.
 */
package com.quavatro.ingkee.location.log;

import com.quavatro.ingkee.location.LocationManagerProxy;
import com.quavatro.ingkee.logger.IKLog;

public class LocationLogUtils {

    public static void i(String message) {
        IKLog.i(LocationManagerProxy.TAG, message);
    }
}
