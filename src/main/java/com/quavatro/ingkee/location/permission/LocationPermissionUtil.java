/*
 * Answers location and storage permission questions across Android versions and sends the user to
 * a settings screen to grant them. From API 23 on it uses safePermissionCheck, which turns any
 * exception into a denial. On API 19 to 22 it reads the app-op state reflectively through
 * checkAppOp, and below 19 location counts as granted.
 */
package com.quavatro.ingkee.location.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class LocationPermissionUtil {
    private static final String CHECK_OP = "checkOp";
    private static final int OP_COARSE_LOCATION = 0, OP_FINE_LOCATION = 1;

    private static boolean atLeastAndroid23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean atLeastAndroid19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 检查是否有精准的定位权限
     *
     * @return true 有精准的定位权限
     * 如果没有定位权限则返回false
     */
    public static boolean hasStrictLocationPermission(Context context) {
        // Below API 23 this check is the same app-op test as hasLooseLocationPermission, so either
        // coarse or fine being allowed counts.
        if (!atLeastAndroid23()) {
            if (atLeastAndroid19()) {
                try {
                    // Each checkAppOp failure yields -1, which never equals MODE_ALLOWED (0), so a
                    // failed lookup counts as denied; e.g. coarse -1 and fine 0 gives true.
                    return checkAppOp(context, OP_COARSE_LOCATION) == AppOpsManager.MODE_ALLOWED
                            || checkAppOp(context, OP_FINE_LOCATION) == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception that escapes checkAppOp, such as one from getSystemService, is
                    // read as granted here, the opposite of how safePermissionCheck treats errors.
                    return true;
                }
            } else {
                //android 19之前的版本不需要判断精准定位权限
                return true;
            }
        } else {
            //23及以上的版本需要判断精准定位权限
            return safePermissionCheck(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 检查是否有宽泛的定位权限
     *
     * @return true 有宽泛的定位权限
     * 如果没有一点定位权限则返回false
     */
    public static boolean hasLooseLocationPermission(Context context) {
        if (!atLeastAndroid23()) {
            if (atLeastAndroid19()) {
                try {
                    return checkAppOp(context, OP_COARSE_LOCATION) == AppOpsManager.MODE_ALLOWED
                            || checkAppOp(context, OP_FINE_LOCATION) == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } else {
                //android 19之前的版本不需要判断是否有定位权限
                return true;
            }
        } else {
            //23及以上的版本需要判断非精准定位权限
            boolean fineLocationPerm = safePermissionCheck(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean coarseLocationPerm = safePermissionCheck(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Either grant is enough: fine granted and coarse denied still returns true.
            return fineLocationPerm || coarseLocationPerm;
        }
    }

    /**
     * Calls AppOpsManager.checkOp(op, uid, package) by reflection and returns its mode. It returns
     * -1 when the method is missing, the service is null, the call throws, or the version is below
     * 19.
     */
    private static int checkAppOp(Context context, int op) {
        if (atLeastAndroid19()) {
            Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = manager.getClass().getDeclaredMethod(CHECK_OP, int.class, int.class, String.class);
                // Binder.getCallingUid gives this process's own uid when no incoming binder call
                // is being handled, matching the package name passed alongside it.
                return (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Throwable ex) {
                return -1;
            }
        }
        return -1;
    }

    public static boolean hasWritePermission(Context context){
        return safePermissionCheck(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查权限，出错时视为未授权
     */
    public static int safePermissionCheck(Context context, String permission) {
        int permissionState;
        try {
            // Any exception from the check becomes PERMISSION_DENIED, so callers get a plain
            // denied result instead of a crash.
            permissionState = ContextCompat.checkSelfPermission(context, permission);
        } catch (Exception e) {
            permissionState = PackageManager.PERMISSION_DENIED;
        }
        return permissionState;
    }

    /**
     * 去相应设置页打开权限
     */
    public static void gotoPermission(Context context) {
        // The brand is lowercased before comparing, so any casing of the two names matches; all
        // other brands go straight to the app details screen.
        String phoneBrand = Build.BRAND;
        if (TextUtils.equals(phoneBrand.toLowerCase(), "redmi") || TextUtils.equals(phoneBrand.toLowerCase(), "xiaomi")) {
            gotoMiuiPermission(context);//小米
        }else {
            context.startActivity(getAppDetailSettingIntent(context));
        }
    }

    /**
     * 去MIUI权限设置页打开权限
     */
    private static void gotoMiuiPermission(Context context) {
        // Tries two vendor permission editor activities in turn and falls back to the app details
        // page if both fail to start; an exception from that last start reaches the caller.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            try{
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }catch (Exception e1){
                context.startActivity(getAppDetailSettingIntent(context));
            }
        }
    }

    /**
     * Builds the standard app details settings intent for this package as a package: URI, with
     * NEW_TASK for the same reason.
     */
    private static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
}
