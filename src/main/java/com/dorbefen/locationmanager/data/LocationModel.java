package com.dorbefen.locationmanager.data;

/**
 * A stored location: its row id and its JSON.
 */
public class LocationModel {
    /**
     * The row id in the locations table; LocationDatabase.destroy deletes by it.
     */
    private final long id;
    private final String json;

    public LocationModel(long id, String json) {
        this.id = id;
        this.json = json;
    }

    public long getId() {
        return id;
    }

    public String getJson() {
        return json;
    }
}
