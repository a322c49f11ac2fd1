// Stand-in for Play Services' com.google.android.gms.location.GeofencingEvent (not served here), which delivers
// geofence transitions on a phone: built here from the transition, the triggering geofences and the location.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class GeofencingEvent {
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    /**
     * This stub's constructor is public. Play Services builds events only through fromIntent.
     */
    public GeofencingEvent(int geofenceTransition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.geofenceTransition = geofenceTransition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
