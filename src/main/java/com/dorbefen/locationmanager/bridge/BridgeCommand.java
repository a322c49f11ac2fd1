/*
 * Queues commands that arrive as JSON arrays and runs them one at a time on the
 * BackgroundGeolocation thread pool. enqueue parses each array into a BridgeCommand and appends it
 * to a static list under that list's lock. It then starts draining the list if no drain is already
 * running. processQueue takes the head and schedules it with a callback, and that callback calls
 * processQueue again, so each command starts only after the previous one reports success or error.
 * run picks a handler by the command string, and each handler calls the tracking, geofence, config
 * or log APIs and ends by invoking the callback.
 */
package com.dorbefen.locationmanager.bridge;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.data.SQLQuery;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.TrackingService;
import com.dorbefen.tslocationmanager.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains a list of PendingCommands which are sequentially processed.
 */
public class BridgeCommand implements Runnable {
    public static final String EMPTY_VALUE = Application.tAyujz("");
    private static final String EMPTY_KEY = Application.tAyujz("");

    /**
     * Keeps its message in its own field; toString puts a fixed prefix before it, and the queue
     * logs errors through toString.
     */
    static class CommandException extends Exception {
        private String message;
        CommandException(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return Application.tAyujz("") + message;
        }
    }

    /**
     * A finished command reports through exactly one of these, and the next queued command is
     * started only from these calls, so a handler must reach one of them on every path.
     */
    interface ResultCallback {
        void onSuccess();
        void onError(CommandException error);
    }



    /**
     * Element 0 of the parsed array, matched case-insensitively in run.
     */
    private String command;
    /**
     * Element 1 when present, kept as whatever type JSONArray.get returned; it stays null for a
     * one-element array, which validateArgument rejects for commands that need an argument.
     */
    private Object argument = null;
    /**
     * Set in schedule and held weakly, so a waiting command does not keep the Context reachable;
     * requireContext turns a cleared reference into a CommandException.
     */
    private WeakReference<Context> contextRef;

    private ResultCallback callback;

    /**
     * Shared by all instances; enqueue and processQueue synchronize on this list itself before
     * touching it.
     */
    private static final List<BridgeCommand> pendingCommands = new ArrayList<>();
    /**
     * True while a drain chain is running; compareAndSet in enqueue lets only one caller start a
     * chain, and processQueue clears it when it finds the list empty.
     */
    private final static AtomicBoolean draining = new AtomicBoolean(false);

    /**
     * Elements after index 1 are ignored, e.g. ["x", {}, 5] keeps "x" and the object and drops 5;
     * an empty array makes getString throw, which becomes a CommandException.
     */
    private BridgeCommand(JSONArray argArray) throws CommandException {
        try {
            this.command = argArray.getString(0);
            if (argArray.length() > 1) {
                this.argument = argArray.get(1);
            }
        } catch (JSONException e) {
            throw new CommandException(Application.tAyujz(""));
        }
    }

    /**
     * Build a Geofence instance from a JSONObject
     */
    private static TSGeofence buildGeofence(JSONObject params) throws TSGeofence.Exception, JSONException {
        // Each key is copied only when present, so absent keys keep the builder's defaults; the
        // radius is read as a double and narrowed to float, and the boolean and integer values are
        // cast from the raw value. build() may still reject the result with TSGeofence.Exception.
        TSGeofence.Builder gb = new TSGeofence.Builder();

        if (params.has(Application.tAyujz(""))) {
            gb.setIdentifier(params.getString(Application.tAyujz("")));
        }
        if (params.has(Application.tAyujz(""))) {
            gb.setLatitude(params.getDouble(Application.tAyujz("")));
        }
        if (params.has(Application.tAyujz(""))) {
            gb.setLongitude(params.getDouble(Application.tAyujz("")));
        }
        if (params.has(Application.tAyujz(""))) {
            gb.setRadius((float) params.getDouble(Application.tAyujz("")));
        }
        if (params.has(Application.tAyujz(""))) {
            gb.setNotifyOnEntry((Boolean) params.get(Application.tAyujz("")));
        }
        if (params.has(Application.tAyujz(""))) {
            gb.setNotifyOnExit((Boolean) params.get(Application.tAyujz("")));
        }
        if (params.has(Application.tAyujz(""))) {
            gb.setNotifyOnDwell((Boolean) params.get(Application.tAyujz("")));
        }
        if (params.has(Application.tAyujz(""))) {
            gb.setLoiteringDelay((Integer) params.get(Application.tAyujz("")));
        }
        if (params.has(Application.tAyujz(""))) {
            gb.setExtras(params.getJSONObject(Application.tAyujz("")));
        }
        return gb.build();
    }

