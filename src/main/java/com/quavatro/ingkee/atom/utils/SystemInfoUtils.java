/*
 * Detects two device traits: whether a vendor OS version system property is set, and whether the
 * app carries the debuggable flag. System properties are read through
 * android.os.SystemProperties.get, which is found by reflection once when the class loads and is
 * then reused for every lookup. needAskLocationPermissionVivo6 starts from that ROM check, then
 * reads a vendor permission manager's monitored and trusted app lists by reflection to decide
 * whether the current package still has to ask.
 */
package com.quavatro.ingkee.atom.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.ingkee.atom.AtomManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemInfoUtils {
    private static final String SYSTEM_VERSION_VIVO = "ro.vivo.os.version";
    /**
     * Resolved during static initialisation. It stays null when the hidden class or its
     * get(String) method cannot be found, and getSystemProperty then returns null for every name.
     */
    private static final Method getStringPropertyMethod = getStringPropertyMethod();

    public static boolean isVivoRom() {
        String vivo_version = getSystemProperty(SYSTEM_VERSION_VIVO);
        // Both a null result (failed lookup) and an empty value count as absent, so a failed
        // reflective lookup makes this report false.
        return !TextUtils.isEmpty(vivo_version);
    }

    public static boolean isDebuggable() {
        boolean debuggable = false;
        // The context comes from the AtomManager singleton; when none is set the method reports
        // false.
        Context context = AtomManager.getInstance().getContext();
        if (context != null) {
            ApplicationInfo info = context.getApplicationInfo();
            // FLAG_DEBUGGABLE is a single bit in flags, so it is masked out and other set flags do
            // not affect the test.
            if (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        }
        return debuggable;
    }

    private static Method getStringPropertyMethod() {
        Class<?> clazz = null;
        try {
            // Class.forName uses the caller's loader. On failure the system class loader is tried,
            // and errors are printed and swallowed so static initialisation never fails here.
            clazz = Class.forName("android.os.SystemProperties");
        } catch (Exception e) {
            try {
                clazz = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (clazz != null) {
            try {
                // get(String) is static, which is why getSystemProperty invokes it with a null
                // receiver.
                return clazz.getMethod("get", String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String getSystemProperty(String propName) {
        if (getStringPropertyMethod == null) {
            return null;
        }
        String value;
        try {
            // Any reflective failure, including an exception thrown by get itself, becomes null
            // instead of propagating.
            value = (String) getStringPropertyMethod.invoke(null, propName);
        } catch (Exception e) {
            return null;
        }
        if (value != null) {
            // Trimming turns a whitespace-only value into an empty string, which isVivoRom treats
            // as unset.
            value = value.trim();
        }
        return value;
    }

    public static boolean needAskLocationPermissionVivo6(Context context) throws Exception {
        // Only API 22 (LOLLIPOP_MR1) and 23 (M) continue, and only when isVivoRom is true; every
        // other case returns false without touching reflection.
        if (!isVivoRom() || (Build.VERSION.SDK_INT != Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1)) {
            return false;
        }
        String packageName = context.getPackageName();
        Class<?> vpmClass = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
        Method getVPMMethod = vpmClass.getDeclaredMethod("getVPM", Context.class);
        // getVPM is static and takes the context. Any reflection failure from here on propagates
        // to the caller through the throws clause.
        Object vpmManager = getVPMMethod.invoke(null, context);
        if (vpmManager == null) {
            throw new Exception("can't get VivoPermissionManager");
        }
        Method getMonitorAppListMethod = vpmClass.getDeclaredMethod("getMonitorAppList");
        Method getTrustedAppListMethod = vpmClass.getDeclaredMethod("getTrustedAppList");
        getMonitorAppListMethod.setAccessible(true);
        getTrustedAppListMethod.setAccessible(true);

        @SuppressWarnings("unchecked")
        List<Object> monitorApps = (List<Object>) getMonitorAppListMethod.invoke(vpmManager);
        @SuppressWarnings("unchecked")
        List<Object> trustedApps = (List<Object>) getTrustedAppListMethod.invoke(vpmManager);

        // The monitored list is searched first, so a package that appears in both lists gets the
        // monitored answer.
        if (monitorApps != null) {
            for (Object monitorApp : monitorApps) {
                if (monitorApp == null) {
                    continue;
                }
                Class<?> monitorAppCLs = Class.forName("com.vivo.services.security.client.VivoPermissionInfo");
                Field warning = monitorAppCLs.getDeclaredField("WARNING");
                warning.setAccessible(true);
                int defaultWarning = (Integer) warning.get(monitorApp);
                Class<?> aClass = monitorApp.getClass();
                Field mPackageName = aClass.getDeclaredField("mPackageName");
                mPackageName.setAccessible(true);
                Object thisPackageName = mPackageName.get(monitorApp);
                // On a match the entry's getPermissionResult(12) is compared with its WARNING
                // field: equal means asking is needed (true), any other value means false.
                if (packageName.equals(thisPackageName)) {
                    Method getPermissionResult = aClass.getDeclaredMethod("getPermissionResult", int.class);
                    getPermissionResult.setAccessible(true);
                    int result = (Integer) getPermissionResult.invoke(monitorApp, 12);
                    return result == defaultWarning;
                }
            }
        }
        if (trustedApps != null) {
            for (Object trustedApp : trustedApps) {
                if (trustedApp == null) {
                    continue;
                }
                Class<?> aClass = trustedApp.getClass();
                Field mPackageName = aClass.getDeclaredField("mPackageName");
                mPackageName.setAccessible(true);
                Object thisPackageName = mPackageName.get(trustedApp);
                // A package found among the trusted apps never needs to ask.
                if (packageName.equals(thisPackageName)) {
                    return false;
                }
            }
        }
        // A package in neither list, or with both lists null, is reported as needing to ask.
        return true;
    }
}
