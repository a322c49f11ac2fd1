/*
 * Opens the plugin's SQLite database with two tables. locations keeps each recorded location as
 * its uuid and JSON text under an autoincrement id. geofences is keyed by identifier and used by
 * GeofenceDAO. One helper is kept per application context: persist appends a location, all reads
 * every row in id order, and destroy deletes a chosen set by id in one transaction.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.location.TSLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin's database: stored locations and geofences.
 */
public class LocationDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "locationmanager.db";
    private static final int DATABASE_VERSION = 1;

    static final String LOCATIONS = "locations";
    static final String GEOFENCES = "geofences";

    /**
     * Shared helper; before it is replaced, the old one is closed so its open database handle is
     * released.
     */
    private static LocationDatabase instance;

    private final Context context;

    private LocationDatabase(Context context) {
        // Opening is lazy: the file is created and onCreate runs on the first getWritableDatabase
        // or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized LocationDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new LocationDatabase(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses them, so ordering by id gives insertion
        // order.
        db.execSQL("CREATE TABLE " + LOCATIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + GEOFENCES + " (identifier TEXT PRIMARY KEY, latitude REAL NOT NULL, longitude REAL NOT NULL, radius REAL NOT NULL,"
                + " notifyOnEntry INTEGER, notifyOnExit INTEGER, notifyOnDwell INTEGER, loiteringDelay INTEGER, extras TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them, discarding all stored locations
        // and geofences.
        db.execSQL("DROP TABLE IF EXISTS " + LOCATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + GEOFENCES);
        onCreate(db);
    }

    /**
     * True when the location was stored.
     */
    public boolean persist(TSLocation location) {
        ContentValues values = new ContentValues();
        values.put("uuid", location.getUuid());
        values.put("json", location.toJson().toString());
        // insert returns the new row id, or -1 on failure, which becomes false.
        return getWritableDatabase().insert(LOCATIONS, null, values) != -1;
    }

    /**
     * The stored locations, oldest first.
     */
    public List<LocationModel> all() {
        List<LocationModel> records = new ArrayList<>();
        // Sorting by id ascending puts the oldest location first, and the whole table is loaded
        // into memory.
        try (Cursor cursor = getReadableDatabase().query(LOCATIONS, new String[]{"id", "json"}, null, null, null, null, "id ASC")) {
            while (cursor.moveToNext()) {
                records.add(new LocationModel(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return records;
    }

    public void destroy(List<LocationModel> records) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction commits all the deletes together. Ids that are already gone simply
        // delete nothing.
        db.beginTransaction();
        try {
            for (LocationModel record : records) {
                db.delete(LOCATIONS, "id = ?", new String[]{String.valueOf(record.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so an exception
            // partway through the loop rolls back every delete.
            db.endTransaction();
        }
    }
}
