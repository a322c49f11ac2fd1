package com.dorbefen.locationmanager.data;

/**
 * Selects records of the log.
 */
public class SQLQuery {
    /**
     * The whole log, oldest first.
     */
    public static SQLQuery create() {
        // SQLQuery has no fields, so every instance selects the same records.
        return new SQLQuery();
    }
}
