/*
 * Exposes the location feature through an eagerly created singleton whose every method forwards to
 * the IKLocationManager singleton, adding only a few argument checks and locks of its own. init
 * must run before the other calls are useful, since configuration, logging and the locator choice
 * are handed to IKLocationManager rather than kept here. The proxy holds no state besides its own
 * instance. Three methods are synchronized on the proxy instance, so a request, a last-location
 * read and the cached-validity check made through it never run at the same time.
 */
package com.quavatro.ingkee.location;

import android.content.Context;

import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.model.IKLocation;
import com.quavatro.ingkee.location.utils.IKLocationUtils;

import java.util.Set;

/**
 * 定位管理器代理类
 *
 * @deprecated 其中方法都已迁移至 IKLocationManager 中
 */
@Deprecated
public class LocationManagerProxy {

    public static final String TAG = "iklocation";

    /**
     * Created at class load, so getInstance needs no lazy check or lock and returns the same
     * object on every call.
     */
    private static final LocationManagerProxy sInstance = new LocationManagerProxy();

    public static LocationManagerProxy getInstance() {
        return sInstance;
    }

    /**
     * Private so the static instance stays the only one.
     */
    private LocationManagerProxy() {
    }

    /**
     * 初始化定位
     *
     * @param config      配置
     * @param logDelegate log代理，用于统一输出log
     */
    public void init(Context context, IKLocationConfig config, LocationLogDelegate logDelegate) {
        // A null context fails fast here with IllegalStateException before anything reaches
        // IKLocationManager, so a bad call leaves the manager uninitialized.
        if (context == null) {
            throw new IllegalStateException("context can not be null.");
        }
        IKLocationManager.getInstance().init(context, config, logDelegate);
    }

    public boolean isUserEnable() {
        return IKLocationManager.getInstance().isEnable();
    }

    /**
     * 开启/关闭定位(定位总开关)
     */
    public void setLocationEnable(boolean enable) {
        IKLocationManager.getInstance().setEnable(enable);
    }

    /**
     * 切换第三方定位
     *
     * @param flag 第三方定位标识
     * @return true，切换成功；否则，false
     */
    public boolean switchLocatorKernel(String flag) {
        return IKLocationManager.getInstance().switchThirdPartyLocator(flag);
    }

    /**
     * 获取当前第三方定位的标识
     *
     * @return 标识
     */
    public String getCurrentLocatorName() {
        return IKLocationManager.getInstance().getCurrentThirdPartyLocatorName();
    }

    /**
     * 获取所有第三方定位的标识
     *
     * @return 标识
     */
    public Set<String> getAllLocatorNames() {
        return IKLocationManager.getInstance().getAllThirdPartyLocatorNames();
    }

    /**
     * 检查是否有精准的定位权限
     *
     * @return true 有精准的定位权限
     * 如果没有定位权限则返回false
     */
    public boolean hasStrictLocationPermission() {
        return IKLocationManager.getInstance().hasStrictLocationPermission();
    }

    /**
     * 检查是否有宽泛的定位权限
     *
     * @return true 有宽泛的定位权限
     * 如果没有一点定位权限则返回false
     */
    public boolean hasLooseLocationPermission() {
        return IKLocationManager.getInstance().hasLooseLocationPermission();
    }

    /**
     * 发起一次性定位
     *
     * @param flag     定位标识
     * @param listener 定位监听
     */
    public synchronized void requestOnceLocationUpdates(String flag, IKLocationUpdateListener listener) {
        // Holding the proxy lock means a second request made through the proxy waits until this
        // call into IKLocationManager returns.
        IKLocationManager.getInstance().requestThirdPartyLocation(flag, listener);
    }

    /**
     * 取消发起的定位请求
     */
    public void cancelOnceLocationUpdates(String flag) {
        IKLocationManager.getInstance().cancelThirdPartyLocationRequest(flag);
    }

    /**
     * 获取最后一次定位，可能为null
     */
    public synchronized IKLocation getLastKnownLocation() {
        return IKLocationManager.getInstance().getLastKnownThirdPartyLocation();
    }

    /**
     * 检查定位服务是否打开
     *
     * @param context Context
     * @return true：定位服务打开；否则，关闭
     */
    public boolean isLocServiceEnable(Context context) {
        // Unlike init, a null context is not an error here: it simply reports the service as off.
        if (context == null) {
            return false;
        }
        return IKLocationManager.getInstance().isLocationServiceEnable(context);
    }

    /**
     * 模拟定位
     *
     * @param location 定位对象
     */
    public void mockLocation(IKLocation location) {
        IKLocationManager.getInstance().mockLocation(location);
    }

    public void requestLocationService() {
        IKLocationManager.getInstance().requestLocationService();
    }

    public void requestLocationPermission(boolean isFineLocationRequest) {
        IKLocationManager.getInstance().requestLocationPermission(isFineLocationRequest);
    }

    /**
     * 这里是通过缓存的方式获取定位信息的
     *
     * @deprecated {@link #getLastKnownLocation()}
     */
    @Deprecated
    public synchronized boolean hasValidLastKnownLocation() {
        // When the master switch is off, the cached location is not read at all; the answer is
        // false and a log line is written through the manager's logger.
        if (!IKLocationManager.getInstance().isEnable()) {
            IKLocationManager.getInstance().locationLog("hasValidLastKnownLocation false");
            return false;
        }
        // Validity is judged by IKLocationUtils on the same cached value that getLastKnownLocation
        // returns, which may be null.
        return IKLocationUtils.isValidLocation(IKLocationManager.getInstance().getLastKnownThirdPartyLocation());
    }

    /**
     * 等同于判断是否有有效的最后一次定位
     *
     * @deprecated {@link #hasValidLastKnownLocation()}
     */
    @Deprecated
    public boolean isLocationServiceAvailable() {
        return hasValidLastKnownLocation();
    }
}
