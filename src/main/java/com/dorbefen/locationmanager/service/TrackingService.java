/*
 * Starts and stops one shared LocationListener on the provider that TSLocationManager picks,
 * asking for every update on the main looper. Each fix adds the straight-line distance from the
 * previous fix to the odometer stored in TSConfig. Only the first fix after a start reaches the
 * caller's callback. start and stop are synchronized on the class, and each sets the enabled flag
 * in TSConfig to match whether a listener is registered.
 */
package com.dorbefen.locationmanager.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.TSLocationManager;

/**
 * Turns tracking on and off: location updates from the provider in use feed the odometer.
 */
public class TrackingService {
    // Error given when the provider in use is off.
    private static final int PROVIDER_DISABLED = 1;

    /**
     * The listener currently registered, or null when tracking is off; start replaces it and stop
     * clears it.
     */
    private static Updates updates;

    private static class Updates implements LocationListener {
        private final Context context;
        private final String provider;
        private TSLocationCallback callback;
        private Location last;

        Updates(Context context, String provider, TSLocationCallback callback) {
            this.context = context;
            this.provider = provider;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            TSConfig config = TSConfig.getInstance(context);
            if (last != null) {
                // The first fix adds nothing; three fixes A, B and C add the distance from A to B
                // plus the distance from B to C.
                config.setOdometer(config.getOdometer() + last.distanceTo(location));
            }
            last = location;
            if (callback != null) {
                // Clearing the field before the call means only the first fix reaches the
                // callback, and every later fix skips this block.
                TSLocationCallback first = callback;
                callback = null;
                first.onLocation(new TSLocation(context, location, ActivityRecognitionService.getLastActivity(), provider));
            }
        }
    }

    public static synchronized void start(Context context, TSLocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = TSLocationManager.getInstance(context).getCurrentLocationProvider();
        // The chosen provider can be network even when network is off; in that case onError(1) is
        // called, and both the old listener and the enabled flag are left as they were.
        if (!locationManager.isProviderEnabled(provider)) {
            callback.onError(PROVIDER_DISABLED);
            return;
        }
        // Removing the old listener first stops two listeners from both adding to the odometer.
        if (updates != null) {
            locationManager.removeUpdates(updates);
        }
        TSConfig.getInstance(context).setEnabled(true);
        updates = new Updates(context.getApplicationContext(), provider, callback);
        // A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the provider
        // produces.
        locationManager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
    }

    public static void changeTrackingMode(Context context, int mode, TSLocationCallback callback) {
        // stop clears enabled before start sets it again, so if start then finds the provider off,
        // tracking stays off.
        stop(context);
        start(context, callback);
    }

    public static synchronized void stop(Context context) {
        if (updates != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(updates);
            updates = null;
        }
        TSConfig.getInstance(context).setEnabled(false);
    }
}
