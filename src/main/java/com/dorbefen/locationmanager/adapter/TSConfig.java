/*
 * Holds the plugin's runtime flags and sync settings in one object per application context,
 * guarded by its own monitor. updateWithJSONObject merges sync settings from JSON, while tracking
 * state (enabled, mode, moving, odometer) changes only through its setters. Nothing here is
 * written to storage, so a new instance starts from the defaults below.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONObject;

/**
 * The plugin's state and settings, in memory.
 */
public class TSConfig {
    /**
     * Replaced when getInstance sees a different application context, and the new instance starts
     * from the defaults, losing earlier settings.
     */
    private static TSConfig instance;

    private final Context context;

    private boolean enabled = false;
    private int trackingMode = 1;
    private boolean isMoving = false;
    private float odometer = 0;

    private String url = null;
    private JSONObject params = null;
    private boolean autoSync = true;
    private boolean persist = true;
    private int maxDaysToPersist = 1;
    private int maxRecordsToPersist = -1;
    private boolean debug = false;

    private TSConfig(Context context) {
        this.context = context;
    }

    public static synchronized TSConfig getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new TSConfig(appContext);
        }
        return instance;
    }

    /**
     * Copies the settings the JSON holds.
     */
    public synchronized void updateWithJSONObject(JSONObject json) {
        // url and params change only when their key is present. An explicit JSON null clears them,
        // and an absent key keeps the current value.
        if (json.has("url")) {
            url = json.isNull("url") ? null : json.optString("url");
        }
        if (json.has("params")) {
            // optJSONObject gives null for any value that isn't an object, so "params": "x" also
            // clears params.
            params = json.optJSONObject("params");
        }
        // A missing or unconvertible value falls back to the current field, so partial updates
        // leave other settings untouched: {"debug": true} changes only debug.
        autoSync = json.optBoolean("autoSync", autoSync);
        persist = json.optBoolean("persist", persist);
        maxDaysToPersist = json.optInt("maxDaysToPersist", maxDaysToPersist);
        maxRecordsToPersist = json.optInt("maxRecordsToPersist", maxRecordsToPersist);
        debug = json.optBoolean("debug", debug);
    }

    /**
     * The location argument is not consulted; the answer is just the persist setting.
     */
    public boolean shouldPersist(TSLocation location) {
        return getPersist();
    }

    public synchronized boolean getEnabled() { return enabled; }

    public synchronized void setEnabled(boolean enabled) { this.enabled = enabled; }

    public synchronized int getTrackingMode() { return trackingMode; }

    public synchronized void setTrackingMode(int trackingMode) { this.trackingMode = trackingMode; }

    public synchronized boolean getIsMoving() { return isMoving; }

    public synchronized void setIsMoving(boolean isMoving) { this.isMoving = isMoving; }

    public synchronized float getOdometer() { return odometer; }

    public synchronized void setOdometer(float odometer) { this.odometer = odometer; }

    public synchronized String getUrl() { return url; }

    /**
     * Returns the held JSONObject itself, so a caller that changes it changes this config's
     * params.
     */
    public synchronized JSONObject getParams() { return params; }

    public synchronized boolean getAutoSync() { return autoSync; }

    public synchronized boolean getPersist() { return persist; }

    public synchronized int getMaxDaysToPersist() { return maxDaysToPersist; }

    public synchronized int getMaxRecordsToPersist() { return maxRecordsToPersist; }

    public synchronized boolean getDebug() { return debug; }
}
