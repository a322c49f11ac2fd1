/*
 * Stores, reads and deletes geofences in the geofences table of LocationDatabase, one row per
 * identifier. Each call fetches the writable database from the shared helper, so it uses whichever
 * helper LocationDatabase currently holds. Booleans are stored as 1 or 0 and extras as JSON text.
 * find rebuilds a TSGeofence through its Builder and logs bad data, returning null for it.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored geofences, in LocationDatabase.
 */
public class GeofenceDAO {
    /**
     * Order matters: find reads the cursor by these positions, from 0 for identifier through 8 for
     * extras.
     */
    private static final String[] COLUMNS = {"identifier", "latitude", "longitude", "radius",
            "notifyOnEntry", "notifyOnExit", "notifyOnDwell", "loiteringDelay", "extras"};

    private static GeofenceDAO instance;

    private final Context context;

    private GeofenceDAO(Context context) {
        this.context = context;
    }

    public static synchronized GeofenceDAO getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new GeofenceDAO(appContext);
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached, because LocationDatabase.getInstance may close
     * and replace its helper.
     */
    private SQLiteDatabase db() {
        return LocationDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * Stores the geofence, replacing one of the same identifier.
     */
    public boolean persist(TSGeofence geofence) {
        ContentValues values = new ContentValues();
        values.put("identifier", geofence.getIdentifier());
        values.put("latitude", geofence.getLatitude());
        values.put("longitude", geofence.getLongitude());
        values.put("radius", geofence.getRadius());
        values.put("notifyOnEntry", geofence.getNotifyOnEntry() ? 1 : 0);
        values.put("notifyOnExit", geofence.getNotifyOnExit() ? 1 : 0);
        values.put("notifyOnDwell", geofence.getNotifyOnDwell() ? 1 : 0);
        values.put("loiteringDelay", geofence.getLoiteringDelay());
        // Null extras stay SQL NULL, so find can tell them apart from an empty object.
        values.put("extras", geofence.getExtras() == null ? null : geofence.getExtras().toString());
        // CONFLICT_REPLACE deletes any row with the same identifier primary key, then inserts this
        // one. An insert error returns -1, which becomes false.
        return db().insertWithOnConflict(LocationDatabase.GEOFENCES, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * The geofence of that identifier, null when absent.
     */
    public TSGeofence find(String identifier) {
        try (Cursor cursor = db().query(LocationDatabase.GEOFENCES, COLUMNS, "identifier = ?", new String[]{identifier}, null, null, null)) {
            // No row gives null. identifier is the primary key, so at most one row matches.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Any stored flag other than 1, including NULL read as 0, becomes false.
            TSGeofence.Builder builder = new TSGeofence.Builder()
                    .setIdentifier(cursor.getString(0))
                    .setLatitude(cursor.getDouble(1))
                    .setLongitude(cursor.getDouble(2))
                    .setRadius(cursor.getFloat(3))
                    .setNotifyOnEntry(cursor.getInt(4) == 1)
                    .setNotifyOnExit(cursor.getInt(5) == 1)
                    .setNotifyOnDwell(cursor.getInt(6) == 1)
                    .setLoiteringDelay(cursor.getInt(7));
            if (!cursor.isNull(8)) {
                builder.setExtras(new JSONObject(cursor.getString(8)));
            }
            return builder.build();
        } catch (JSONException | TSGeofence.Exception e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            return null;
        }
    }

    /**
     * False when there was no such geofence.
     */
    public boolean destroy(String identifier) {
        // delete returns the count of removed rows, which is 0 or 1 for a primary key.
        return db().delete(LocationDatabase.GEOFENCES, "identifier = ?", new String[]{identifier}) > 0;
    }

    public void destroyAll() {
        // A null where clause deletes every row.
        db().delete(LocationDatabase.GEOFENCES, null, null);
    }
}
