package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.data.LocationModel;

import java.util.List;

/**
 * onSuccess gets the records that were sent, or an empty list when none were stored; both calls
 * come on the sync thread.
 */
public interface TSSyncCallback {
    void onSuccess(List<LocationModel> records);
    void onFailure(String error);
}