    private void changeTrackingMode(final int mode) throws CommandException {
        final Context context = this.requireContext();

        TSConfig config   = TSConfig.getInstance(context);
        boolean isEnabled = config.getEnabled();
        // Compared before setTrackingMode overwrites the stored value; e.g. stored mode 1 and
        // requested 0 gives true.
        boolean modeChanged = config.getTrackingMode() != mode;

        config.setTrackingMode(mode);

        // The command completes when the service reports a location or an error code, and the
        // integer code becomes the exception message.
        TSLocationCallback onLocation = new TSLocationCallback() {
            public void onLocation(TSLocation tsl) {
                callback.onSuccess();
            }
            public void onError(Integer error) {
                callback.onError(new CommandException(error.toString()));
            }
        };
        // The mode is switched in place only when tracking is enabled and the mode differs;
        // otherwise, e.g. tracking disabled or the same mode requested, start is called with the
        // new mode already saved in config.
        if (modeChanged && isEnabled) {
            TrackingService.changeTrackingMode(context, mode, onLocation);
        } else {
            TrackingService.start(context, onLocation);
        }
    }

    private void stop() throws CommandException {
        Context context = this.requireContext();
        BackgroundGeolocation.getInstance(context).stop(new TSCallback() {
            public void onSuccess() {
                callback.onSuccess();
            }
            public void onFailure(String error) {
                callback.onError(new CommandException(error));
            }
        });
    }

    private void changePace() throws CommandException {
        // Needs an exact Boolean argument; the check runs before the context is looked up.
        this.validateArgument(Boolean.class);
        Context context = this.requireContext();
        final BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(context);
        TSConfig config   = TSConfig.getInstance(context);

        // Only change pace when the requested state differs from the current one.
        boolean isMoving = (Boolean) this.argument;
        if (config.getIsMoving() != isMoving) {
            bgGeo.changePace(isMoving, new TSCallback() {
                public void onSuccess() {
                    callback.onSuccess();
                }
                public void onFailure(String error) {
                    // A failed pace change is treated as success.
                    callback.onSuccess();
                }
            });
        } else {
            // Already in the requested state, so success is reported without calling changePace.
            this.callback.onSuccess();
        }
    }

    private void updateConfig() throws CommandException {
        this.validateArgument(JSONObject.class);

        TSConfig config = TSConfig.getInstance(this.requireContext());
        config.updateWithJSONObject((JSONObject) this.argument);
        // Success is reported right after updateWithJSONObject returns, with no asynchronous
        // confirmation.
        this.callback.onSuccess();
    }

    private void addGeofence() throws CommandException {
        this.validateArgument(JSONObject.class);

        TSGeofence geofence;

        try {
            BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(this.requireContext());
            // JSON and builder failures go to the callback rather than being thrown, so only a
            // missing context reaches run's catch from here.
            geofence = buildGeofence((JSONObject) this.argument);
            bgGeo.addGeofence(geofence);
            this.callback.onSuccess();
        } catch (JSONException | TSGeofence.Exception e) {
            this.callback.onError(new CommandException(e.getMessage()));
        }
    }

