/*
 * When run, shows the given error text in a long Toast; Toast needs a thread with a Looper, such
 * as the main thread.
 */
package com.dorbefen.locationmanager.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a licence error in a Toast.
 */
public class LicenseErrorRunnable implements Runnable {
    private final Context context;
    private final String error;

    public LicenseErrorRunnable(Context context, String tag, String error) {
        this.context = context;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }
}
