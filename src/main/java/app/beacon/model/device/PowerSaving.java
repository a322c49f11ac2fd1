/*
 * Groups a beacon's move suspend timeout, three light sensor values and a list of
 * PowerSavingFeature values. BeaconConfig holds one of these, and values pass from the nested
 * Builder into final fields.
 */
package app.beacon.model.device;

import java.util.List;

/**
 * Immutable power-saving settings of a beacon. Unset values stay null.
 */
public class PowerSaving {

    /**
     * Timeout and sampling interval are Long, while hysteresis and threshold are Integer. This
     * class fixes no units or ranges for them.
     */
    private final Long moveSuspendTimeout;
    private final Integer lightSensorHysteresis;
    private final Long lightSensorSamplingInterval;
    private final Integer lightSensorThreshold;
    /**
     * Held as passed. Listing a feature here does not require its matching settings to be set, nor
     * the reverse.
     */
    private final List<PowerSavingFeature> features;

    private PowerSaving(Builder builder) {
        this.moveSuspendTimeout = builder.moveSuspendTimeout;
        this.lightSensorHysteresis = builder.lightSensorHysteresis;
        this.lightSensorSamplingInterval = builder.lightSensorSamplingInterval;
        this.lightSensorThreshold = builder.lightSensorThreshold;
        this.features = builder.features;
    }

    public Long getMoveSuspendTimeout() {
        return moveSuspendTimeout;
    }

    public Integer getLightSensorHysteresis() {
        return lightSensorHysteresis;
    }

    public Long getLightSensorSamplingInterval() {
        return lightSensorSamplingInterval;
    }

    public Integer getLightSensorThreshold() {
        return lightSensorThreshold;
    }

    public List<PowerSavingFeature> getFeatures() {
        return features;
    }

    public static class Builder {
        private Long moveSuspendTimeout;
        private Integer lightSensorHysteresis;
        private Long lightSensorSamplingInterval;
        private Integer lightSensorThreshold;
        private List<PowerSavingFeature> features;

        /**
         * Takes a primitive long, so a set value can be 0 but never null. Leaving the setter
         * uncalled is the only way to get null.
         */
        public Builder moveSuspendTimeout(long moveSuspendTimeout) {
            this.moveSuspendTimeout = moveSuspendTimeout;
            return this;
        }

        public Builder lightSensorHysteresis(int lightSensorHysteresis) {
            this.lightSensorHysteresis = lightSensorHysteresis;
            return this;
        }

        public Builder lightSensorSamplingInterval(long lightSensorSamplingInterval) {
            this.lightSensorSamplingInterval = lightSensorSamplingInterval;
            return this;
        }

        /**
         * Autoboxed like the other setters, so getLightSensorThreshold returns null only when this
         * was never called.
         */
        public Builder lightSensorThreshold(int lightSensorThreshold) {
            this.lightSensorThreshold = lightSensorThreshold;
            return this;
        }

        public Builder features(List<PowerSavingFeature> features) {
            this.features = features;
            return this;
        }

        public PowerSaving build() {
            return new PowerSaving(this);
        }
    }
}
