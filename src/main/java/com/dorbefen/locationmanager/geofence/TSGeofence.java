/*
 * Describes a circular geofence as an immutable value that is built only through its nested
 * Builder. The Builder collects fields through chained setters. build checks that identifier,
 * latitude, longitude and radius were set, and otherwise throws the nested checked Exception. The
 * notify flags, loitering delay and extras default to false, 0 and null. GeofenceDAO stores these
 * fields column by column and rebuilds them with the same Builder.
 */
package com.dorbefen.locationmanager.geofence;

import org.json.JSONObject;

/**
 * A circular geofence.
 */
public class TSGeofence {
    /**
     * Named Exception, so inside this file a plain Exception means this class, not
     * java.lang.Exception. Its package-private constructor means only this package creates it.
     */
    public static class Exception extends java.lang.Exception {
        Exception(String message) {
            super(message);
        }
    }

    private final String identifier;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final boolean notifyOnEntry;
    private final boolean notifyOnExit;
    private final boolean notifyOnDwell;
    private final int loiteringDelay;
    private final JSONObject extras;

    /**
     * Latitude, longitude and radius are unboxed here, which is why build must have found them
     * non-null first.
     */
    private TSGeofence(Builder builder) {
        identifier = builder.identifier;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        notifyOnEntry = builder.notifyOnEntry;
        notifyOnExit = builder.notifyOnExit;
        notifyOnDwell = builder.notifyOnDwell;
        loiteringDelay = builder.loiteringDelay;
        extras = builder.extras;
    }

    public String getIdentifier() { return identifier; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getRadius() { return radius; }

    public boolean getNotifyOnEntry() { return notifyOnEntry; }

    public boolean getNotifyOnExit() { return notifyOnExit; }

    public boolean getNotifyOnDwell() { return notifyOnDwell; }

    public int getLoiteringDelay() { return loiteringDelay; }

    public JSONObject getExtras() { return extras; }

    public static class Builder {
        private String identifier;
        /**
         * Boxed types let build tell an unset value from zero, so an explicitly set latitude of
         * 0.0 passes.
         */
        private Double latitude;
        private Double longitude;
        private Float radius;
        private boolean notifyOnEntry;
        private boolean notifyOnExit;
        private boolean notifyOnDwell;
        private int loiteringDelay;
        private JSONObject extras;

        public Builder setIdentifier(String identifier) { this.identifier = identifier; return this; }

        public Builder setLatitude(double latitude) { this.latitude = latitude; return this; }

        public Builder setLongitude(double longitude) { this.longitude = longitude; return this; }

        public Builder setRadius(float radius) { this.radius = radius; return this; }

        public Builder setNotifyOnEntry(boolean notifyOnEntry) { this.notifyOnEntry = notifyOnEntry; return this; }

        public Builder setNotifyOnExit(boolean notifyOnExit) { this.notifyOnExit = notifyOnExit; return this; }

        public Builder setNotifyOnDwell(boolean notifyOnDwell) { this.notifyOnDwell = notifyOnDwell; return this; }

        public Builder setLoiteringDelay(int loiteringDelay) { this.loiteringDelay = loiteringDelay; return this; }

        /**
         * The JSONObject is kept by reference, so later changes to it show in the built geofence.
         */
        public Builder setExtras(JSONObject extras) { this.extras = extras; return this; }

        /**
         * Throws when identifier, latitude, longitude or radius is missing.
         */
        public TSGeofence build() throws Exception {
            // Checks run in this order, so the first missing field is the one reported: a Builder
            // with only a radius fails with "missing identifier". No range is checked, so a
            // negative radius or a latitude beyond 90 is accepted.
            if (identifier == null) {
                throw new Exception("missing identifier");
            }
            if (latitude == null) {
                throw new Exception("missing latitude");
            }
            if (longitude == null) {
                throw new Exception("missing longitude");
            }
            if (radius == null) {
                throw new Exception("missing radius");
            }
            return new TSGeofence(this);
        }
    }
}
