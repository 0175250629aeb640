package com.quavatro.ingkee.iknetworksigner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The signing settings the app ships as {@code <meta-data>} of its manifest's application:
 * BUNDLE_ID, ACCESS_KEY_ID and ACCESS_SECRET. A missing one reads as "" and turns signing off.
 */
class SecureSignConfig {

    private final String mBundleID;
    private final String mAccessKeyID;
    private final String mAccessSecret;

    SecureSignConfig(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mBundleID = metaData == null ? "" : metaData.getString("BUNDLE_ID", "");
        mAccessKeyID = metaData == null ? "" : metaData.getString("ACCESS_KEY_ID", "");
        mAccessSecret = metaData == null ? "" : metaData.getString("ACCESS_SECRET", "");
    }

    String getBundleID() {
        return mBundleID;
    }

    String getAccessKeyID() {
        return mAccessKeyID;
    }

    String getAccessSecret() {
        return mAccessSecret;
    }
}
