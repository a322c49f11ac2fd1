/*
 * Holds one partial wake lock per task id, which keeps the CPU running with the screen off from
 * startBackgroundTask until stopBackgroundTask is called with that id. The map is concurrent and
 * the ids are atomic, so tasks can start and stop on different threads.
 */
package com.dorbefen.locationmanager.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the device awake while a background task runs.
 */
public class BackgroundTaskManager {
    private static final BackgroundTaskManager instance = new BackgroundTaskManager();

    private final AtomicInteger lastTaskId = new AtomicInteger();
    private final Map<Integer, PowerManager.WakeLock> wakeLocks = new ConcurrentHashMap<>();

    public static BackgroundTaskManager getInstance() {
        return instance;
    }

    /**
     * Takes a partial wake lock; gives the task's id.
     */
    public int startBackgroundTask(Context context) {
        // Ids count up from 1 and are never reused; the tag carries the id, for example
        // "locationmanager:task1".
        int taskId = lastTaskId.incrementAndGet();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "locationmanager:task" + taskId);
        wakeLock.acquire();
        wakeLocks.put(taskId, wakeLock);
        return taskId;
    }

    public void stopBackgroundTask(Context context, int taskId) {
        // Removing the lock first makes a second stop, or a stop with an unknown id, do nothing;
        // isHeld keeps a lock that is already released from being released again.
        PowerManager.WakeLock wakeLock = wakeLocks.remove(taskId);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
