/*
 * Carries the title and message of a settings failure as an immutable pair for whoever handles it.
 */
package com.dorbefen.locationmanager.event;

public class SettingsFailureEvent {
    private final String title;
    private final String message;

    public SettingsFailureEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
