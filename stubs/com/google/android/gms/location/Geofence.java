// Stand-in for Play Services' com.google.android.gms.location.Geofence (not served here): only what this code calls.
package com.google.android.gms.location;

public interface Geofence {
    String getRequestId();
}
