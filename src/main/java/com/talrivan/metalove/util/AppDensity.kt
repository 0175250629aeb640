/*
 * Sets the density fields of the application's and the given activity's display metrics so that
 * the screen width equals targetWidthDp dp, and scales text density by the same font ratio the
 * system applies. recentScaledDensity in the companion is shared by every call and is kept current
 * by a configuration callback registered on the first call. Each call recomputes from the current
 * widthPixels.
 */
package com.talrivan.metalove.util

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics

class AppDensity {
    companion object {

        /**
         * Zero means no system scaled density has been recorded yet, which is what makes the
         * registration run only once.
         */
        var recentScaledDensity = 0f

        fun applyCustomDensity(
            application: Application,
            acty: Activity,
            targetWidthDp: Float
        ) {
            // The first call records the system's scaled density and registers the callback once;
            // a configuration change with a positive fontScale records it again.
            if (recentScaledDensity == 0f) {
                recentScaledDensity = application.resources.displayMetrics.scaledDensity
                application.registerComponentCallbacks(object : ComponentCallbacks {
                    override fun onConfigurationChanged(newConfig: Configuration) {
                        if (newConfig.fontScale > 0) {
                            recentScaledDensity = application.resources.displayMetrics.scaledDensity
                        }
                    }

                    override fun onLowMemory() {}
                })
            }
            val appDisplayMetrics: DisplayMetrics = application.resources.displayMetrics
            // The font ratio is taken against the system's density, which the overwrite below
            // leaves as it is.
            val previousDensity: Float = Resources.getSystem().displayMetrics.density
            // Example: 1080 px wide with targetWidthDp 360 gives density 3.0 and densityDpi 160 ×
            // 3.0 = 480.
            val targetDensity = appDisplayMetrics.widthPixels / targetWidthDp
            val targetDensityDpi = DisplayMetrics.DENSITY_DEFAULT * targetDensity
            appDisplayMetrics.density = targetDensity //density为逻辑密度
            appDisplayMetrics.densityDpi = targetDensityDpi.toInt() //即dpi
            val actyDisplayMetrics: DisplayMetrics = acty.resources.displayMetrics
            // The activity's own widthPixels is used here, so its density can differ from the
            // application's value.
            actyDisplayMetrics.density = actyDisplayMetrics.widthPixels / targetWidthDp
            actyDisplayMetrics.densityDpi = (DisplayMetrics.DENSITY_DEFAULT * actyDisplayMetrics.density).toInt()
            if (recentScaledDensity != 0f) { //若之前系统发生过字体、显示大小的改变，则对当前的“自定义逻辑密度”缩放相同的比率
                // Example: system density 2.75 and recorded scaled density 3.025 (font scale 1.1)
                // with target 3.0 give scaled density 3.0 × 1.1 = 3.3.
                actyDisplayMetrics.scaledDensity =
                    targetDensity * (recentScaledDensity / previousDensity)
                appDisplayMetrics.scaledDensity = actyDisplayMetrics.scaledDensity
            }
        }
    }
}
