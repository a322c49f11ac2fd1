/*
 * Wraps an Android Location together with an activity label and a provider name, and gives each
 * instance a random UUID. toJson builds the stored form: uuid, timestamp, a coords object,
 * activity, provider, and any extras from the Location's bundle. LocationDatabase keeps that text
 * and sync sends it.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.dorbefen.locationmanager.logger.TSLog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recorded location.
 */
public class TSLocation {
    /**
     * Generated for each instance, so two TSLocation objects for the same Location get different
     * uuids.
     */
    private final String uuid = UUID.randomUUID().toString();
    private final Location location;
    private final String activity;
    private final String provider;

    public TSLocation(Context context, Location location, String activity, String provider) {
        this.location = location;
        this.activity = activity;
        this.provider = provider;
    }

    public TSLocation(Context context, Location location, String activity) {
        // The provider is taken from the Location itself, so location must be non-null here.
        this(context, location, activity, location.getProvider());
    }

    public String getUuid() {
        return uuid;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject coords = new JSONObject();
            coords.put("latitude", location.getLatitude());
            coords.put("longitude", location.getLongitude());
            coords.put("accuracy", location.getAccuracy());
            coords.put("altitude", location.getAltitude());
            json.put("uuid", uuid);
            json.put("timestamp", location.getTime());
            json.put("coords", coords);
            json.put("activity", activity);
            json.put("provider", provider);
            Bundle extras = location.getExtras();
            if (extras != null) {
                JSONObject extrasJson = new JSONObject();
                for (String key : extras.keySet()) {
                    // JSONObject.wrap gives null for values it cannot convert. put with a null
                    // value removes the key, so such extras are dropped.
                    extrasJson.put(key, JSONObject.wrap(extras.get(key)));
                }
                json.put("extras", extrasJson);
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        }
        return json;
    }

    @Override
    public String toString() {
        // Builds fresh JSON from the current Location on every call.
        return toJson().toString();
    }
}
