package com.pritalia.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Pair;

import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.CenterInfo;

/**
 * Process-wide singleton; getInstance is not synchronized, so it should be called from a single
 * thread.
 */
public class AnalyticsLocationProvider {
    private static AnalyticsLocationProvider _provider;

    private LocationManager _locationManager;
    private LocationListener _locationListener;

    private Location _CCLocation;
    private Location _lastknowLocation;

    /**
     * Two minutes in milliseconds, compared against Location.getTime() differences.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    public static AnalyticsLocationProvider getInstance() {

        if (_provider == null) {
            _provider = new AnalyticsLocationProvider();
        }

        return _provider;
    }

    public void init(Context ctx) {

        // The centre position is read only once; a later change of centre info is not picked up
        // until a new instance exists.
        if (_CCLocation == null) {
            Pair<Float, Float> CCLoc = getCCLocation();
            // With no centre info the reference point is 0,0, so isInCC will be false almost
            // everywhere.
            _CCLocation = new Location("gps");
            _CCLocation.setLatitude(CCLoc.first);
            _CCLocation.setLongitude(CCLoc.second);
        }

        _locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Seeds the cached position so isInCC can answer before the first update arrives.
        _lastknowLocation = getBestLastKnownLocation();

        _locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                // Updates only replace the cache when judged better, so a fresh but much less
                // accurate fix can be discarded.
                if (isBetterLocation(location, _lastknowLocation)) {
                    _lastknowLocation = location;
                }
            }
        };

        // Only one network update is requested here; callers must call requestLocationUpdate again
        // to refresh.
        requestLocationUpdate();
    }

    public void requestLocationUpdate() {
        try {
            // A missing permission or provider throws; the exception is swallowed and the cached
            // position stays as it was.
            _locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, _locationListener, null);
        } catch (Exception e) {

        }
    }

    /**
     * Distance threshold in metres for being "in the mall".
     */
    private static final int MAXIMUM_LOCALISATION_DISTANCE = 500;

    public boolean isInCC() {
        if (_lastknowLocation == null) {
            return false;
        }
        // Example: a fix 499 m from the centre is inside, 500 m is outside.
        return _lastknowLocation.distanceTo(this._CCLocation) < MAXIMUM_LOCALISATION_DISTANCE;
    }

    /**
     * Same rule as isInCC, returned as "true" or "false" for analytics bundles.
     */
    public String isInCCString() {
        return _lastknowLocation == null ?
                String.valueOf(false) :
                _lastknowLocation.distanceTo(_CCLocation) < MAXIMUM_LOCALISATION_DISTANCE ? "true" : "false";
    }

    public Bundle getGeolocBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("in_mall", isInCCString());
        return bundle;
    }

    private Pair<Float, Float> getCCLocation() {
        CenterInfo infos = Centre.getInstance().getInfos();
        if (infos == null) {
            return new Pair(0f, 0f);
        }

        return new Pair(Float.valueOf((float) infos.getLatitude()), Float.valueOf((float) infos.getLongitude()));
    }

    private Location getBestLastKnownLocation() {
        Location netLocation;
        Location gpsLocation;
        try {
            netLocation = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            gpsLocation = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }

        // Picks whichever provider fix is newer; returns null when neither provider has a fix.
        if (netLocation != null && (gpsLocation == null || netLocation.getTime() > gpsLocation.getTime())) {
            // La localisation réseau est la plus récente
            return netLocation;
        } else {
            return gpsLocation;
        }
    }

    // Détermine si la localisation est meilleure que la localisation actuelle
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // Nouvelle localisation
            return true;
        }

        // Vérifie si la nouvelle localisation est plus récente ou plus ancienne
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // A difference beyond two minutes either way decides the result before accuracy is looked
        // at.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // Si la nouvelle localisation a plus de 2 minutes d'avance, l'utiliser
        // car ceci est une mise à jour bien plus récente
        if (isSignificantlyNewer) {
            return true;
            // Si la nouvelle localisation a plus de 2 minutes de retard, retourner false car elle est moins récente
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Vérifie si la localisation est plus précise, avec une tolérance de 200 mètres
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Example: 250 m against 30 m gives delta 220, which is significantly less accurate.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Vérifie si les deux localisations sont du même fournisseur
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Détermine si la nouvelle localisation est meilleure selon la précision et la récence
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    // Vérifie si les deux fournisseurs sont les mêmes
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
