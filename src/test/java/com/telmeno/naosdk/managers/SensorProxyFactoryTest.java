/*
 * Checks that the proxies SensorProxyFactory creates for Wi-Fi, BLE, motion, magnetometer and OS
 * location carry data from Robolectric's shadowed system services to an observer. The observer
 * keeps the latest bytes per sensor type in a concurrent map, which tests poll while deliveries
 * may come from other threads. Tests wait on that map or on isRunning and stop each proxy
 * themselves, and tearDown stops all sensors through the factory. Some proxies start only once
 * their looper thread is up, so startUntilRunning retries start. Main-looper idling and real
 * sleeps drive the timed Wi-Fi paths: scan, restart on a better access point, and reset on a
 * dropped link.
 */
package com.telmeno.naosdk.managers;

import static com.telmeno.NaoTestSupport.app;
import static com.telmeno.NaoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.TSENSORTYPE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SensorEventBuilder;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensorProxyFactoryTest {
    /**
     * Latest payload per sensor type. A later delivery of the same type replaces the earlier one.
     */
    private final Map<TSENSORTYPE, byte[]> data = new ConcurrentHashMap<>();
    private final ISensorObserver observer = new ISensorObserver() {
        @Override
        public void notifyOfNewData(TSENSORTYPE type, byte[] bytes) {
            data.put(type, bytes);
        }
    };
    private final SensorProxyFactory factory = new SensorProxyFactory(new ContextWrapper(app()));

    @After
    public void tearDown() {
        // Stops any sensor still running, including when an assertion failed before a test's own
        // stop call.
        factory.stopSensors();
    }

    /** A sensor starts once its looper thread is up, as the engine retries it. */
    private static void startUntilRunning(ISensorProxy sensor) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s in all, calling start again each round until
        // isRunning holds.
        for (int i = 0; i < 100 && !sensor.isRunning(); i++) {
            sensor.start();
            Thread.sleep(50);
        }
        assertTrue(sensor.isRunning());
    }

    @Test
    public void wifiScanResultsReachTheObserver() throws Exception {
        WifiManager wifiManager = (WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        android.net.wifi.ScanResult ap = new android.net.wifi.ScanResult();
        ap.SSID = "mall";
        ap.BSSID = "00:11:22:33:44:55";
        ap.level = -60;
        ap.frequency = 2412;
        ap.capabilities = "[WPA2-PSK]";
        shadowOf(wifiManager).setScanResults(Collections.singletonList(ap));
        ISensorProxy wifi = factory.create(TSENSORTYPE.WIFI, observer);

        startUntilRunning(wifi);
        // The broadcast reports scan results, and idling the main looper runs the proxy's
        // receiver.
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Each check idles 500 ms of main-looper time, for up to 10 s, until Wi-Fi data arrives.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return data.containsKey(TSENSORTYPE.WIFI);
        }, 10000);
        wifi.stop();

        // The payload's int at byte 8 must be 1, matching the single access point given.
        assertEquals(1, ByteBuffer.wrap(data.get(TSENSORTYPE.WIFI)).getInt(8));
    }

    @Test
    public void aBetterAccessPointRestartsTheScanWithoutHoldingUpTheMainThread() throws Exception {
        WifiManager wifiManager = (WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // linked at -78 to one access point of the mall
        WifiInfo link = ShadowWifiInfo.newInstance();
        shadowOf(link).setSSID("mall");
        shadowOf(link).setBSSID("00:11:22:33:44:55");
        shadowOf(link).setRssi(-78);
        shadowOf(link).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(link);
        shadowOf(wifiManager).setScanResults(Collections.emptyList());
        ISensorProxy wifi = factory.create(TSENSORTYPE.WIFI, observer);
        startUntilRunning(wifi);
        Thread.sleep(10500);   // no switch in the sensor's first 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));   // the first scan times out with nothing seen
        Thread.sleep(300);

        // the next scan sees another access point of the mall, at -65
        android.net.wifi.ScanResult better = new android.net.wifi.ScanResult();
        better.SSID = "mall";
        better.BSSID = "00:11:22:33:44:66";
        better.level = -65;
        better.frequency = 2412;
        better.capabilities = "[WPA2-PSK]";
        shadowOf(wifiManager).setScanResults(Collections.singletonList(better));
        long start = System.currentTimeMillis();
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Handling the broadcast on the main looper must finish in under 1000 ms, with the data
        // already delivered to the observer.
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertTrue(data.containsKey(TSENSORTYPE.WIFI));
        // The proxy must stop within 2 s. Then, after 2600 ms of main-looper time, it must be
        // running again, which is the restart.
        waitUntil(() -> !wifi.isRunning(), 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        waitUntil(wifi::isRunning, 2000);
        wifi.stop();
    }

    @Test
    public void aWifiLinkThatDropsResetsTheScannerAndScanningGoesOn() throws Exception {
        WifiManager wifiManager = (WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        ISensorProxy wifi = factory.create(TSENSORTYPE.WIFI, observer);
        startUntilRunning(wifi);
        // COMPLETED and then DISCONNECTED arrive as supplicant-state broadcasts, each dispatched
        // by idling the main looper.
        for (SupplicantState state : new SupplicantState[]{SupplicantState.COMPLETED, SupplicantState.DISCONNECTED}) {
            app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));   // the reset comes 5 s after the scan started
        // A real sleep lets the proxy's own thread act on the reset before isRunning is polled.
        Thread.sleep(1500);
        waitUntil(wifi::isRunning, 3000);
        wifi.stop();
    }

    @Test
    public void bleScanResultsReachTheObserver() throws Exception {
        // Permissions are granted and the adapter is enabled before the proxy is created.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        ISensorProxy ble = factory.create(TSENSORTYPE.BLE, observer);

        startUntilRunning(ble);
        // The callback the proxy registered is taken from the shadowed LE scanner, so results are
        // fed to it directly.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // a complete local name "NAO" and a Tx power of -12
        ScanRecord record = ScanRecord.parseFromBytes(new byte[] {4, 9, 'N', 'A', 'O', 2, 10, (byte) 0xF4});
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -70, 0);
        // The same result is re-sent every 300 ms until the observer has BLE data, for up to 10 s.
        waitUntil(() -> {
            callback.onScanResult(ScanSettings_CALLBACK_ALL, result);
            sleep(300);
            return data.containsKey(TSENSORTYPE.BLE);
        }, 10000);
        ble.stop();
    }

    private static final int ScanSettings_CALLBACK_ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;

    /**
     * Turns InterruptedException into AssertionError, so the wait lambda can sleep without
     * handling a checked exception.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void memsAndMagnetometerEventsReachTheObserverAsFixBatches() throws Exception {
        SensorManager sensorManager = (SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both shadow sensors are registered before the proxies are created and started.
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        ISensorProxy mems = factory.create(TSENSORTYPE.MEMS, observer);
        ISensorProxy magneto = factory.create(TSENSORTYPE.MEMS_MAGNETO, observer);

        mems.start();
        magneto.start();
        // These proxies are started once, without retries, and must run at once.
        assertTrue(mems.isRunning() && magneto.isRunning());
        // The MEMS proxy itself must be registered as the magnetometer's listener.
        assertTrue(shadowOf(sensorManager).hasListener((SensorEventListener) mems, magnetometer));
        // Timestamps are in nanoseconds: accelerometer at 1.0 s, magnetometer at 1.5 s,
        // accelerometer at 2.2 s.
        send(sensorManager, accelerometer, 1_000_000_000L, 0f, 0f, SensorManager.GRAVITY_EARTH);
        send(sensorManager, magnetometer, 1_500_000_000L, 20f, 0f, -40f);
        send(sensorManager, accelerometer, 2_200_000_000L, 0f, 0f, SensorManager.GRAVITY_EARTH);

        ByteBuffer batch = ByteBuffer.wrap(data.get(TSENSORTYPE.MEMS));
        // The batch's short at byte 1 must be 2: two fixes for the three events sent.
        assertEquals(2, batch.getShort(1));
        // the first fix: accelerometer z in g, sign flipped; the magnetometer still unread;
        // gravity and linear acceleration untouched by an accelerometer event
        int fix = 3 + 8;
        // GRAVITY_EARTH is 1 g, so -10000000 is -1 at a scale of 10^7.
        assertEquals(-10000000, batch.getInt(fix + 4 * 2));
        assertEquals(0, batch.getInt(fix + 4 * 5));
        assertEquals(0, batch.getInt(fix + 4 * 11));
        assertEquals(0, batch.getInt(fix + 4 * 14));
        // the second fix has the magnetometer's reading
        assertEquals(-400000000, batch.getInt(fix + 80 + 4 * 5));
        mems.stop();
        magneto.stop();
    }

    @Test
    public void theMagnetometerIsListenedToWhenItsProxyIsCreatedFirstAndAfterAMemsRestart() throws Exception {
        SensorManager sensorManager = (SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);
        // The magnetometer proxy is created and started before the MEMS one, the reverse of the
        // other test.
        ISensorProxy magneto = factory.create(TSENSORTYPE.MEMS_MAGNETO, observer);
        ISensorProxy mems = factory.create(TSENSORTYPE.MEMS, observer);

        magneto.start();
        mems.start();
        assertTrue(shadowOf(sensorManager).hasListener((SensorEventListener) mems, magnetometer));
        mems.stop();
        // After a MEMS stop and start, the MEMS proxy must be registered on the magnetometer
        // again.
        mems.start();
        assertTrue(shadowOf(sensorManager).hasListener((SensorEventListener) mems, magnetometer));
        mems.stop();
        magneto.stop();
    }

    private static void send(SensorManager sensorManager, Sensor sensor, long timestamp, float x, float y, float z) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp)
                .setValues(new float[] {x, y, z}).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
    }

    @Test
    public void osLocationUpdatesReachTheObserver() throws Exception {
        // Location permissions are granted and the GPS provider is enabled before the proxy is
        // created.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ISensorProxy osLocation = factory.create(TSENSORTYPE.LOCOS, observer);

        startUntilRunning(osLocation);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to registered listeners. The test then waits up to 10 s
        // for the location payload.
        shadowOf(locationManager).simulateLocation(fix);
        waitUntil(() -> data.containsKey(TSENSORTYPE.LOCOS), 10000);
        osLocation.stop();
    }
}
