/*
 * Handles one geofencing event at construction. It plays a tone and logs a box chosen by the
 * transition type, adds device extras to the triggering location, and posts that location on the
 * EventBus. Then, for each triggering geofence found in GeofenceDAO, it builds a GeofenceEvent,
 * persists its location and posts the event. The shown paths end by scheduling
 * BackgroundTaskManager to stop the task named by taskId one second later on the main thread,
 * either directly or from the sync callbacks.
 */
package com.dorbefen.locationmanager.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.persistence.PersistenceGate;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.sqlite.GeofenceDAO;
import com.dorbefen.locationmanager.data.sqlite.LocationDatabase;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.PersistEvent;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.service.ActivityRecognitionService;
import com.dorbefen.locationmanager.util.BackgroundTaskManager;
import com.dorbefen.tslocationmanager.Application;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocationEventProcessor {
    /**
     * Prepended to the debug message logged when the stop runs; it is public and non-final, so
     * other code can reassign it.
     */
    public static String logTag = Application.decode("");

    private Context context;
    /**
     * Identifier of the background task started for this event; it is handed to stopBackgroundTask
     * once processing ends.
     */
    private int taskId;

    /**
     * Creating the object is the call that handles the event. The fields are assigned first
     * because scheduleStop reads them later from a posted Runnable.
     */
    public LocationEventProcessor(Context context, GeofencingEvent result, int taskId) {
        this.taskId = taskId;
        this.context = context;

        handleLocationResult(result);
    }


    /**
     * Posts to the main looper, so the stop runs on the main thread after delay milliseconds
     * whatever thread called. Each call posts a separate stop, so several calls stop the same
     * taskId several times.
     */
    private void scheduleStop(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                TSLog.logger.debug(logTag + Application.decode(""));
                BackgroundTaskManager.getInstance().stopBackgroundTask(context, taskId);
            }
        }, delay);
    }

    private void addDeviceExtras(Location location) {
        Bundle extras = location.getExtras();
        TSConfig config = TSConfig.getInstance(context);
        // A new Bundle is started when the location carries none, so the puts below never act on
        // null.
        if (extras == null) { extras = new Bundle(); }
        extras.putString(Application.decode(""),Application.decode(""));
        float odometer = config.getOdometer();
        extras.putFloat(Application.decode(""), odometer);

        // With a null receiver, registerReceiver only returns the current sticky intent matching
        // the filter, or null if there is none, and registers nothing.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Application.decode("")));
        if (batteryIntent != null) {
            int currentLevel = batteryIntent.getIntExtra(Application.decode(""), -1);
            int scale = batteryIntent.getIntExtra(Application.decode(""), -1);
            // Float division gives a fraction: level 50 on scale 100 gives 0.5, and if both extras
            // are absent, -1 / -1 gives 1.0.
            float batteryLevel = currentLevel / (float) scale;
            extras.putFloat(Application.decode(""), batteryLevel);

            int status = batteryIntent.getIntExtra(Application.decode(""), -1);
            // A full status counts as charging, as well as the charging status.
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            extras.putBoolean(Application.decode(""), isCharging);
        }

        // Writes the bundle back, so the extras reach the location even when a new Bundle was
        // created above.
        location.setExtras(extras);

    }

    private void handleLocationResult(GeofencingEvent result) {
        String label = Application.decode("");
        // Transitions other than 1, 2 and 4 keep the default label and this empty tone id.
        String toneId = "";
        // 1 = enter, 2 = exit, 4 = dwell
        switch(result.getGeofenceTransition()) {
            case 1:
                toneId = Application.decode("");
                label = Application.decode("");
                break;
            case 2:
                toneId = Application.decode("");
                label = Application.decode("");
                break;
            case 4:
                toneId = Application.decode("");
                label = Application.decode("");
                break;
        }
        TSMediaPlayer.getInstance().debug(context, toneId);

        StringBuilder logMessage = new StringBuilder();
        logMessage.append(TSLog.header(Application.decode("") + label));

        // Adds one box row per triggering geofence request id, between the header and the closing
        // text.
        for (Geofence geofence : result.getTriggeringGeofences()) {
            logMessage.append(TSLog.boxRow(geofence.getRequestId()));
        }
        logMessage.append(Application.decode(""));

        TSLog.logger.info(logMessage.toString());

        Location location = result.getTriggeringLocation();

        // The extras are added before any TSLocation is built from this location, so both kinds of
        // posted event carry them.
        addDeviceExtras(location);

        TSConfig config = TSConfig.getInstance(context);
        GeofenceDAO dao = GeofenceDAO.getInstance(context);
        TSLocationManager locationManager = TSLocationManager.getInstance(context);

        Bundle extras = location.getExtras();
        boolean isMoving = config.getIsMoving();
        // The moving flag and the odometer are read from TSConfig at this moment and added to the
        // same extras.
        extras.putBoolean(Application.decode(""), isMoving);

        float odometer = config.getOdometer();
        extras.putFloat(Application.decode(""), odometer);

        // Build a TSLocation and fire event.
        EventBus.getDefault().post(new TSLocation(context, location, ActivityRecognitionService.getLastActivity(), locationManager.getCurrentLocationProvider()));

        // Build GeofenceEvents with respect to #maxRecordsToPersist.
        boolean persisted = false;
        for (Geofence geofence : result.getTriggeringGeofences()) {
            // A maxRecordsToPersist of zero skips every geofence, so no GeofenceEvent is posted
            // and persisted stays false.
            if (config.getMaxRecordsToPersist() != 0) {
                TSGeofence tsGeofence = dao.find(geofence.getRequestId());
                // Geofences unknown to the DAO are logged and skipped. If all of them are skipped,
                // the stop at the end of this method is the only one scheduled.
                if (tsGeofence == null) {
                    TSLog.logger.error(Application.decode("") + geofence.getRequestId());
                    continue;
                }
                TSLocation tsLocation = new TSLocation(context, location, ActivityRecognitionService.getLastActivity());
                GeofenceEvent event = new GeofenceEvent(result, tsGeofence, tsLocation);
                // The location is persisted before the event is posted. persistLocation schedules
                // a stop itself, which is why persisted is set.
                persistLocation(event.getLocation());
                persisted = true;
                EventBus.getDefault().post(event);
            }
        }
        // With no location persisted, nothing else ends the background task.
        if (!persisted) {
            scheduleStop(1000);
        }
    }

    private void persistLocation(TSLocation tsLocation) {
        TSConfig config = TSConfig.getInstance(context);

        // Locations that TSConfig rejects end here, with only the delayed stop.
        if (!config.shouldPersist(tsLocation)) {
            scheduleStop(1000);
            return;
        }

        // If there's a PersistEvent listener, assume they handle persisting this location.
        if (EventBus.getDefault().hasSubscriberForEvent(PersistEvent.class)) {
            // A PersistEvent subscriber takes over persistence only while PersistenceGate allows
            // it. Otherwise a warning is logged and the location is dropped, and either way
            // control reaches the stop at the end.
            boolean hasLock = PersistenceGate.getInstance().isAllowed(context);
            if (hasLock) {
                // Not persisting to DB, just post the event.
                EventBus.getDefault().post(new PersistEvent(context, tsLocation, config.getParams()));
            } else {
                TSLog.logger.warn(TSLog.warn(Application.decode("")));
            }
        } else {
            // The database is used only when persistence is enabled and maxDaysToPersist is
            // non-zero.
            boolean shouldPersist = (config.getMaxDaysToPersist() != 0) && config.getPersist();

            if (shouldPersist) {
                LocationDatabase db = LocationDatabase.getInstance(context);
                if (db.persist(tsLocation)) {
                    // With autoSync on, the stop is scheduled from the sync callback on success or
                    // failure. The return keeps the final stop from also running.
                    if (config.getAutoSync()) {
                        BackgroundGeolocation.getInstance(context).sync(new TSSyncCallback() {
                            @Override
                            public void onSuccess(List<LocationModel> list) {
                                scheduleStop(1000);
                            }

                            @Override
                            public void onFailure(String error) {
                                scheduleStop(1000);
                            }
                        });
                        return;
                    }
                } else {
                    // A failed insert is logged with the location and still falls through to the
                    // final stop.
                    TSLog.logger.error(TSLog.error(Application.decode("") + tsLocation));
                }
            }
        }
        // Reached by every branch that does not return early, including the dropped-by-gate and
        // persistence-disabled cases.
        scheduleStop(1000);
    }

}
