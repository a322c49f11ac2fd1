package com.dorbefen.locationmanager.adapter.callback;

/**
 * onFailure receives either a geofence identifier or an error text, depending on the operation.
 */
public interface TSCallback {
    void onSuccess();
    void onFailure(String error);
}
