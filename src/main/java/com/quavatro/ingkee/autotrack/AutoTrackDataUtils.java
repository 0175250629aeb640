package com.quavatro.ingkee.autotrack;

import android.app.Activity;

import com.quavatro.ingkee.autotrack.utils.AopUtil;

import java.util.Locale;

/**
 * Supports fragment tracking in three ways: it recognises fragments from any of three class
 * families, picks out one library's internal fragment by name, and builds a string key scoped to
 * the host activity. The fragment classes are looked up by name at call time, so the check works
 * with whichever of them the classpath holds.
 */
public final class AutoTrackDataUtils {

    /**
     * 检测给定对象是否为Fragment类型
     *
     * @param object 需要检测的对象
     * @return <b>true:</b> Fragment类型 <b>false:</b> 非Fragment类型
     */
    public static boolean isFragment(Object object) {
        if (null == object) {
            return false;
        }

        Class<?> fragmentClass = null;
        Class<?> supportFragmentClass = null;
        Class<?> androidXFragmentClass = null;

        try {
            // A missing class throws, which is ignored, leaving that reference null.
            fragmentClass = Class.forName("android.app.Fragment");
        } catch (Exception e) {
            //ignored
        }

        try {
            supportFragmentClass = Class.forName("android.support.v4.app.Fragment");
        } catch (Exception e) {
            //ignored
        }

        try {
            androidXFragmentClass = Class.forName("androidx.fragment.app.Fragment");
        } catch (Exception e) {
            //ignored
        }


        // When none of the three classes exists, nothing can be a fragment.
        if (null == supportFragmentClass && null == androidXFragmentClass && null == fragmentClass) {
            return false;
        }

        try {
            // Checked in order: support, AndroidX, then platform. The first match returns true,
            // and an object matching none falls through to false.
            if (null != supportFragmentClass && supportFragmentClass.isInstance(object)) {
                return true;
            }

            if (null != androidXFragmentClass && androidXFragmentClass.isInstance(object)) {
                return true;
            }

            if (null != fragmentClass && fragmentClass.isInstance(object)) {
                return true;
            }
        } catch (Exception e) {
            //ignored
        }

        return false;
    }


    /**
     * 是否是Glide伪Fragment
     *
     * @param object Fragment
     * @return true 是，反之，不是
     */
    public static boolean isGlideFragment(Object object) {
        // An exact canonical-name comparison against Glide's SupportRequestManagerFragment, so a
        // subclass with a different name does not match.
        return "com.bumptech.glide.manager.SupportRequestManagerFragment".equals(object.getClass().getCanonicalName());
    }

    /**
     * 生成Fragment的全局唯一标识
     *
     * @param fragment Fragment
     * @return contextName + "|"  + fragment.toString()
     */
    public static String generateFragmentKey(Object fragment) {
        String result;
        Activity activity = AopUtil.getActivityFromFragment(fragment);
        // Example: host activity com.example.MainActivity and toString "HomeFragment{1a2b}" give
        // "com.example.MainActivity|HomeFragment{1a2b}". When no activity is found, the key is the
        // toString value alone.
        String fragmentKey = fragment.toString();
        if (null != activity) {
            // The locale has no effect on plain %s substitution.
            result = String.format(Locale.CHINA, "%s|%s", activity.getClass().getCanonicalName(), fragmentKey);
        } else {
            result = fragmentKey;
        }
        return result;
    }
}
