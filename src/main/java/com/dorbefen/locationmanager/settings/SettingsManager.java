/*
 * Keeps the locating component's settings in static fields and mirrors them in a private
 * SharedPreferences file. A list of SettingDefinition entries drives the generic paths: each
 * entry's key names the preference, the JSON property and the static field that receive its value.
 * loadFromJson reads incoming JSON, coerces and clamps each value, passes it through an optional
 * converter, then assigns it to the field by reflection and stores it in preferences. saveSettings
 * writes defaults the same way, and buildSettingsJson reads stored values back out. prefs must
 * first be opened by initGuard, because every preference read or write goes through it.
 */
package com.dorbefen.locationmanager.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dorbefen.locationmanager.event.SettingsFailureEvent;
import com.dorbefen.locationmanager.license.ServiceHelper;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.tslocationmanager.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
    public static Long lastCheckMillis;
    public static final long sampleInterval = 5L;
    public static Integer maxSpeed;
    public static final float maxAccuracy = 100.0F;
    public static ArrayList<Integer> activityTypes;
    public static Boolean adaptive;
    public static final long timeoutMs = 10000L;
    public static Integer enabled;
    public static final int batteryThreshold = 75;
    public static Long maxDelay;
    public static Boolean headless;
    public static final boolean forceLog = false;
    public static Boolean hasUpdates;
    public static final int stateIdle = 0;
    public static Integer distanceThreshold;
    public static final boolean useGps = false;
    public static Integer scanCount;
    public static final int priorityHigh = 1;
    public static String providerName;
    public static final int invalidId = -1;
    public static String userAgent;
    public static Boolean locationEnabled;
    public static Integer heartbeat;
    public static final boolean autoStart = true;
    public static Boolean running;
    public static Integer sampleCount;
    public static final boolean verbose = false;
    public static JSONObject userConfig;
    public static final int unknownValue = -1;
    public static JSONObject defaultConfig;
    public static JSONObject rawConfig;
    public static String hostName;
    public static String accountId;
    public static String deviceId;
    public static String logFilePath;
    public static final boolean fallbackEnabled = false;
    public static Integer connectionState;
    public static final boolean warnEnabled = true;
    public static Long lastFixTime;
    public static final boolean legacyMode = false;
    public static Boolean permissionGranted;
    public static final boolean debugOnly = false;
    public static Boolean registered;
    public static final int unsetValue = -1;
    public static Boolean wifiScan;
    public static final boolean verboseLogging = false;
    public static Integer fleetId;
    public static Boolean bluetooth;
    public static Boolean batteryOptimized;
    public static Boolean notifyEnabled;
    /**
     * Null until initGuard runs; every setter that persists a value and every generic load, save
     * or dump path dereferences it.
     */
    private static SharedPreferences prefs;
    public static Boolean charging;
    public static Boolean turboMode;
    public static Boolean useHttps;
    public static final int retryCount = 5;
    public static Integer maxRecords;
    public static final int maxAttempts = 3;
    public static Boolean oreoCompat;
    public static Boolean setupDone;
    public static Integer startId;
    public static Boolean connected;
    public static String sessionId;
    public static String currentTag;
    public static String apiToken;
    public static Boolean fastMode;
    public static String serverUrl;
    public static Float accuracy;
    public static String sdkKey;
    public static final int modeNone = 0;
    public static Float baseSpeed;
    public static String overrideKey;
    public static final long unitMs = 1000L;
    public static Integer priority;
    public static String licenseKey;
    public static final long shortTimeout = 10000L;
    public static Float minSpeed;
    public static JSONArray geofences;
    public static final long tickMs = 1000L;
    public static Long lastSyncTime;
    public static String appVersion;
    public static final boolean defaultEnabled = true;
    public static Long startTime;
    public static Boolean active;
    public static Integer retryLimit;
    public static String localeCode;
    public static final boolean strict = false;
    public static Long lastUpdate;
    public static Integer deviceType;
    public static Boolean scalingDisabled;
    public static final long zeroDelay = 0L;
    public static Float speedFactor;
    public static final int defaultPriority = 25;
    public static Boolean secure;
    public static final String tagLog = Application.decode("");
    public static final String tagSettings = Application.decode("");
    public static final String tagConfig = Application.decode("");
    public static final String tagDebug = Application.decode("");
    public static final String headerPrefix;
    public static final String footerSuffix;
    public static final String keyName;
    public static final String separator;
    public static final String nullToken;
    public static final String lookupKey;
    private static final String integrityKey;
    public static final String prefixKey;
    public static final String emptyToken;
    public static final String blankValue;
    public static final String suffixKey;
    public static final Float defaultAccuracy;
    /**
     * Drives loadFromJson, saveSettings and buildSettingsJson; while it is empty those loops do
     * nothing. Each entry's key must match a declared static field name, because setFieldValue
     * looks the field up by that key.
     */
    public static ArrayList<SettingDefinition> settingDefinitions;
    /**
     * Rebuilt on each loadFromJson call and holds the keys that the last JSON load touched;
     * isChanged answers from it.
     */
    public static ArrayList<String> changedKeys;
    private static boolean disabled;
    private static boolean initialized;
    private static boolean hasLocation;
    private static boolean forceRefresh;
    private static boolean hasApiKey;
    /**
     * Set by verifySignature before any failure is reported, so reportFailure sees the current
     * build's flag.
     */
    private static boolean debuggable;
    /**
     * Becomes true only at the end of loadFromJson, after the log level and history limit have
     * been pushed to TSLog.
     */
    private static boolean loaded;
    public static final Float speedStep;
    public static final Integer intervalSecs;
    public static final Float scaleFactor;
    public static final Integer sampleSize;
    public static final Boolean defaultFlag;
    public static final Integer zeroCount;
    public static final Integer intervalMs;
    public static final Integer defaultState;
    public static final String nullKey;
    public static Boolean dirty;
    public static Integer logLevel;
    public static Integer maxHistory;

    static {
        headerPrefix = "";
        footerSuffix = "";
        keyName = Application.decode("");
        separator = "";
        nullToken = "";
        lookupKey = Application.decode("");
        integrityKey = Application.decode("");
        prefixKey = Application.decode("");
        emptyToken = "";
        blankValue = "";
        suffixKey = Application.decode("");
        defaultAccuracy = 100.0F;
        // Both lists start empty; settingDefinitions has to be filled before the generic load and
        // save paths have anything to act on.
        settingDefinitions = new ArrayList<>();
        changedKeys = new ArrayList<>();
        disabled = false;
        initialized = false;
        hasLocation = false;
        forceRefresh = false;
        hasApiKey = false;
        debuggable = false;
        loaded = false;
        speedStep = 10.0F;
        intervalSecs = 60;
        scaleFactor = 1.0F;
        sampleSize = 25;
        defaultFlag = false;
        zeroCount = 0;
        intervalMs = 60000;
        // Aliases zeroCount, so the default state is 0.
        defaultState = zeroCount;
        nullKey = null;
        dirty = defaultFlag;
        logLevel = 5;
        maxHistory = 3;
    }

    private static boolean checkOreoSdk() {
        // From API level 26 up, the flag is forced true; on older systems the method returns
        // whatever value the field already holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oreoCompat = true;
        }
        return oreoCompat;
    }

    private static boolean getPermissionGranted() { return permissionGranted; }

    private static long getLastFixTime() { return lastFixTime; }

    /**
     * An empty device id is reported as null, so callers only have to test for null.
     */
    private static String getDeviceId() { return !deviceId.isEmpty() ? deviceId : null; }

    private static JSONObject getDefaultConfig() { return defaultConfig; }

    private static String getAppVersion() { return appVersion; }

    private static Integer getMaxRecords() { return maxRecords; }

    /**
     * A null user agent falls back to a fixed default string instead of being returned as null.
     */
    private static String getUserAgent() { return userAgent == null ? Application.decode("") : userAgent; }

    private static String getHostName() { return hostName; }

    private static Integer getConnectionState() { return connectionState; }

    private static boolean getConnected() { return connected; }

    private static String getAccountId() { return !accountId.isEmpty() ? accountId : null; }

    private static Integer getRetryLimit() { return retryLimit; }

    private static long getLastSyncTime() { return lastSyncTime; }

    private static String getLogFilePath() {
        // Only two accepted values pass, compared without regard to case; any other path is logged
        // with a warning and replaced by a fixed value, so later reads see the replacement.
        if (!logFilePath.equalsIgnoreCase(Application.decode("")) && !logFilePath.equalsIgnoreCase(Application.decode(""))) {
            TSLog.logger.warn(TSLog.warn(Application.decode("") + logFilePath));
            logFilePath = Application.decode("");
        }
        return logFilePath;
    }

    private static int getLogLevel() { return logLevel; }

    private static int getMaxHistory() { return maxHistory; }

    private static int getSampleCount() { return sampleCount; }

    private static int getDistanceThreshold() { return distanceThreshold; }

    private static Integer getScanCount() { return scanCount; }

    private static Integer getMaxSpeed() { return maxSpeed; }

    private static String getServerUrl() { return serverUrl; }

    private static String getSdkKey() { return sdkKey; }

    private static String getLicenseKey() { return licenseKey; }

    private static Integer getStartId() { return startId; }

    private static String resolveOverrideKey() {
        // A non-empty override key wins; otherwise the regular SDK key is used.
        return !overrideKey.isEmpty() ? overrideKey : sdkKey;
    }

    // Scales the base value by the given speed, rounded to steps of 5.
    private static float scaledBaseSpeed(float speed) {
        // A non-positive speed or disabled scaling returns baseSpeed unchanged. Otherwise the
        // speed is rounded to a whole count of 5-unit steps, e.g. speed 12 gives floor(2.4 + 0.5)
        // = 2 steps, and with baseSpeed 10 and speedFactor 0.5 the result is 10 + 10 * 0.5 * 2 =
        // 20.
        if (!(speed <= 0.0F) && !isScalingDisabled()) {
            float steps = (float) (Math.floor(speed / 5.0 + 0.5) * 5.0 / 5.0);
            float clamped = steps < 0.0F ? 0.0F : steps;
            return baseSpeed + baseSpeed * speedFactor * clamped;
        }
        return baseSpeed;
    }

    private static long getLastCheckMillis() { return lastCheckMillis; }

    private static Boolean isChanged(String key) {
        // The result reflects only the most recent loadFromJson call, because that method clears
        // the list first.
        return changedKeys.contains(key);
    }

    // Setting types: 0 String, 1 Integer, 2 Float, 3 Boolean, 4 Long, 5 JSONObject, 6 JSONArray
    private static Object readPreference(SettingDefinition def) {
        // The typed getters throw ClassCastException when the stored entry has a different type
        // than the definition declares. The outer catch then falls back to the definition's
        // default rather than failing the read.
        Object value;
        try {
            switch (def.type) {
                case 0:
                    // A null default stays null instead of becoming the text of a null object.
                    return prefs.getString(def.key, def.defaultValue != null ? def.defaultValue.toString() : null);
                case 1:
                    return prefs.getInt(def.key, (Integer) def.defaultValue);
                case 2:
                    return prefs.getFloat(def.key, (Float) def.defaultValue);
                case 3:
                    return prefs.getBoolean(def.key, (Boolean) def.defaultValue);
                case 4:
                    return prefs.getLong(def.key, (Long) def.defaultValue);
                case 5:
                    try {
                        // JSON objects and arrays are stored as text. Text that fails to parse is
                        // logged and replaced by an empty object or array, so callers still get a
                        // value of the declared type.
                        return new JSONObject(prefs.getString(def.key, def.defaultValue.toString()));
                    } catch (JSONException e) {
                        TSLog.logger.error(TSLog.error(Application.decode("") + def.key));
                        e.printStackTrace();
                        value = new JSONObject();
                    }
                    break;
                case 6:
                    try {
                        return new JSONArray(prefs.getString(def.key, def.defaultValue.toString()));
                    } catch (JSONException e) {
                        TSLog.logger.error(TSLog.error(Application.decode("") + def.key));
                        e.printStackTrace();
                        value = new JSONArray();
                    }
                    break;
                default:
                    // Type codes outside 0 to 6 yield null.
                    return null;
            }
        } catch (ClassCastException e) {
            TSLog.logger.warn(TSLog.warn(Application.decode("") + def.key + Application.decode("")));
            value = def.defaultValue;
        }
        return value;
    }

    private static Object invokeMethodFor(Object value, SettingDefinition def) {
        // A missing value falls back to the default before conversion, so a converter receives the
        // default rather than null.
        if (value == null) {
            value = def.defaultValue;
        }
        String methodName = def.converter;
        // With no converter named, the value passes through unchanged.
        if (methodName == null) {
            return value;
        }
        try {
            Method method;
            // The converter is found by name among SettingsManager's own declared methods, with a
            // single boxed parameter that matches the setting type. Boolean, JSON object and JSON
            // array settings have no lookup here, so when such a definition names a converter the
            // default is returned instead of the value.
            switch (def.type) {
                case 0:
                    method = SettingsManager.class.getDeclaredMethod(methodName, String.class);
                    break;
                case 1:
                    method = SettingsManager.class.getDeclaredMethod(methodName, Integer.class);
                    break;
                case 2:
                    method = SettingsManager.class.getDeclaredMethod(methodName, Float.class);
                    break;
                case 4:
                    method = SettingsManager.class.getDeclaredMethod(methodName, Long.class);
                    break;
                default:
                    method = null;
            }
            // Static methods ignore the receiver argument of invoke, so passing the class object
            // works. A converter's own exception surfaces as InvocationTargetException.
            return method != null ? method.invoke(SettingsManager.class, value) : def.defaultValue;
        } catch (NoSuchMethodException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        }
        // Reached only after a reflective failure has been logged, so the caller then assigns
        // null.
        return null;
    }

    private static Object readJsonValue(JSONObject json, SettingDefinition def) throws JSONException {
        // JSONObject.get throws JSONException when the key is absent; loadFromJson checks has()
        // first and catches the exception.
        Object value = json.get(def.key);
        Object min = null;
        // A JSON null, JSONObject.NULL, compares equal to null here, so an explicit null in the
        // input resolves to the definition's default.
        if (value.equals(null)) {
            return def.defaultValue;
        }
        try {
            // The typed getters re-read the property so that, for example, a JSON number lands as
            // Integer, Float or Long to match the definition. String, Boolean-free JSON and array
            // types keep the raw value from get().
            switch (def.type) {
                case 1:
                    value = json.getInt(def.key);
                    break;
                case 2:
                    value = (float) json.getDouble(def.key);
                    break;
                case 3:
                    value = json.getBoolean(def.key);
                    break;
                case 4:
                    value = json.getLong(def.key);
                    break;
            }
        } catch (NumberFormatException e) {
            TSLog.logger.warn(TSLog.warn(Application.decode("") + def.key + Application.decode("") + value + Application.decode("") + def.defaultValue + Application.decode("")));
            return def.defaultValue;
        }
        // Definitions without a minimum skip clamping, and so do Boolean and text settings.
        if (def.minValue == null) {
            return value;
        }
        boolean belowMin;
        switch (def.type) {
            case 1:
                belowMin = (Integer) value < (Integer) def.minValue;
                break;
            case 2:
                belowMin = (Float) value < (Float) def.minValue;
                break;
            case 4:
                belowMin = (Long) value < (Long) def.minValue;
                break;
            default:
                belowMin = false;
        }
        // Values below the minimum are raised to it, e.g. an Integer setting with minimum 5 and
        // JSON value 2 logs a warning and returns 5. Values above the minimum are never changed.
        if (belowMin) {
            min = def.minValue;
        }
        if (min != null) {
            TSLog.logger.warn(TSLog.warn(Application.decode("") + def.key + Application.decode("") + value + Application.decode("") + min));
            value = min;
        }
        return value;
    }

    /**
     * Updates the in-memory value first, then persists it. apply() writes asynchronously, so the
     * field is current even before the file is.
     */
    private static void setLastFixTime(long lastFixTime) {
        SettingsManager.lastFixTime = lastFixTime;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Application.decode(""), SettingsManager.lastFixTime);
        editor.apply();
    }

    /**
     * The Boolean is unboxed when stored, so it has to be non-null.
     */
    private static void setConnected(Boolean connected) {
        SharedPreferences.Editor editor = prefs.edit();
        SettingsManager.connected = connected;
        editor.putBoolean(Application.decode(""), connected);
        editor.apply();
    }

    private static void setAccuracy(Float accuracy) {
        SettingsManager.accuracy = accuracy;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(Application.decode(""), SettingsManager.accuracy);
        editor.apply();
    }

    /**
     * Changes only the in-memory value; nothing is written to preferences.
     */
    private static void setEnabled(Integer enabled) {
        SettingsManager.enabled = enabled;
    }

    /**
     * Mirrors readPreference: JSON objects and arrays are stored as their text form, which
     * readPreference parses back. Values are cast to the definition's boxed type, so the value has
     * to match def.type.
     */
    private static void writeToEditor(Object value, SettingDefinition def, SharedPreferences.Editor editor) {
        switch (def.type) {
            case 0:
                editor.putString(def.key, value != null ? value.toString() : null);
                break;
            case 1:
                editor.putInt(def.key, (Integer) value);
                break;
            case 2:
                editor.putFloat(def.key, (Float) value);
                break;
            case 3:
                editor.putBoolean(def.key, (Boolean) value);
                break;
            case 4:
                editor.putLong(def.key, (Long) value);
                break;
            case 5:
            case 6:
                editor.putString(def.key, value.toString());
                break;
            default:
                break;
        }
    }

    private static void reportFailure(String title, String message) {
        // In a debuggable build the caller's title and message are replaced by fixed text before
        // they are logged and posted.
        if (debuggable) {
            title = Application.decode("");
            message = Application.decode("");
        }
        String text = new StringBuffer().append(TSLog.header(title)).append(TSLog.boxRow(message)).toString();
        Log.i(Application.decode(""), text);
        // Listeners on the default EventBus receive the failure as a SettingsFailureEvent carrying
        // the same title and message.
        EventBus.getDefault().post(new SettingsFailureEvent(title, message));
    }

    private static void loadFromJson(JSONObject json) {
        // Cleared first so that changedKeys lists only the keys present in this JSON.
        changedKeys.clear();

        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < SettingsManager.settingDefinitions.size(); i++) {
            SettingDefinition def = settingDefinitions.get(i);
            // Read-only definitions and keys missing from the JSON keep their current field and
            // preference values.
            if (def.readOnly || !json.has(def.key)) { continue; }
            try {
                // The key is recorded before reading, so a key whose value then throws still
                // counts as changed.
                changedKeys.add(def.key);
                Object value = readJsonValue(json, def);
                // The field receives the converted value, while the preference stores the
                // unconverted, clamped value, so a converter runs again on the stored form
                // whenever it is reloaded.
                setFieldValue(invokeMethodFor(value, def), def);
                writeToEditor(value, def, editor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs after the loop so that log settings arriving in the same JSON take effect right
        // away.
        TSLog.setLogLevel(getLogLevel());
        TSLog.setMaxHistory(getMaxHistory());
        // A single apply commits all staged writes together, after the fields are already updated.
        editor.apply();
        loaded = true;
    }

    private static void setDisabled(boolean disabled) { SettingsManager.disabled = disabled; }

    private static boolean verify(Context context) {
        return verifySignature(context);
    }

    private static String getApiToken() { return apiToken; }

    private static Integer mapErrorCode(Integer code) {
        // Examples: -2, -1 and 0 map to 100; 10 maps to 102; 100 maps to 104; 1000 and 3000 map to
        // 105; any other code, such as 7, maps to 102.
        switch (code) {
            case -2:
            case -1:
            case 0:
                code = 100; break;
            case 10:
                code = 102; break;
            case 100:
                code = 104; break;
            case 1000:
            case 3000:
                code = 105; break;
            default:
                code = 102;
        }
        return code;
    }

    private static void setBaseSpeed(float baseSpeed) {
        SettingsManager.baseSpeed = baseSpeed;
    }

    private static void ensureSettings(Context context) {
        // A forced refresh re-runs the signature check. Otherwise a non-debuggable app that is not
        // yet initialized, or lacks the location or API-key flag, has every non-kept setting reset
        // to its default.
        if (forceRefresh) {
            verifySignature(context);
        } else if (!isDebuggable(context) && (!initialized || !hasLocation || !hasApiKey)) {
            saveSettings();
        }
    }

    private static void setFieldValue(Object value, SettingDefinition def) {
        try {
            // Resolves the static field whose name equals the definition key. For a static field,
            // Field.set ignores its first argument, so only the value matters.
            Field field = SettingsManager.class.getDeclaredField(def.key);
            field.set(field, value);
        } catch (NoSuchFieldException e) {
            // A missing or inaccessible field is logged and skipped, so the rest of a load
            // continues.
            TSLog.logger.error(TSLog.error(Application.decode("") + def.key));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(Application.decode("") + def.key));
            e.printStackTrace();
        }
    }

    private static void setCurrentTag(String currentTag) {
        SettingsManager.currentTag = currentTag;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Application.decode(""), SettingsManager.currentTag);
        editor.apply();
    }

    private static void setSetupDone(boolean setupDone) {
        SettingsManager.setupDone = setupDone;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Application.decode(""), setupDone);
        editor.apply();
    }

    private static boolean getSecure() { return secure; }

    private static String getSessionId() { return sessionId; }

    private static Integer normalizeStatus(Integer status) {
        switch (status) {
            case -2: status = -2; break;
            case -1: status = -1; break;
            case 0: status = 0; break;
            case 1: status = 1; break;
            case 2: status = 2; break;
        }

        return status;
    }

    private static String readApiKey(Context context) {
        try {
            // Reads a named entry from the manifest's application meta-data.
            String apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(Application.decode(""));
            if (apiKey == null) { return null; }
            // hasApiKey only ever becomes true here, and ensureSettings looks at it.
            hasApiKey = true;
            return apiKey;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields null, the same as a missing key.
            return null;
        }
    }

    private static void setProviderName(String providerName) { SettingsManager.providerName = providerName; }

    private static void setFastMode(boolean fastMode) {
        SettingsManager.fastMode = fastMode;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Application.decode(""), fastMode);
        editor.apply();
    }

    /**
     * The location flag is unboxed, so it has to be set before this is called.
     */
    private static boolean shouldTrack() { return locationEnabled && !disabled; }

    private static Float getAccuracy() { return accuracy; }

    private static Integer getHeartbeat() { return heartbeat; }

    private static ArrayList<Integer> parseActivityTypes(String string) {
        ArrayList<Integer> types = new ArrayList<>();
        // Filtered characters are removed before splitting. Matching ignores case, and each
        // recognised term becomes a numeric activity code.
        String[] terms = string.replaceAll(Application.decode(""), "").split(Application.decode(""));
        for (String term : terms) {
            int type;
            if (term.equalsIgnoreCase(Application.decode(""))) {
                type = 0;
            } else if (term.equalsIgnoreCase(Application.decode(""))) {
                type = 1;
            } else if (term.equalsIgnoreCase(Application.decode(""))) {
                type = 2;
            } else if (term.equalsIgnoreCase(Application.decode(""))) {
                type = 8;
            } else if (term.equalsIgnoreCase(Application.decode(""))) {
                type = 7;
            } else {
                // Unrecognised terms are logged and dropped. Order is kept and duplicates are not
                // removed, so two equal terms yield the code twice.
                TSLog.logger.warn(TSLog.error(Application.decode("") + term));
                continue;
            }
            types.add(type);
        }
        return types;
    }

    private static boolean isDebuggable(Context context) {
        String packageName = context.getPackageName();
        int flags;

        try {
            // The flag mask is read reflectively from a static int constant of ApplicationInfo, so
            // the receiver passed to getInt is ignored. The app's flags are then tested against
            // it.
            Field field = ApplicationInfo.class.getDeclaredField(Application.decode(""));
            flags = context.getPackageManager().getApplicationInfo(packageName, 0).flags;
            int mask = field.getInt(field);
            return (flags & mask) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // Every failure path returns false, so an app whose flags cannot be read is treated as
            // non-debuggable.
            return false;
        } catch (NoSuchFieldException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        }

        return false;
    }

    private static JSONObject getUserConfig() { return userConfig; }

    private static boolean getRunning() { return running; }

    public static boolean checkAvailability(Context context) {
        // Delegates entirely to ServiceHelper; nothing in this class is consulted.
        return ServiceHelper.isLicensed(context);
    }

    private static boolean hasPendingUpdates() { return hasUpdates && scanCount.intValue() != 0; }

    private static Integer getDeviceType() { return deviceType; }

    public static void initGuard(Context context) {
        // Has to run before any other preference access, since it opens the private preferences
        // file that every persisting method uses.
        prefs = context.getSharedPreferences(tagSettings, Context.MODE_PRIVATE);
        ServiceHelper.checkLicense(context);
    }

    private static JSONArray getGeofences() { return geofences; }

    private static String getLocaleCode() { return localeCode; }

    private static boolean verifySignature(Context context) {
        // Set first so that reportFailure, called at the end of this method, can decide which
        // title and message to show.
        debuggable = isDebuggable(context);
        String packageName = context.getPackageName();
        String title;

        String apiKey = readApiKey(context);
        // A missing key skips hashing and reports a fixed title, with a fixed message in place of
        // the package name.
        if (apiKey == null) {
            title = Application.decode("");
            packageName = Application.decode("");
        } else {
            MessageDigest mdigest = null;
            try {
                // If the digest algorithm cannot be created, the exception is swallowed and the
                // method falls through to the failure report.
                mdigest = MessageDigest.getInstance(Application.decode(""));
            } catch (Exception ignore) {
                // no digest available: treated as a failed check
            }

            if (mdigest != null) {
                // Marked as soon as a digest exists, even if the comparison below fails, so
                // ensureSettings no longer sees an uninitialized state.
                markInitialized();
                try {
                    String string = packageName + Application.decode("") + Application.decode("");
                    byte[] bytes = mdigest.digest(string.getBytes(Application.decode("")));
                    // The digest bytes are read as a positive BigInteger and formatted with a
                    // width term of twice the byte count, e.g. 64 for a 32-byte digest. The result
                    // is compared without regard to case against the manifest key.
                    String expected = String.format(Application.decode("") + bytes.length * 2 + Application.decode(""), new BigInteger(1, bytes));
                    if (expected.equalsIgnoreCase(apiKey)) {
                        return true;
                    }
                } catch (Exception e) {
                    // Any error while hashing or formatting is logged and treated as a mismatch.
                    TSLog.logger.error(TSLog.error(Application.decode("")));
                }
            }
            title = Application.decode("");
        }

        // Every failing path ends here, so each false result is also logged and posted as an
        // event.
        reportFailure(title, packageName);
        return false;
    }

    private static boolean getFastMode() { return fastMode; }

    private static boolean getDirty() { return dirty; }

    private static boolean getWifiScan() { return wifiScan; }

    private static long getLastUpdate() { return lastUpdate; }

    private static JSONObject buildSettingsJson() {
        JSONObject json = new JSONObject();

        for (int i = 0; i < settingDefinitions.size(); i++) {
            SettingDefinition def = settingDefinitions.get(i);
            // Only settings that have actually been stored are included; definitions that are
            // never written are left out.
            if (!prefs.contains(def.key)) { continue; }
            Object value = readPreference(def);
            if (def.type == 2) {
                // Float values go through their text form so that the JSON gets the short decimal:
                // 0.1F becomes 0.1, whereas widening it directly would give 0.10000000149011612.
                value = Double.valueOf(value.toString());
            }
            try {
                json.put(def.key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                // A value that JSONObject rejects is logged and left out, while the other keys are
                // still written.
                TSLog.logger.error(TSLog.error(Application.decode("") + def.key + Application.decode("")), e);
            }
        }
        return json;
    }

    private static Integer getPriority() { return priority; }

    private static Integer getEnabled() { return enabled; }

    private static float getMinSpeed() { return minSpeed; }

    private static Integer getFleetId() { return fleetId; }

    private static boolean getDisabled() { return disabled; }

    private static boolean getHeadless() { return headless; }

    private static boolean isScalingDisabled() { return scalingDisabled; }

    private static boolean getRegistered() { return registered; }

    private static boolean getAdaptive() { return adaptive; }

    private static long getMaxDelay() { return maxDelay; }

    private static float getBaseSpeed() { return baseSpeed; }

    private static String getCurrentTag() { return currentTag; }

    private static float getSpeedFactor() { return speedFactor; }

    private static ArrayList<Integer> getActivityTypes() { return activityTypes; }

    private static boolean getActive() { return active; }

    private static String getProviderName() { return providerName; }

    private static boolean getSetupDone() { return setupDone; }

    private static void resetDefaults() {
    }

    private static JSONObject getRawConfig() { return rawConfig; }

    public static boolean getLoaded() { return loaded; }

    private static long getStartTime() { return startTime; }

    private static boolean hasDefaultTag() {
        return currentTag.equalsIgnoreCase(Application.decode(""));
    }

    private static boolean getCharging() { return charging; }

    private static void logSettings() {
        // The initial capacity of 4096 only presizes the buffer; longer dumps still grow it.
        StringBuffer sb = new StringBuffer(4096);

        sb.append(TSLog.header(Application.decode("")));
        try {
            // An indent of two spaces gives a readable multi-line dump; a JSON error leaves only
            // the header and footer.
            sb.append(buildSettingsJson().toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sb.append(Application.decode(""));
        TSLog.logger.info(sb.toString());
    }

    private static boolean getNotifyEnabled() { return notifyEnabled; }

    private static void saveSettings() {
        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < settingDefinitions.size(); i++) {
            SettingDefinition def = settingDefinitions.get(i);
            // A definition is reset when it has never been stored or is not marked to keep an
            // existing value. Only stored, keep-existing settings survive.
            if (!prefs.contains(def.key) || !def.keepExisting) {
                // The field receives the converted default, while preferences store the raw
                // default, matching the split in loadFromJson.
                setFieldValue(invokeMethodFor(def.defaultValue, def), def);
                writeToEditor(def.defaultValue, def, editor);
            }
        }
        // All default writes are committed together with one asynchronous apply.
        editor.apply();
    }

    private static boolean getTurboMode() { return turboMode; }

    private static void markInitialized() {
        // Set only from verifySignature, once a digest instance is available.
        initialized = true;
    }

    private static boolean getBluetooth() { return bluetooth; }

    private static boolean getBatteryOptimized() { return batteryOptimized; }

    private static boolean getUseHttps() { return useHttps; }
}
