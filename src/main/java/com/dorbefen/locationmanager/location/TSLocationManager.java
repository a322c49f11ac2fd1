/*
 * Keeps one shared instance bound to the application context and picks the location provider by
 * asking the system LocationManager which providers are on.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.LocationManager;

public class TSLocationManager {
    private static TSLocationManager instance;

    private final Context context;

    private TSLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TSLocationManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing against the application context swaps the instance when another application
        // context arrives, and storing only that context keeps any Activity passed in from being
        // held.
        if (instance == null || instance.context != appContext) {
            instance = new TSLocationManager(appContext);
        }
        return instance;
    }

    /**
     * The Android location provider in use: gps when it is on, else network.
     */
    public String getCurrentLocationProvider() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is checked here: when GPS is off, the network name comes back even if network
        // is off too, and the caller must check that itself.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
