/*
 * Captures a geofence transition when constructed. The transition code is read from the Play
 * services GeofencingEvent right away, and that event object is not kept. The geofence and
 * location are kept exactly as passed.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.google.android.gms.location.GeofencingEvent;

/**
 * A geofence transition: the geofence, the location, and the transition (1 enter, 2 exit, 4 dwell).
 */
public class GeofenceEvent {
    private final int action;
    private final TSGeofence geofence;
    private final TSLocation location;

    public GeofenceEvent(GeofencingEvent event, TSGeofence geofence, TSLocation location) {
        this.action = event.getGeofenceTransition();
        this.geofence = geofence;
        this.location = location;
    }

    public int getAction() {
        return action;
    }

    public TSGeofence getGeofence() {
        return geofence;
    }

    public TSLocation getLocation() {
        return location;
    }
}