    private void addGeofences() throws CommandException {
        this.validateArgument(JSONArray.class);
        JSONArray params = (JSONArray) this.argument;
        List<TSGeofence> geofences = new ArrayList<>();

        // Every entry is built before anything is added; e.g. with three entries where the second
        // is malformed, the callback gets an error and none of them reaches addGeofences.
        for (int i=0; i<params.length(); i++) {
            try {
                TSGeofence geofence = buildGeofence(params.getJSONObject(i));
                geofences.add(geofence);
            } catch (JSONException | TSGeofence.Exception e) {
                this.callback.onError(new CommandException(e.getMessage()));
                return;
            }
        }
        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(this.requireContext());

        bgGeo.addGeofences(geofences, new TSCallback() {
            @Override
            public void onFailure(String error) {
                callback.onError(new CommandException(error));
            }
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    private void removeGeofence() throws CommandException {
        this.validateArgument(String.class);
        Context context = this.requireContext();
        // The argument has already been checked to be a String, so valueOf just returns it.
        String identifier = String.valueOf(this.argument);
        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(context);

        bgGeo.removeGeofence(identifier, new TSCallback() {
            @Override
            public void onFailure(String error) {
                // We're indifferent to whether this geofence exists or not in database.  We want it to not exist, and it doesn't.
                callback.onSuccess();
            }
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    private void removeGeofences() throws CommandException {
        // A missing argument becomes an empty array, so the call goes ahead with an empty
        // identifier list instead of failing validation.
        if (this.argument == null) {
            this.argument = new JSONArray();
        }
        this.validateArgument(JSONArray.class);
        List<String> identifiers = new ArrayList<>();
        try {
            JSONArray arr = (JSONArray) this.argument;
            int length = arr.length();
            for (int i=0; i < length; i++) {
                // Each element is stringified, so a numeric id 5 is passed as "5".
                identifiers.add(arr.get(i).toString());
            }
        } catch (JSONException e) {
            // Thrown rather than sent to the callback; run's catch reports it through the
            // callback.
            throw new CommandException(e.getMessage());
        }

        Context context = this.requireContext();
        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(context);

        bgGeo.removeGeofences(identifiers, new TSCallback() {
            @Override
            public void onFailure(String error) {
                // We're indifferent to whether this geofence exists or not in database.  We want it to not exist, and it doesn't.
                callback.onSuccess();
            }
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    private void uploadLog() throws CommandException {
        this.validateArgument(String.class);
        String url = String.valueOf(this.argument);
        // A freshly created query with no further settings is passed to the upload.
        SQLQuery query = SQLQuery.create();

        TSLog.uploadLog(this.requireContext(), url, query, new TSCallback() {
            @Override public void onSuccess() {
                callback.onSuccess();
            }
            @Override public void onFailure(String error) {
                callback.onError(new CommandException(error));
            }
        });
    }

    private void destroyLog() throws CommandException {
        Context context = requireContext();
        // Takes no argument, so nothing is validated before the context lookup.
        BackgroundGeolocation.getInstance(context).destroyLog(new TSCallback() {
            @Override public void onSuccess() { callback.onSuccess(); }
            @Override public void onFailure(String error) { callback.onError(new CommandException(error)); }
        });
    }

    @Override
    public void run() {
        TSLog.logger.info(Application.tAyujz("") + this.command + Application.tAyujz("") + argument + Application.tAyujz(""));
        try {
            // Matching ignores case and the first equal string wins; the two mode branches pass
            // the fixed values 1 and 0 to changeTrackingMode.
            if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.stop();
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.changeTrackingMode(1);
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.changeTrackingMode(0);
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.changePace();
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.updateConfig();
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.addGeofence();
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.addGeofences();
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.removeGeofence();
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.removeGeofences();
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.uploadLog();
            } else if (this.command.equalsIgnoreCase(Application.tAyujz(""))) {
                this.destroyLog();
            } else {
                // An unrecognised command is reported as an error, and the queue still moves on to
                // the next one.
                this.callback.onError(new CommandException(Application.tAyujz("") + this.command));
            }
        } catch (CommandException e) {
            // Exceptions from validateArgument and requireContext land here and go to the same
            // callback, so a bad command still lets the queue advance.
            this.callback.onError(e);
        }
    }

    /**
     * Compares exact runtime classes, so a subclass or a different boxed type fails; e.g. an
     * Integer where a Boolean is expected gives the second message, naming both classes.
     */
    private void validateArgument(Class type) throws CommandException {
        if (this.argument == null) {
            throw new CommandException( this.command + Application.tAyujz("") + type + Application.tAyujz(""));
        } else if (this.argument.getClass() != type) {
            throw new CommandException(this.command + Application.tAyujz("") + type + Application.tAyujz("") + this.argument.getClass().toString());
        }
    }
    /**
     * Enqueue a BridgeCommand.
     */
    public static void enqueue(final Context context, JSONArray argArray) {
        synchronized (pendingCommands) {
            try {
                // When element 0 is itself an array the input is a batch, e.g. [["a",1],["b"]]
                // queues two commands, while ["a",1] queues one.
                if (argArray.get(0).getClass() == JSONArray.class) {
                    final int len = argArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONArray subArr = argArray.getJSONArray(i);
                        addToQueue(subArr);
                    }
                } else {
                    addToQueue(argArray);
                }
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error( Application.tAyujz("") + e.getMessage()));
            }
        }
        // Checked outside the lock; only the caller that flips draining from false to true starts
        // the chain, and other callers leave their commands in the list for it.
        if (draining.compareAndSet(false, true)) {
            processQueue(context);
        }
    }

    private static void addToQueue(JSONArray argArray) {
        try {
            // A malformed array is logged and dropped without affecting other queued commands.
            pendingCommands.add(new BridgeCommand(argArray));
        } catch (CommandException e) {
            TSLog.logger.error(TSLog.error(e.toString()), e);
        }
    }

    private static void processQueue(final Context context) {
        synchronized (pendingCommands) {
            // Cleared while the lock is held, so a command added by enqueue is either found here
            // or finds draining false afterwards and starts a new chain.
            if (pendingCommands.isEmpty()) {
                draining.set(false);
                return;
            }
            // Commands run in arrival order, oldest first.
            BridgeCommand command = pendingCommands.remove(0);
            command.schedule(context, new ResultCallback() {
                @Override
                public void onSuccess() {
                    processQueue(context);
                }

                @Override
                public void onError(CommandException error) {
                    // Errors are logged and then the chain continues exactly as on success.
                    TSLog.logger.error(TSLog.error(error.toString() + Application.tAyujz("")), error);
                    processQueue(context);
                }
            });
        }
    }

    /**
     * Handlers that need the platform call this; a cleared reference becomes a CommandException
     * that run reports through the callback.
     */
    private Context requireContext() throws CommandException {
        Context context = this.contextRef.get();
        if (context == null) {
            throw new CommandException(Application.tAyujz(""));
        }
        return context;
    }

    private void schedule(Context context, ResultCallback callback) {
        // Context and callback are stored before execute, so run, which executes on a pool thread,
        // finds them set.
        this.contextRef = new WeakReference<>(context);
        this.callback   = callback;
        BackgroundGeolocation.getThreadPool().execute(this);
    }
}
