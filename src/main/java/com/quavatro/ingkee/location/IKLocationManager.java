/*
 * Runs one-shot location requests against the system LocationManager for the whole app. init binds
 * the application context, reads the saved on/off switch and picks a provider. Each request is
 * keyed by a caller's flag and registers a single-update listener that unregisters itself when it
 * fires. The latest fix is kept, and when the config allows mocking, a caller-set mock location
 * answers both requests and last-known queries instead of the system. A lifecycle tracker
 * remembers the resumed activity so that permission prompts have an activity to appear on. Calls
 * that reach the system go through mContext and so need init to have run.
 */
package com.quavatro.ingkee.location;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.model.IKLocation;
import com.quavatro.ingkee.location.permission.LocationPermissionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 定位管理器。定位器是系统 LocationManager 的各个 provider，按名称切换；一次性定位按 flag 发起和取消。
 */
public class IKLocationManager {
    private static final String PREFS = "iklocation";
    private static final String KEY_ENABLE = "enable";
    /**
     * Request code passed with the runtime permission request.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x1c0;

    private static final IKLocationManager sInstance = new IKLocationManager();

    public static IKLocationManager getInstance() {
        return sInstance;
    }

    /**
     * The application context from init; null before it, which the request and locator methods
     * check for.
     */
    private Context mContext;
    private IKLocationConfig mConfig = new IKLocationConfig();
    private LocationLogDelegate mLogDelegate = new LocationLogDelegate.DefaultLocationLogDelegate();
    private boolean mEnable = true;
    private String mCurrentLocator;
    /**
     * Pending listeners by flag, at most one per flag; each fired listener removes its own entry.
     */
    private final Map<String, LocationListener> mRequests = Collections.synchronizedMap(new HashMap<>());
    private volatile IKLocation mLastLocation;
    private volatile IKLocation mMockLocation;
    /**
     * Weak, so a finished activity can still be collected; cleared when that activity pauses.
     */
    private WeakReference<Activity> mResumedActivity;

    private IKLocationManager() {
    }

