/*
 * Decides whether the host app is licensed by hashing a string built from a selected tag and the
 * package name, then comparing the hex digest with a key read from the app's manifest metadata.
 * isLicensed runs verifyLicense whenever checked is false and caches the outcome in the static
 * checked, valid and hasMetaKey flags. A success leaves checked set, so later calls reuse it,
 * while a failure in a non-debuggable app clears checked so the next call verifies again. The tag
 * is picked by which marker classes can be loaded, and failures are logged and handed to a
 * LicenseErrorRunnable on the main thread.
 */
package com.dorbefen.locationmanager.license;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.LicenseErrorRunnable;
import com.dorbefen.tslocationmanager.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

public class ServiceHelper {
    /**
     * Created on first use by getHandler and bound to the main looper, so posted error runnables
     * always run on the main thread.
     */
    private static Handler mainHandler;

    private static final String  tagLicense         = Application.decodeString("");
    private static final String  tagVerify          = Application.decodeString("");
    private static final String  tagClassName       = Application.decodeString("");
    private static final String  tagDigest          = Application.decodeString("");
    private static final String  tagBase            = Application.decodeString("");
    private static final String  tagFlag            = Application.decodeString("");
    private static final String  tagAlt             = Application.decodeString("");
    private static final String  tagHash            = Application.decodeString("");
    private static final String  tagMeta            = Application.decodeString("");
    private static final String  tagPackage         = Application.decodeString("");
    private static final String  tagError           = Application.decodeString("");
    private static final String  tagMessage         = Application.decodeString("");
    private static final String  tagMethod          = Application.decodeString("");
    private static final String  tagSeparator       = Application.decodeString("");
    private static final String  tagDebug           = Application.decodeString("");
    private static final String  tagField           = Application.decodeString("");
    private static final String  tagSuffix          = Application.decodeString("");
    private static final String  tagKeyName         = Application.decodeString("");
    private static final String  tagKeyValue        = Application.decodeString("");
    private static final String  tagAlgorithm       = Application.decodeString("");
    private static final String  tagFormat          = Application.decodeString("");
    /**
     * Last package segments that verifyLicense may strip off before retrying the digest
     * comparison.
     */
    private static final List<String> knownSuffixes = Arrays.asList(
            Application.decodeString(""),
            Application.decodeString(""),
            Application.decodeString(""),
            Application.decodeString(""),
            Application.decodeString(""),
            Application.decodeString(""),
            Application.decodeString("")
    );

    /**
     * Shared verification state: markChecked sets checked before any result is known, valid keeps
     * the last verifyLicense result, and hasMetaKey is set only when readLicenseKey finds a key
     * string and is never cleared.
     */
    private static boolean checked = false;
    private static boolean hasMetaKey = false;
    private static boolean valid = false;

    /**
     * Uses the same marker order as verifyLicense, so callers see the tag the digest was built
     * from; the first marker found wins, and the last branch is the fallback when none loads.
     */
    public static String getDetectedTag() {
        return Application.decodeString(hasBaseMarker() ? ""
                : hasMarkerClass() ? ""
                : hasAltMarker() ? ""
                : hasFourthMarker() ? ""
                : hasThirdMarker() ? ""
                : ""
        );
    }

