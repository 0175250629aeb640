/*
 * Exercises LocationManagerProxy, a process-wide singleton, over Robolectric's shadow of the
 * system LocationManager, with the GPS and network providers enabled before each test.
 * init(boolean) re-initialises the proxy in high-accuracy mode with the given mock flag. The
 * shared listener stores each fix as an IKLocation and each error as its Integer code in answers.
 * Permissions are granted through the application shadow, and fixes are pushed with
 * simulateLocation and delivered by idling the main looper. Each test therefore grants, inits and
 * requests before it simulates and idles.
 */
package com.quavatro.ingkee.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.model.IKLocation;
import com.talrivan.metalove.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The location facade over Android's LocationManager, which Robolectric's shadow plays. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerProxyTest {

    /**
     * One instance serves all tests, and the master switch survives init, so the test that turns
     * it off turns it back on at its end.
     */
    private final LocationManagerProxy proxy = LocationManagerProxy.getInstance();
    private Application app;
    private ShadowLocationManager device;
    /**
     * Fixes and error codes in arrival order; tests read them by index.
     */
    private final List<Object> answers = new ArrayList<>();
    private final IKLocationUpdateListener listener = new IKLocationUpdateListener() {
        @Override
        public void onLocationUpdate(IKLocation location) {
            answers.add(location);
        }

        @Override
        public void onLocationError(int code, String msg) {
            answers.add(code);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private void init(boolean mockEnable) {
        IKLocationConfig config = new IKLocationConfig();
        config.locationMode = IKLocationConfig.HIGH_ACCURACY;
        config.mockEnable = mockEnable;
        proxy.init(app, config, null);
    }

    private static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The current time keeps the fix inside the effective window that
        // hasValidLastKnownLocation checks.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void onceLocationUpdateComesFromTheDeviceAndBecomesTheLastKnown() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        init(false);
        // With high accuracy and both providers enabled, the proxy picks GPS.
        assertEquals(LocationManager.GPS_PROVIDER, proxy.getCurrentLocatorName());
        proxy.requestOnceLocationUpdates("home", listener);
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.2, 121.5));
        // The fix is delivered through the main looper; without idling it, answers would stay
        // empty.
        ShadowLooper.idleMainLooper();

        assertEquals(1, answers.size());
        IKLocation location = (IKLocation) answers.get(0);
        assertEquals(31.2, location.latitude, 1e-9);
        assertEquals(121.5, location.longitude, 1e-9);
        assertSame(location, proxy.getLastKnownLocation());
        assertTrue(proxy.hasValidLastKnownLocation());
        // one-shot: a later fix reaches nobody
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1, 1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
    }

    @Test
    public void permissionsDecideWhatMayBeAsked() {
        init(false);
        // No permission has been granted yet in this test.
        assertFalse(proxy.hasLooseLocationPermission());
        proxy.requestOnceLocationUpdates("a", listener);
        // The error arrives at once, without idling the looper.
        assertEquals(IKLocationUpdateListener.ERROR_NO_PERMISSION, answers.get(0));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(proxy.hasLooseLocationPermission());
        assertFalse(proxy.hasStrictLocationPermission());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(proxy.hasStrictLocationPermission());

        // With GPS off the request fails as service disabled, even though the network provider is
        // still on.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        proxy.requestOnceLocationUpdates("a", listener);
        assertEquals(IKLocationUpdateListener.ERROR_SERVICE_DISABLED, answers.get(1));
        // The service counts as enabled until both providers are off.
        assertTrue(proxy.isLocServiceEnable(app));
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(proxy.isLocServiceEnable(app));
    }

    @Test
    public void theMasterSwitchStopsRequestsAndIsKept() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        init(false);
        proxy.requestOnceLocationUpdates("pending", listener);
        // Turning the switch off drops the pending request, so the fix that follows reaches no
        // listener.
        proxy.setLocationEnable(false);
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 10, 20));
        ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());

        proxy.requestOnceLocationUpdates("a", listener);
        assertEquals(IKLocationUpdateListener.ERROR_DISABLED, answers.get(0));
        // No fix was delivered, so there is no valid last known location.
        assertFalse(proxy.hasValidLastKnownLocation());
        // Re-initialising does not turn the switch back on.
        init(false);
        assertFalse(proxy.isUserEnable());
        // Restores the switch for the other tests on the shared instance.
        proxy.setLocationEnable(true);
        assertTrue(proxy.isUserEnable());
    }

    @Test
    public void locatorsAreTheDeviceProvidersAndTheLastKnownComesFromTheCurrentOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Seeds the network provider's last fix before init, so it can be read after a switch to
        // that provider.
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 40, 116));
        init(false);
        assertTrue(proxy.getAllLocatorNames().contains(LocationManager.NETWORK_PROVIDER));
        // An unknown provider name is refused, and the current locator stays GPS.
        assertFalse(proxy.switchLocatorKernel("nosuch"));
        assertEquals(LocationManager.GPS_PROVIDER, proxy.getCurrentLocatorName());
        assertTrue(proxy.switchLocatorKernel(LocationManager.NETWORK_PROVIDER));
        // After the switch, the last known location comes from the network provider's seeded fix
        // at latitude 40.
        assertEquals(40, proxy.getLastKnownLocation().latitude, 1e-9);

        proxy.requestOnceLocationUpdates("x", listener);
        // Cancelling by the same tag removes the request, so the later fix reaches nobody.
        proxy.cancelOnceLocationUpdates("x");
        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 41, 117));
        ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aMockLocationAnswersOnlyWhenMockIsEnabled() {
        IKLocation mock = new IKLocation();
        mock.latitude = 22.5;
        mock.longitude = 114;
        mock.time = System.currentTimeMillis();
        init(false);
        proxy.mockLocation(mock);
        // With mockEnable false the mock is ignored and no last known location exists.
        assertNull(proxy.getLastKnownLocation());

        init(true);
        proxy.mockLocation(mock);
        // With mockEnable true the request is answered at once with the mock object itself, which
        // is then marked isMock.
        proxy.requestOnceLocationUpdates("m", listener);
        assertSame(mock, answers.get(0));
        assertTrue(mock.isMock);
        assertSame(mock, proxy.getLastKnownLocation());
        // Moves the mock's time one millisecond past the effective window. Because the proxy holds
        // that same object as its last known location, the location stops counting as valid.
        mock.time -= IKLocationConfig.DEFAULT_EFFECTIVE_TIME + 1;
        assertFalse(proxy.hasValidLastKnownLocation());
    }

    @Test
    public void askingForPermissionUsesTheResumedActivityElseTheSettingsPage() {
        init(false);
        proxy.requestLocationPermission(true);
        // No activity is running, so the proxy opens the app's details settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Once an activity is set up, the permission request goes to it as a runtime request, with
        // coarse location first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        proxy.requestLocationPermission(false);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        proxy.requestLocationService();
        // Asking for the location service opens the location source settings page.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