    /**
     * 每次初始化都重新开始：清空未完成的定位、缓存位置和模拟位置
     */
    public void init(Context context, IKLocationConfig config, LocationLogDelegate logDelegate) {
        Context appContext = context.getApplicationContext();
        // The tracker is registered only when the context changes, so calling init again for the
        // same app adds no second tracker.
        if (appContext != mContext && appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new ResumedActivityTracker());
        }
        mContext = appContext;
        mRequests.clear();
        mLastLocation = null;
        mMockLocation = null;
        if (config != null) {
            mConfig = IKLocationConfig.deepCopy(config);
        }
        if (logDelegate != null) {
            mLogDelegate = logDelegate;
        }
        // Read after mContext is set, since prefs() needs it; a first run with nothing saved
        // starts enabled.
        mEnable = prefs().getBoolean(KEY_ENABLE, true);
        // 按定位模式选默认定位器：省电用网络定位，其余用GPS；设备上没有时取第一个
        String preferred = mConfig.locationMode == IKLocationConfig.BATTERY_SAVING
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        Set<String> names = getAllThirdPartyLocatorNames();
        // With providers [passive, network] and a mode other than battery saving, gps is missing,
        // so the first listed name, passive, is used; an empty list keeps the preferred name.
        mCurrentLocator = names.contains(preferred) || names.isEmpty() ? preferred : names.iterator().next();
        locationLog("init, locator: " + mCurrentLocator + ", enable: " + mEnable);
    }

    public IKLocationConfig getConfig() {
        return mConfig;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * 定位总开关，会保存下来；关闭时取消所有未完成的定位
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
        // Before init the choice holds in memory only, and init will overwrite it with the saved
        // value.
        if (mContext != null) {
            prefs().edit().putBoolean(KEY_ENABLE, enable).apply();
        }
        if (!enable) {
            // The flags are copied first because cancelling removes entries from the map being
            // walked.
            for (String flag : new ArrayList<>(mRequests.keySet())) {
                cancelThirdPartyLocationRequest(flag);
            }
        }
        locationLog("setEnable " + enable);
    }

    public boolean switchThirdPartyLocator(String flag) {
        // Only names the system currently lists are accepted, so before init every switch fails.
        if (!getAllThirdPartyLocatorNames().contains(flag)) {
            locationLog("switchThirdPartyLocator failed, no locator: " + flag);
            return false;
        }
        mCurrentLocator = flag;
        return true;
    }

    public String getCurrentThirdPartyLocatorName() {
        return mCurrentLocator;
    }

    public Set<String> getAllThirdPartyLocatorNames() {
        if (mContext == null) {
            // A fresh copy each time, in the system's order; callers may change it freely.
            return new LinkedHashSet<>();
        }
        return new LinkedHashSet<>(locationManager().getAllProviders());
    }

    public boolean hasStrictLocationPermission() {
        return LocationPermissionUtil.hasStrictLocationPermission(mContext);
    }

    public boolean hasLooseLocationPermission() {
        return LocationPermissionUtil.hasLooseLocationPermission(mContext);
    }

    /**
     * 发起一次性定位；同一 flag 再次发起时替换上一次。结果在主线程回调，模拟定位开启并设置了位置时直接回调模拟位置
     */
    public void requestThirdPartyLocation(final String flag, final IKLocationUpdateListener listener) {
        // Checks run in this order: context, switch, mock, permission, provider; each failure
        // calls onLocationError synchronously on the caller's thread.
        if (mContext == null) {
            fail(listener, IKLocationUpdateListener.ERROR_NOT_INITIALIZED, "not initialized");
            return;
        }
        if (!mEnable) {
            fail(listener, IKLocationUpdateListener.ERROR_DISABLED, "location is disabled");
            return;
        }
        // A mock answers before the permission and provider checks, so mocking works without
        // either, and its callback also runs on the caller's thread.
        IKLocation mock = mockOrNull();
        if (mock != null) {
            mLastLocation = mock;
            if (listener != null) {
                listener.onLocationUpdate(mock);
            }
            return;
        }
        // A request needs only the loose check; the strict one is not consulted here.
        if (!hasLooseLocationPermission()) {
            fail(listener, IKLocationUpdateListener.ERROR_NO_PERMISSION, "no location permission");
            return;
        }
        final LocationManager locationManager = locationManager();
        if (!locationManager.isProviderEnabled(mCurrentLocator)) {
            fail(listener, IKLocationUpdateListener.ERROR_SERVICE_DISABLED, mCurrentLocator + " is disabled");
            return;
        }
        // Any pending request under this flag is cancelled first, so the flag never has two
        // listeners registered.
        cancelThirdPartyLocationRequest(flag);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The two-argument remove drops the entry only if it still holds this listener, so
                // a newer request under the same flag stays pending.
                mRequests.remove(flag, this);
                locationManager.removeUpdates(this);
                IKLocation ikLocation = toIKLocation(location);
                mLastLocation = ikLocation;
                locationLog("location of " + flag + ": " + ikLocation);
                if (listener != null) {
                    listener.onLocationUpdate(ikLocation);
                }
            }
        };
        mRequests.put(flag, locationListener);
        // The main looper delivers onLocationChanged on the main thread, whatever thread made the
        // request.
        locationManager.requestSingleUpdate(mCurrentLocator, locationListener, Looper.getMainLooper());
    }

    public void cancelThirdPartyLocationRequest(String flag) {
        // An unknown or already finished flag finds nothing and does nothing.
        LocationListener listener = mRequests.remove(flag);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
    }

    /**
     * 模拟位置(开启模拟时)，否则最后一次定位结果；都没有时取当前定位器的系统缓存位置
     */
    public IKLocation getLastKnownThirdPartyLocation() {
        IKLocation mock = mockOrNull();
        if (mock != null) {
            return mock;
        }
        // The system's cached fix is consulted only while nothing is stored; once any fix is kept,
        // later calls return it until init clears it.
        if (mLastLocation == null && mContext != null && hasLooseLocationPermission()) {
            Location location = locationManager().getLastKnownLocation(mCurrentLocator);
            if (location != null) {
                mLastLocation = toIKLocation(location);
            }
        }
        return mLastLocation;
    }

    /**
     * Uses the given context, not mContext, so it works before init; true when either gps or
     * network is on.
     */
    public boolean isLocationServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * 设置模拟位置，仅在配置 mockEnable 时生效；传 null 结束模拟
     */
    public void mockLocation(IKLocation location) {
        if (!mConfig.mockEnable) {
            locationLog("mockLocation ignored, mockEnable is false");
            return;
        }
        if (location != null) {
            // Marks the caller's own object, which is then stored as is, so later changes to that
            // object change the mock.
            location.isMock = true;
        }
        mMockLocation = location;
    }

    /**
     * 打开系统定位服务设置页
     */
    public void requestLocationService() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 在前台 Activity 上申请定位权限；没有前台 Activity 时打开应用的权限设置页
     */
    public void requestLocationPermission(boolean isFineLocationRequest) {
        // A fine request asks for both fine and coarse permissions; otherwise coarse alone.
        String[] permissions = isFineLocationRequest
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        Activity activity = mResumedActivity == null ? null : mResumedActivity.get();
        // Runtime permission requests exist from API 23; before that, or with no resumed activity,
        // the app's permission settings page opens instead.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, REQUEST_CODE_PERMISSION);
        } else {
            LocationPermissionUtil.gotoPermission(mContext);
        }
    }

    public void locationLog(String message) {
        mLogDelegate.locationLog(message);
    }

    private IKLocation mockOrNull() {
        // mockEnable is checked at read time too, so a mock set earlier stops applying if
        // mockEnable is later turned off in the config.
        return mConfig.mockEnable ? mMockLocation : null;
    }

    private void fail(IKLocationUpdateListener listener, int code, String msg) {
        locationLog("request location failed, " + code + ": " + msg);
        if (listener != null) {
            listener.onLocationError(code, msg);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private IKLocation toIKLocation(Location location) {
        // isMock is left false: only mockLocation sets it.
        IKLocation ikLocation = new IKLocation();
        ikLocation.latitude = location.getLatitude();
        ikLocation.longitude = location.getLongitude();
        ikLocation.accuracy = location.getAccuracy();
        ikLocation.time = location.getTime();
        ikLocation.locatorName = location.getProvider();
        return ikLocation;
    }

    /** 记录前台 Activity，供申请权限使用 */
    private class ResumedActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            mResumedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only if the paused activity is the stored one, so a pause arriving after
            // another activity has resumed keeps the newer one.
            if (mResumedActivity != null && mResumedActivity.get() == activity) {
                mResumedActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