    /**
     * Reads the flag constant from ApplicationInfo by reflection and tests it against the app's
     * flags; a missing package or any reflection failure returns false, so an unreadable flag
     * counts as not debuggable.
     */
    private static boolean isDebuggable(Context context) {
        String packageName = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            int DEBUGGABLE_FLAG = 0;
            int flags = 0;
            try {
                // The flag constant is read from ApplicationInfo by reflection
                Field field = ApplicationInfo.class.getDeclaredField(Application.decodeString(""));
                field.getInt(field);
                flags = info.flags;
                DEBUGGABLE_FLAG = field.getInt(field);
            } catch (NoSuchFieldException ex) {
                TSLog.logger.error(TSLog.error(ex.getMessage()));
                return false;
            } catch (IllegalAccessException ex) {
                TSLog.logger.error(TSLog.error(ex.getMessage()));
                return false;
            }
            if ((flags & DEBUGGABLE_FLAG) != 0) return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * The result is discarded; the call is made only for its side effects of caching the outcome
     * and reporting errors.
     */
    public static void checkLicense(Context context) {
        isLicensed(context);
    }

    public static boolean isLicensed(Context context) {
        if (!checked) {
            valid = verifyLicense(context);
        }
        // A debuggable app passes regardless of the key; otherwise all three flags must hold, so a
        // key that matched but came from no metadata entry still fails.
        return isDebuggable(context) || (checked && valid && hasMetaKey);
    }

    private static boolean verifyLicense(Context context) {
        // Same marker cascade as getDetectedTag; the chosen tag becomes the first part of the
        // hashed input.
        String expected = Application.decodeString(
                hasBaseMarker() ? ""
                        : hasMarkerClass() ? ""
                        : hasAltMarker() ? ""
                        : hasFourthMarker() ? ""
                        : hasThirdMarker() ? ""
                        : ""
        );
        String packageName = context.getPackageName();
        String licenseKey = readLicenseKey(context);
        boolean debuggable = isDebuggable(context);
        // Set before every return so a success stays cached; the failure paths below clear it only
        // for non-debuggable apps, which makes those apps verify again on each call.
        markChecked();
        // With no key there is nothing to hash, so the missing key is reported and the digest is
        // never computed.
        if (licenseKey == null) {
            reportError(context, Application.decodeString(""), Application.decodeString(""));
            if (!debuggable) {
                checked = false;
            }
            return false;
        }

        try {
            if (matchesDigest(packageName, expected, licenseKey)) {
                return true;
            }

            // Retry with the last package segment removed when it is a known suffix
            String[] parts = packageName.split(Application.decodeString(""));
            String lastSegment = parts[parts.length - 1];

            if (knownSuffixes.contains(lastSegment)) {
                String base = join(Arrays.asList(parts).subList(0, parts.length - 1), Application.decodeString(""));
                if (matchesDigest(base, expected, licenseKey)) {
                    return true;
                }
            }

        } catch (Exception e) {
            // Any exception from splitting or hashing is logged here and then falls through to the
            // same failure report as a plain mismatch.
            String message = TSLog.error(Application.decodeString("") + e.getMessage());
            Log.e(Application.decodeString(""), message);
        }

        // The failure report includes the supplied key, so the logged message shows which value
        // was rejected.
        String failureDigest = Application.decodeString("") + licenseKey;
        reportError(context, Application.decodeString(""), failureDigest);

        if (!debuggable) {
            checked = false;
        }

        return false;
    }

    private static boolean hasFourthMarker() {
        return isClassPresent(Application.decodeString(""))
               || isClassPresent(Application.decodeString(""));
    }

    private static boolean hasMarkerClass() {
        return isClassPresent(Application.decodeString(""));
    }

    private static boolean hasThirdMarker() {
        return isClassPresent(Application.decodeString(""));
    }

    private static boolean hasAltMarker() {
        return isClassPresent(Application.decodeString(""))
                || isClassPresent(Application.decodeString(""));
    }

    private static boolean hasBaseMarker() {
        return isClassPresent(Application.decodeString(""))
                || isClassPresent(Application.decodeString(""));
    }

    private static void markChecked() {
        checked = true;
    }

    /**
     * Tries two metadata names in order, and the first present one takes precedence. Returns null
     * when the bundle is absent, when neither name exists, or when Bundle.getString yields null
     * because the stored value is not a string.
     */
    private static String readLicenseKey(Context context) {
        try {
            Bundle metaData = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;

            if (metaData == null) {
                return null;
            }

            String licenseValue = null;

            if (metaData.containsKey(Application.decodeString(""))) {
                licenseValue = metaData.getString(
                        Application.decodeString("")
                );
            } else if (metaData.containsKey(Application.decodeString(""))) {
                licenseValue = metaData.getString(
                        Application.decodeString("")
                );
            }

            if (licenseValue == null) {
                return null;
            }

            // Only reached with a non-null key, which is the sole place hasMetaKey becomes true.
            hasMetaKey = true;
            return licenseValue;

        } catch (PackageManager.NameNotFoundException e) {
            String message = e.getMessage();
            // A missing package is reported like a licence failure, and the method still returns
            // null.
            reportError(context, Application.decodeString(""), message);
        }

        return null;
    }

    /**
     * Puts the delimiter only between elements, never at either end; an empty list gives an empty
     * string and one element is returned unchanged.
     */
    private static String join(List<String> parts, String delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object part : parts) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Builds a boxed log block from a header of the tag plus the package name, then the error row,
     * then an extra row for debuggable apps. It then posts the same tag and error to the main
     * thread, so it can be called from any thread.
     */
    private static void reportError(Context context, String tag, String error) {
        StringBuffer sb = new StringBuffer();
        String packageName = context.getPackageName();
        sb.append(TSLog.header(tag + Application.decodeString("") + packageName));
        sb.append(TSLog.boxRow(error));
        if (isDebuggable(context)) {
            sb.append(TSLog.boxRow(Application.decodeString("")));
        }
        sb.append(Application.decodeString(""));
        String indicater = sb.toString();
        Log.e(Application.decodeString(""), indicater);

        getHandler().post(new LicenseErrorRunnable(context, tag, error));
    }

    /**
     * Class.forName also initializes the class when it is found; only ClassNotFoundException is
     * treated as absence.
     */
    private static boolean isClassPresent(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // Compares the hex form of the digest of the combined input with the key
    private static boolean matchesDigest(String packageName, String expected, String licenseKey) {
        // The hashed input is the tag, the package name and fixed decoded parts in that order, so
        // the suffix retry changes only the package part.
        String input = expected + Application.decodeString("") + packageName + Application.decodeString("") + Application.decodeString("");
        byte[] hashed = digestBytes(input);
        if (hashed != null) {
            // The width term hashed.length * 2 gives two characters per byte, for example 64 for a
            // 32-byte digest, and BigInteger with signum 1 reads the bytes as an unsigned value.
            String actual = String.format(Application.decodeString("") + hashed.length * 2 + Application.decodeString(""), new BigInteger(1, hashed));
            // The comparison ignores case, so a key written in upper or lower case hex matches
            // either way.
            return actual.equalsIgnoreCase(licenseKey);
        }
        return false;
    }

    /**
     * Creates the Handler lazily on the first call and returns the same instance afterwards.
     */
    public static Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Loads a class by name and looks up a static factory that takes a String and an instance
     * method that takes a byte array, then invokes both and casts the result. Every failure is
     * logged and yields null, which matchesDigest treats as a mismatch.
     */
    private static byte[] digestBytes(String input) {
        try {
            Class<?> messageDigestClass = Class.forName(Application.decodeString(""));

            Method getInstanceMethod = messageDigestClass.getMethod(
                    Application.decodeString(""),
                    String.class
            );
            Method digestMethod = messageDigestClass.getMethod(
                    Application.decodeString(""),
                    byte[].class
            );

            // The receiver is ignored for a static method; the decoded argument selects what the
            // factory returns.
            Object digestInstance = getInstanceMethod.invoke(
                    messageDigestClass,
                    Application.decodeString("")
            );
            Object digestResult = digestMethod.invoke(
                    digestInstance,
                    new Object[]{input.getBytes(Application.decodeString(""))}
            );

            return (byte[]) digestResult;

        } catch (ClassNotFoundException e) {
            String message = Application.decodeString("") + e.getMessage();
            Log.e(Application.decodeString(""), message);
        } catch (NoSuchMethodException e) {
            String message = Application.decodeString("") + e.getMessage();
            Log.e(Application.decodeString(""), message);
        } catch (IllegalAccessException e) {
            String message = Application.decodeString("") + e.getMessage();
            Log.e(Application.decodeString(""), message);
        } catch (InvocationTargetException e) {
            String message = Application.decodeString("") + e.getMessage();
            Log.e(Application.decodeString(""), message);
        } catch (Exception e) {
            String message = Application.decodeString("") + e.getMessage();
            Log.e(Application.decodeString(""), message);
        }
        return null;
    }
}
