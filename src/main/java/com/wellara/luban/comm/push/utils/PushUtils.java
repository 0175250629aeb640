package com.wellara.luban.comm.push.utils;

import android.text.TextUtils;

public class PushUtils {

    private PushUtils() {
    }

    /** A device id (smid) that is not known yet. */
    public static boolean isInValidSmid(String smid) {
        return TextUtils.isEmpty(smid) || TextUtils.isEmpty(smid.trim());
    }
}
