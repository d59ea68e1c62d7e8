/*
 * Android service that hosts a single lazily created EngagementEngine and feeds it device, network
 * and location context. onCreate gathers fixed device facts into deviceInfo, reads connectivity
 * into networkInfo, registers connectivity and shutdown receivers, and schedules a self-stop that
 * fires after 30 seconds unless an engine exists by then. A bind or an outside start creates the
 * engine through getOrCreateEngine, which also hands it any geo results gathered earlier; results
 * that arrive later are pushed to it directly. Once the engine reports its configuration, the
 * service may start an IP-to-country lookup and location reporting. Location fixes come back to
 * onStart as PendingIntent deliveries and are reverse-geocoded on an AsyncTask.
 */
package com.microsoft.azure.engagement.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class EngagementService extends Service implements EngagementListener
{
    /**
     * Set on the PendingIntent handed to LocationManager, so coarse location updates come back to
     * onStart and can be told apart from intents sent by callers.
     */
    private static final String ENGAGEMENT_INTENT_ACTION_LOCATION_LAZY_CHANGED = "com.microsoft.azure.engagement.intent.action.LOCATION_LAZY_CHANGED";

    /**
     * Becomes true once onStart has run with a non-null intent. onBind reads it to start the
     * service only once.
     */
    private boolean                started;

    /**
     * Created at most once per service instance by getOrCreateEngine. It stays null until the
     * first bind or outside start, and the delayed stop check depends on that.
     */
    private EngagementEngine       engagementEngine;

    /**
     * Filled once in onCreate and passed to the engine when it is created; it is never rebuilt.
     */
    private Bundle                 deviceInfo;
    private ConnectionTracker      sessionTracker;

    private NetworkMonitor         networkMonitor;
    /**
     * Non-null while an IP-to-country lookup is in flight. It is cleared when the response
     * arrives, so a later trigger may try again.
     */
    private NetworkMonitor.ResolveCallback ipCountryCallback;

    /**
     * Fix time of the newest location already sent for geocoding. It starts at 0, so the first fix
     * always passes.
     */
    private long                   lastLocationTime;

    private ConnectivityReceiver   connectivityReceiver;
    private ShutdownReceiver       shutdownReceiver;
    private ServiceConfig          connectionConfig;

    private LocationManager        locationManager;
    private PendingIntent          locationIntent;
    private ReverseGeocodeTask     geocodeTask;
    private TelephonyManager       telephonyManager;
    private ConnectivityManager    connectivityManager;
    /**
     * Replaced by a new Bundle on every updateNetworkInfo call, which lets ConnectivityReceiver
     * keep the old instance and compare it with the new one.
     */
    private Bundle                 networkInfo;
    private boolean                networkConnected;
    private String                 carrierCountry;
    /**
     * The IP-derived country and its hash are kept here so that an engine created later still
     * receives them.
     */
    private GeoPlace               ipGeoResult;
    private String                 ipGeoResultKey;
    private EngagementLogger       logger;
    /**
     * Last reverse-geocoded place and the hash of its country code, used to drop repeat results
     * and to seed an engine created later.
     */
    private GeoPlace               geoResult;
    private String                 geoResultKey;
    /**
     * Posted in onCreate and removed as soon as an engine is created.
     */
    private Runnable               delayedStopTask;

    /**
     * Guards start and stop, so location updates are requested at most once at a time and removed
     * only if they were requested.
     */
    private boolean                locationReporting;

    @Override
    public void onCreate()
    {
        ServiceLog.info("engagement-service", "Service onCreate()");

        // Must come before EngagementLogger is built, because its constructor and static block
        // read the context from AppContextHolder.
        AppContextHolder.initialize(getApplicationContext());

        logger = new EngagementLogger();

        deviceInfo = new Bundle();
        deviceInfo.putString("firmwareVersion", Build.VERSION.RELEASE);
        deviceInfo.putInt("androidAPILevel", Build.VERSION.SDK_INT);
        deviceInfo.putString("firmwareName", Build.ID);
        deviceInfo.putString("phoneModel", Build.MODEL);
        deviceInfo.putString("phoneManufacturer", Build.MANUFACTURER);
        deviceInfo.putString("locale", Locale.getDefault().getLanguage());

        // getOffset returns milliseconds, daylight saving included, for the current instant.
        // Dividing by 60 and then by 1000 gives minutes: UTC+2 gives 7200000 / 60 / 1000 = 120.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60 / 1000;
        deviceInfo.putInt("timeZoneOffset", offset);

        // Catching Throwable means any failure while reading the display only leaves screenSize
        // out of deviceInfo.
        try
        {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = getScreenSize(display);
            int w, h;
            // report the size in the display's natural orientation
            switch (display.getRotation())
            {
            // For example, a display at 90 degrees whose size reads 1920x1080 is stored as
            // "1080x1920".
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                w = size.y;
                h = size.x;
                break;
            default:
                w = size.x;
                h = size.y;
            }
            deviceInfo.putString("screenSize", w + "x" + h);
        }
        catch (Throwable e)
        {
            ServiceLog.verbose("engagement-service", "Screen size cannot be determined", e);
        }

        deviceInfo.putString("serviceVersion", "4.2.3");

        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // Needs both managers assigned just above. No engine or config exists yet, so any IP
        // lookup this call tries is skipped.
        updateNetworkInfo();

        networkMonitor = new NetworkMonitor();

        sessionTracker = new ConnectionTracker(networkMonitor);
        // Seeds the tracker with the state updateNetworkInfo just read; later changes arrive
        // through ConnectivityReceiver.
        sessionTracker.setConnected(networkConnected);

        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        shutdownReceiver = new ShutdownReceiver();
        registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

        delayedStopTask = new Runnable()
        {
            @Override
            public void run()
            {
                ServiceLog.verbose("engagement-service", "Check delayed stop service from onCreate()");
                if (engagementEngine == null)
                {
                    stopSelf();
                }
            }
        };
        // Runs on the main-thread handler. If nothing binds or sends an outside start within 30
        // seconds, the service stops itself; getOrCreateEngine removes this callback.
        AppContextHolder.getHandler().postDelayed(delayedStopTask, 30000);
    }

    @Override
    public void onDestroy()
    {
        ServiceLog.info("engagement-service", "Service onDestroy()");

        // Removes location updates and cancels any pending geocode before the engine is stopped.
        stopLocationReport();

        EngagementEngine engine = engagementEngine;
        if (engine != null)
        {
            engine.stop();
        }

        sessionTracker.stop();
        networkMonitor.setEnabled(false);

        // Both receivers were registered in onCreate, so each is unregistered here once.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(shutdownReceiver);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        ServiceLog.info("engagement-service", "Service onStart(startId=" + startId + ", intent=" + intent + ")");

        // A null intent skips all handling, and started is not set either.
        if (intent != null)
        {
            handleIntent(intent);

            // Internal location deliveries only feed geocoding or RealTimeLocator and never create
            // the engine.
            if (ENGAGEMENT_INTENT_ACTION_LOCATION_LAZY_CHANGED.equals(intent.getAction()))
            {
                Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
                if (location != null)
                {
                    reverseGeocode(location);
                }
            }
            else if ("com.microsoft.azure.engagement.intent.action.LOCATION_REAL_TIME_CHANGED".equals(intent.getAction()))
            {
                Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
                if (location != null)
                {
                    RealTimeLocator.getInstance().onLocationChanged(location);
                }
            }
            else
            {
                // not an internal intent

                EngagementEngine engine = getOrCreateEngine();

                // Any other intent creates the engine. A crash is reported only when both the type
                // and stack trace extras are present; the location may be null.
                String crashType = intent.getStringExtra("com.microsoft.azure.engagement.intent.extra.CRASH_TYPE");
                String crashLocation = intent.getStringExtra("com.microsoft.azure.engagement.intent.extra.CRASH_LOCATION");
                String crashStack = intent.getStringExtra("com.microsoft.azure.engagement.intent.extra.CRASH_STACK_TRACE");
                if (crashType != null && crashStack != null)
                {
                    // The crash report is bracketed by handleIntent and releaseIntent on a fresh
                    // explicit intent with category crash, the same pairing that onRebind and
                    // onUnbind use.
                    Intent i = new Intent(this, EngagementService.class);
                    i.addCategory("crash");
                    engine.handleIntent(i);
                    engine.reportCrash(crashType, crashLocation, crashStack);
                    engine.releaseIntent(i);
                }
            }

            // Also set for internal location intents, so any non-null start counts.
            started = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        ServiceLog.info("engagement-service", "Service onBind(" + intent + ")");

        handleIntent(intent);

        // Creates the engine if needed and gives it the bind intent. The engine itself is returned
        // as the IBinder.
        EngagementEngine engine = attachEngine(intent);

        if (engine != null)
        {
            // Starting itself makes the service started as well as bound, so Android keeps it
            // running after every client unbinds until stopSelf is called.
            if (!started)
            {
                Intent i = new Intent(this, EngagementService.class);
                startService(i);
            }
        }

        return engine;
    }

    @Override
    public void onRebind(Intent intent)
    {
        ServiceLog.info("engagement-service", "Service onRebind(" + intent + ")");

        handleIntent(intent);

        EngagementEngine engine = engagementEngine;

        if (engine != null)
        {
            // Each rebind is passed to the engine like a fresh bind, matching the releaseIntent
            // call in onUnbind.
            engine.handleIntent(intent);
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        ServiceLog.info("engagement-service", "Service onUnbind(" + intent + ")");

        handleIntent(intent);

        EngagementEngine engine = engagementEngine;

        if (engine != null)
        {
            engine.releaseIntent(intent);
        }

        // Returning true asks Android to call onRebind rather than onBind when clients bind again
        // later.
        return true;
    }

    private void handleIntent(Intent intent)
    {
        // do nothing for the moment
    }

    private EngagementEngine getOrCreateEngine()
    {
        if (engagementEngine == null)
        {
            Context context = AppContextHolder.getContext();
            context.getPackageName();
            // The engine gets deviceInfo, the current networkInfo, the tracker, and this service
            // as the listener for onEngineClosed and onEngineConfigured.
            engagementEngine = new EngagementEngine(deviceInfo, networkInfo, sessionTracker, this);
            // Cancels the 30-second self-stop posted in onCreate, since an engine now exists.
            AppContextHolder.getHandler().removeCallbacks(delayedStopTask);
            // Geo results that arrived before any engine existed are handed over here.
            if (geoResult != null)
            {
                engagementEngine.setGeoResult(geoResult, geoResultKey);
            }
            if (ipGeoResult != null)
            {
                engagementEngine.setIpGeoResult(ipGeoResult, ipGeoResultKey);
            }
        }
        return engagementEngine;
    }

    private EngagementEngine attachEngine(Intent intent)
    {
        EngagementEngine engine = getOrCreateEngine();
        engine.handleIntent(intent);
        return engine;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private Point getScreenSize(Display display)
    {
        Point ret = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // minimum android version is API-13-SDK_INT (3.2)
            display.getSize(ret);
        }
        else
        {
            // deprecated but the only way before API-13
            ret.x = display.getWidth();
            ret.y = display.getHeight();
        }

        return ret;
    }

    /**
     * Rebuilds networkConnected, networkInfo and carrierCountry from the active network and the
     * telephony manager. When no carrier country is known, it falls back to an IP-to-country
     * lookup.
     */
    private void updateNetworkInfo()
    {
        // retrieve active network info
        NetworkInfo activeNetwork = null;
        try
        {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        catch (RuntimeException e)
        {
            ServiceLog.verbose("engagement-service", "Could not get network info", e);
            logger.error("Could not get network info and thus stuck in disconnected state, please check you" +
                         " declared " + Manifest.permission.ACCESS_NETWORK_STATE);
            // assume offline mode
        }
        ServiceLog.debug("engagement-service", "Active network info=" + activeNetwork);

        // Connected only when an active network exists and is CONNECTED. A caught failure above
        // leaves activeNetwork null, so the service then behaves as offline.
        networkConnected = activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;

        networkInfo = new Bundle();

        // put network elements
        if (!networkConnected)
        {
            networkInfo.putString("networkType", "NONE");
        }
        else
        {
            String networkType = activeNetwork.getTypeName();
            networkInfo.putString("networkType", networkType);
            // A subtype is stored only for networks other than WIFI and WIMAX, and only when it is
            // non-empty. For example, type MOBILE with subtype LTE stores both keys.
            if (!"WIFI".equals(networkType) && !"WIMAX".equals(networkType))
            {
                String networkSubtype = activeNetwork.getSubtypeName();
                if (networkSubtype != null && networkSubtype.length() > 0)
                {
                    networkInfo.putString("networkSubtype", activeNetwork.getSubtypeName());
                }
            }
        }

        // put carrier elements
        String carrier = telephonyManager.getNetworkOperatorName();
        if (!TextUtils.isEmpty(carrier))
        {
            networkInfo.putString("carrierName", carrier);
        }
        // Overwritten on every call. When it is empty, resolveCountryFromIp is tried instead of
        // storing carrierCountry.
        carrierCountry = telephonyManager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(carrierCountry))
        {
            networkInfo.putString("carrierCountry", carrierCountry);
        }
        else
        {
            resolveCountryFromIp();
        }
    }

    private void resolveCountryFromIp()
    {
        // Every condition must hold. This call therefore does nothing during onCreate, before an
        // engine and a config with an endpoint exist, and it is retried from onEngineConfigured
        // and from later network changes.
        if (TextUtils.isEmpty(carrierCountry) && // don't override
                networkConnected &&
                ipGeoResult == null &&           // don't do it twice
                engagementEngine != null &&
                ipCountryCallback == null &&     // if we already have a task running, don't start another one
                connectionConfig != null &&
                !TextUtils.isEmpty(connectionConfig.getEndpoint()))  // if we have an endpoint to send it to
        {
            // Invoked when NetworkMonitor finishes the lookup.
            ipCountryCallback = new NetworkMonitor.ResolveCallback()
            {
                @Override
                public void onResponse(NetworkMonitor.ResolveResponse response)
                {
                    // the lookup is over: a later network change or configuration may try again
                    ipCountryCallback = null;
                    if (response.exception != null)
                    {
                        ServiceLog.verbose("engagement-service", "Failed to resolve IP to country code", response.exception);
                    }
                    else if (response.json == null)
                    {
                        ServiceLog.error("engagement-service", "Failed to parse IP to country code, not JSON: " + response.body);
                    }
                    else
                    {
                        Object code;
                        try
                        {
                            // get throws JSONException when the key is missing; the lookup then
                            // ends with only a log entry.
                            code = response.json.get("countryCode");
                        }
                        catch (JSONException e)
                        {
                            ServiceLog.verbose("engagement-service", "Failed to parse IP to country code json=" + response.json, e);
                            return;
                        }
                        // A JSON null means the IP could not be placed. ipGeoResult stays null, so
                        // a later trigger may retry.
                        if (code == JSONObject.NULL)
                        {
                            ServiceLog.warning("engagement-service", "IP to country failed (unresolved IP)");
                        }
                        else
                        {
                            GeoPlace place = new GeoPlace();
                            place.setCountryCode(code.toString());
                            // Once this is set, the ipGeoResult check in resolveCountryFromIp
                            // blocks further lookups for this service instance.
                            ipGeoResult = place;
                            if (place != null)
                            {
                                ipGeoResultKey = StringHasher.hash(place.getCountryCode());
                            }
                            if (engagementEngine != null)
                            {
                                engagementEngine.setIpGeoResult(ipGeoResult, ipGeoResultKey);
                            }
                        }
                    }
                }
            };
            networkMonitor.scheduleIpToCountry(ipCountryCallback);
        }
    }

    private void startLocationReport()
    {
        // This is a no-op if reporting is already on, neither location permission is granted, or
        // there is no network provider.
        if (!locationReporting &&
                (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
        {
            locationReporting = true;

            ServiceLog.info("engagement-service", "Location report started");

            // The last known fix is geocoded at once, so a place may be known before the first
            // update arrives.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null)
            {
                reverseGeocode(location);
            }

            Intent i = new Intent(this, EngagementService.class);
            i.setAction(ENGAGEMENT_INTENT_ACTION_LOCATION_LAZY_CHANGED);
            locationIntent = PendingIntent.getService(this, 0, i, 0);
            // Updates come at most every 600000 ms (10 minutes) and after at least 1000 m of
            // movement. They are delivered as service starts with the lazy action and handled in
            // onStart.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 1000, locationIntent);
        }
    }

    private void stopLocationReport()
    {
        if (locationReporting)
        {
            locationReporting = false;

            ServiceLog.info("engagement-service", "Location report stopped");

            if (locationIntent != null)
            {
                // The PendingIntent is cancelled and removed from LocationManager, and the field
                // is cleared so a later start creates a new one.
                locationIntent.cancel();
                locationManager.removeUpdates(locationIntent);
                locationIntent = null;
            }

            if (geocodeTask != null)
            {
                // A cancelled AsyncTask skips onPostExecute, so its result is never delivered.
                geocodeTask.cancel(true);
                geocodeTask = null;
            }
        }
    }

    private void reverseGeocode(Location location)
    {
        // Only strictly newer fixes are geocoded. With lastLocationTime at 900, a fix at 1000
        // runs; a second fix at 1000 is ignored.
        if (location.getTime() > lastLocationTime)
        {
            lastLocationTime = location.getTime();

            ServiceLog.verbose("engagement-service", "New location: " + location);

            if (geocodeTask != null)
            {
                // Only the newest task is kept; the previous one is cancelled so a stale place
                // cannot be delivered after a newer one.
                geocodeTask.cancel(true);
            }
            geocodeTask = new ReverseGeocodeTask();
            geocodeTask.execute(location);
        }
    }

    private void refreshLocationReport()
    {
        // Called only from onEngineConfigured, when engagementEngine is already set.
        if (engagementEngine.shouldReportLocation())
        {
            startLocationReport();
        }
        else
        {
            stopLocationReport();
        }
    }

    @Override
    public void onEngineClosed(EngagementEngine engine)
    {
        ServiceLog.debug("engagement-service", "onBinderClosed");
        // Stops the started service; onDestroy then stops location reporting, the engine, the
        // tracker and the receivers.
        stopSelf();
    }

    @Override
    public void onEngineConfigured(EngagementEngine engine, ServiceConfig config)
    {
        ServiceLog.debug("engagement-service", "onBinderConfigured");
        // Stored before resolveCountryFromIp runs, because the lookup needs a non-empty endpoint
        // from this config.
        connectionConfig = config;
        resolveCountryFromIp();
        refreshLocationReport();
    }

    /**
     * Geocodes off the main thread and delivers the result on the main thread, so deliverResult
     * can update the service fields directly.
     */
    private class ReverseGeocodeTask extends AsyncTask<Location, Void, GeoPlace>
    {
        @Override
        protected GeoPlace doInBackground(Location... params)
        {
            return geocode(params);
        }

        protected GeoPlace geocode(Location... params)
        {
            GeoPlace place = null;

            if (params.length != 0)
            {
                Location location = params[0];

                if (location != null)
                {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();

                    // Locale.ENGLISH keeps region and locality names in English whatever the
                    // device locale is.
                    Geocoder geoCoder = new Geocoder(AppContextHolder.getContext(), Locale.ENGLISH);
                    try
                    {
                        // At most one address is requested, and the loop keeps only the first. An
                        // empty list leaves place null, and an address without a country code
                        // returns null.
                        for (Address address : geoCoder.getFromLocation(lat, lon, 1))
                        {
                            place = new GeoPlace();
                            String countryCode = address.getCountryCode();
                            if (countryCode == null)
                            {
                                return null;
                            }
                            place.setCountryCode(countryCode);
                            place.setRegion(address.getAdminArea());
                            place.setLocality(address.getLocality());
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception, for example from a geocoder without a backend, gives a
                        // null result.
                        ServiceLog.verbose("engagement-service", "Reverse geocoding failed", e);
                        place = null;
                    }
                }
            }
            return place;
        }

        @Override
        protected void onPostExecute(GeoPlace result)
        {
            deliverResult(result);
        }

        protected void deliverResult(GeoPlace result)
        {
            if (result == null)
            {
                ServiceLog.warning("engagement-service", "Reverse geocoding failed (no result)");
            }
            else
            {
                ServiceLog.debug("engagement-service", "Reverse geocoding result: countryCode=" + result.getCountryCode() + " region=" + result.getRegion() + " locality=" + result.getLocality());

                // Results are compared only by the hash of the country code. A new fix in the same
                // country with a different locality is therefore dropped as unchanged.
                String hash = StringHasher.hash(result.getCountryCode());
                if (!hash.equals(geoResultKey))
                {
                    geoResult = result;
                    geoResultKey = hash;
                    if (engagementEngine != null)
                    {
                        engagementEngine.setGeoResult(result, hash);
                    }
                }
                else
                {
                    ServiceLog.debug("engagement-service", "Reverse geocoding result is the same as before");
                }
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean wasConnected = networkConnected;
            // The old Bundle instance survives because updateNetworkInfo assigns a new one.
            Bundle oldNetwork = networkInfo;
            updateNetworkInfo();
            // A different key count means a change; otherwise each value is compared. All values
            // come from putString with non-empty strings, so get never returns null here.
            boolean changed = oldNetwork.size() != networkInfo.size();
            if (!changed)
            {
                for (String k : networkInfo.keySet())
                {
                    if (!networkInfo.get(k).equals(oldNetwork.get(k)))
                    {
                        changed = true;
                        break;
                    }
                }
            }
            if (changed)
            {
                // reset the connection when the network changes while staying online
                if (networkConnected && wasConnected)
                {
                    sessionTracker.setConnected(false);
                }
                sessionTracker.setConnected(networkConnected);

                EngagementEngine engine = engagementEngine;
                if (engine != null)
                {
                    // Only the network Bundle is passed here; the fixed deviceInfo was given when
                    // the engine was created.
                    engine.setDeviceInfo(networkInfo);
                }
            }
        }
    }

    private class ShutdownReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ServiceLog.info("engagement-service", "Device shutdown");

            EngagementEngine engine = engagementEngine;

            if (engine != null)
            {
                // The shutdown is forwarded only if an engine exists; without one, nothing else
                // happens.
                engine.onShutdown();
            }
        }
    }
}
