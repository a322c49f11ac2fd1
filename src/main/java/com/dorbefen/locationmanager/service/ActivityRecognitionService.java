package com.dorbefen.locationmanager.service;

/**
 * Holds the last detected activity; detection itself is Play Services' part.
 */
public class ActivityRecognitionService {
    /**
     * volatile, so a write from one thread is seen by readers on others.
     */
    private static volatile String lastActivity;

    /**
     * The last detected activity, null until one is detected.
     */
    public static String getLastActivity() {
        return lastActivity;
    }
}
