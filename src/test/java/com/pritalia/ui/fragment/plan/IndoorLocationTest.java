/*
 * A Robolectric test follows one indoor position from the location client to the map fragment and
 * to the app-wide location broadcast. It then checks the analytics provider's in-mall flag against
 * two platform locations. The receiver is registered before the main screen opens, so no broadcast
 * is missed. The analytics part feeds its locations through the shadow LocationManager.
 */
package com.pritalia.ui.fragment.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IndoorLocationTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void sdkFixesReachTheMapAndTheBroadcastAndTheInMallFlagFollowsThePosition() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // Bluetooth is switched on in the shadow adapter after the location permissions are
        // granted.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        List<Location> broadcast = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents that carry a location extra are kept. The list is copy-on-write
                // because the receiver may add to it while the test reads.
                if (intent.hasExtra(GeolocationService.LOCATION)) broadcast.add(intent.getParcelableExtra(GeolocationService.LOCATION));
            }
        }, new IntentFilter(GeolocationService.BROADCAST + "." + app.getString(R.string.app_scheme)));

        ContainerActivity main = AppTestSupport.openMain().get();
        PlanFragment plan = (PlanFragment) AppTestSupport.openMenu(main, "map");
        // The location-client arguments put longitude before latitude. 2.3377 is checked below as
        // the broadcast longitude and 48.8607 as the map latitude.
        AppTestSupport.locationClient(INAOLocationClient.class).onNewLocation(new LocationFix(1000L, 2.3377, 48.8607, 0, 3, 0, true));
        assertTrue(AppTestSupport.waitFor(() -> plan.userCurrentLocation != null && !broadcast.isEmpty(), 5000));
        assertEquals(48.8607, plan.userCurrentLocation.getLatitude(), 1e-9);
        assertEquals(2.3377, broadcast.get(0).getLongitude(), 1e-9);

        AnalyticsLocationProvider analytics = AnalyticsLocationProvider.getInstance();
        analytics.init(app);
        // The first location is the same spot as the indoor position, and the flag must read true
        // for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(48.8607, 2.3377));
        AppTestSupport.idle(100);
        // The flag is stored in the bundle as the string true or false, not as a boolean.
        assertEquals("true", analytics.getGeolocBundle().getString("in_mall"));
        // Update requests are renewed between the two locations, so the far point at 48.90, 2.40
        // is expected to turn the flag to false.
        analytics.requestLocationUpdate();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(48.90, 2.40));
        AppTestSupport.idle(100);
        assertEquals("false", analytics.getGeolocBundle().getString("in_mall"));
    }

    /**
     * Builds a network-provider location at the given coordinates, with an accuracy of 20 and a
     * stamp of the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
