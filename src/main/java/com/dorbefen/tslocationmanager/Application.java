package com.dorbefen.tslocationmanager;

/**
 * Hidden strings: each method hands its argument back unchanged.
 */
public class Application {
    /**
     * Gives back the very same reference it is given, null included.
     */
    public static String decode(String value) {
        return value;
    }

    public static String tAyujz(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
