/*
 * Holds one action bound to a beacon: an id, an ActionType of BROWSER or CONTENT, a url, a
 * Proximity, an ActionContent and the unique ids of devices. Values are gathered in the nested
 * Builder and stored in final fields by the private constructor, so build is the only way to get
 * an instance.
 */
package app.beacon.model.device;

import app.beacon.model.Proximity;

import java.util.List;
import java.util.UUID;

/**
 * Immutable action bound to a beacon.
 */
public class Action {

    public enum ActionType {
        BROWSER,
        CONTENT
    }

    private final UUID id;
    private final ActionType actionType;
    private final String url;
    private final Proximity proximity;
    private final ActionContent content;
    private final List<String> deviceUniqueIds;

    /**
     * Reads each builder field once and checks nothing, so any setter never called leaves its
     * field null. Later changes to the builder do not reach this instance.
     */
    private Action(Builder builder) {
        this.id = builder.id;
        this.actionType = builder.actionType;
        this.url = builder.url;
        this.proximity = builder.proximity;
        this.content = builder.content;
        this.deviceUniqueIds = builder.deviceUniqueIds;
    }

    public UUID getId() {
        return id;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getUrl() {
        return url;
    }

    public Proximity getProximity() {
        return proximity;
    }

    public ActionContent getContent() {
        return content;
    }

    public List<String> getDeviceUniqueIds() {
        return deviceUniqueIds;
    }

    /**
     * One builder can be reused. Each build call makes a new Action from the values set so far.
     */
    public static class Builder {
        private UUID id;
        private ActionType actionType;
        private String url;
        private Proximity proximity;
        private ActionContent content;
        private List<String> deviceUniqueIds;

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        public Builder actionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder proximity(Proximity proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder content(ActionContent content) {
            this.content = content;
            return this;
        }

        public Builder deviceUniqueIds(List<String> deviceUniqueIds) {
            this.deviceUniqueIds = deviceUniqueIds;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
