package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.location.TSLocation;

/**
 * The error is a boxed Integer, so it can be null.
 */
public interface TSLocationCallback {
    void onLocation(TSLocation location);
    void onError(Integer error);
}
