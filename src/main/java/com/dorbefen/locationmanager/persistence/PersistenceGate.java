package com.dorbefen.locationmanager.persistence;

import android.content.Context;

import com.dorbefen.locationmanager.license.ServiceHelper;

/**
 * Handing locations to a PersistEvent subscriber is the licensed path.
 */
public class PersistenceGate {
    private static final PersistenceGate instance = new PersistenceGate();

    public static PersistenceGate getInstance() {
        return instance;
    }

    /**
     * The licence is checked on every call; the answer is not cached.
     */
    public boolean isAllowed(Context context) {
        return ServiceHelper.isLicensed(context);
    }
}
