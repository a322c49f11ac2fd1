/*
 * Exposes the plugin's operations: stopping tracking, switching pace, managing stored geofences
 * through GeofenceDAO, clearing the log, and syncing stored locations to a server. One instance is
 * kept per application context, and each operation reports through a TSCallback or TSSyncCallback.
 * Most calls run and report on the caller's thread before returning. sync instead queues its work
 * on a shared single-thread daemon executor, reads every row from LocationDatabase, POSTs them as
 * JSON to the url held in TSConfig, and deletes those rows only after a 2xx status.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.sqlite.GeofenceDAO;
import com.dorbefen.locationmanager.data.sqlite.LocationDatabase;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.TrackingService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin's entry point.
 */
public class BackgroundGeolocation {
    /**
     * Cached singleton, replaced whenever getInstance is given a different application context.
     */
    private static BackgroundGeolocation instance;

    /**
     * A single worker runs queued jobs one at a time in submission order, so two sync calls never
     * overlap. Daemon threads don't keep the process's JVM alive.
     */
    private static final ExecutorService threadPool = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    private BackgroundGeolocation(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls build one instance. The application context is
     * stored instead of the passed one, such as an Activity, and a reference comparison decides
     * when to rebuild.
     */
    public static synchronized BackgroundGeolocation getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new BackgroundGeolocation(appContext);
        }
        return instance;
    }

    /**
     * The one executor that background work runs on.
     */
    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * POSTs the body to url; gives the HTTP status.
     */
    public static int post(String url, String contentType, String body) throws IOException {
        // openConnection is cast to HttpURLConnection, so a url whose scheme is not http or https
        // fails with ClassCastException, not IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // try-with-resources closes the request stream before getResponseCode, which then sends
        // the body and waits for the status line.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // An error status such as 404 or 500 is returned as a number without throwing. Network
        // failures throw IOException to the caller.
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    public void stop(TSCallback callback) {
        TrackingService.stop(context);
        callback.onSuccess();
    }

    /**
     * Only records the flag in TSConfig and reports success at once.
     */
    public void changePace(boolean isMoving, TSCallback callback) {
        TSConfig.getInstance(context).setIsMoving(isMoving);
        callback.onSuccess();
    }

    public void addGeofence(TSGeofence geofence) {
        GeofenceDAO.getInstance(context).persist(geofence);
    }

    /**
     * Stops at the first geofence that fails to persist and reports its identifier. Earlier
     * geofences stay stored: with three where the second fails, the first is kept, onFailure gets
     * the second's identifier, and the third is never tried.
     */
    public void addGeofences(List<TSGeofence> geofences, TSCallback callback) {
        GeofenceDAO dao = GeofenceDAO.getInstance(context);
        for (TSGeofence geofence : geofences) {
            if (!dao.persist(geofence)) {
                callback.onFailure(geofence.getIdentifier());
                return;
            }
        }
        callback.onSuccess();
    }

    public void removeGeofence(String identifier, TSCallback callback) {
        // destroy is false when no row had that identifier, which is reported as a failure with
        // the identifier as the message.
        if (GeofenceDAO.getInstance(context).destroy(identifier)) {
            callback.onSuccess();
        } else {
            callback.onFailure(identifier);
        }
    }

    /**
     * An empty list removes all geofences.
     */
    public void removeGeofences(List<String> identifiers, TSCallback callback) {
        GeofenceDAO dao = GeofenceDAO.getInstance(context);
        if (identifiers.isEmpty()) {
            dao.destroyAll();
        } else {
            // Per-identifier results are ignored here, so unknown identifiers still end in
            // onSuccess.
            for (String identifier : identifiers) {
                dao.destroy(identifier);
            }
        }
        callback.onSuccess();
    }

    public void destroyLog(TSCallback callback) {
        TSLog.destroyLog();
        callback.onSuccess();
    }

    /**
     * POSTs the stored locations with the params to the url; what the server took (2xx) is deleted.
     */
    public void sync(final TSSyncCallback callback) {
        // The work runs on the shared executor, so both callbacks arrive on that background
        // thread, not the caller's.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                LocationDatabase db = LocationDatabase.getInstance(context);
                List<LocationModel> records = db.all();
                // With nothing stored, the call succeeds with the empty list, contacts no server
                // and needs no url.
                if (records.isEmpty()) {
                    callback.onSuccess(records);
                    return;
                }
                TSConfig config = TSConfig.getInstance(context);
                String url = config.getUrl();
                if (url == null) {
                    callback.onFailure("no url");
                    return;
                }
                try {
                    JSONArray locations = new JSONArray();
                    for (LocationModel record : records) {
                        // Each row's stored text is parsed back into an object. One malformed row
                        // throws JSONException and fails the whole sync.
                        locations.put(new JSONObject(record.getJson()));
                    }
                    JSONObject body = new JSONObject();
                    // Body shape is {"location": [...]} plus each params key. A params key named
                    // "location" overwrites the array because it is put afterwards.
                    body.put("location", locations);
                    JSONObject params = config.getParams();
                    if (params != null) {
                        Iterator<String> keys = params.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            body.put(key, params.get(key));
                        }
                    }
                    int status = post(url, "application/json", body.toString());
                    // Only 200 to 299 counts as accepted: 201 deletes the sent rows, while 302 or
                    // 500 keeps them for a later sync.
                    if (status >= 200 && status < 300) {
                        // Deletes exactly the rows read at the start, by id, so locations stored
                        // during the request survive for the next sync.
                        db.destroy(records);
                        callback.onSuccess(records);
                    } else {
                        callback.onFailure("HTTP " + status);
                    }
                } catch (IOException | JSONException e) {
                    TSLog.logger.error(TSLog.error(e.getMessage()));
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
}
