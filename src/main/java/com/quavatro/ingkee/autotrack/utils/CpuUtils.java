package com.quavatro.ingkee.autotrack.utils;

import android.os.Build;

public class CpuUtils {

    /** Whether the device runs 64-bit code. */
    public static boolean is64bitCPU() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
