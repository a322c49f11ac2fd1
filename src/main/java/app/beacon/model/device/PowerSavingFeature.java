package app.beacon.model.device;

/**
 * A power-saving feature of a beacon, written and read by its wire value.
 */
public enum PowerSavingFeature {
    MOVE_SUSPEND("moveSuspend"),
    LIGHT_SENSOR("lightSensor");

    private final String value;

    PowerSavingFeature(String value) {
        this.value = value;
    }

    /**
     * Returns the feature with the given wire value, or null if there is none.
     */
    public static PowerSavingFeature fromValue(String value) {
        // Matching uses feature.value.equals, which is case-sensitive. A null argument finds no
        // match, so the method returns null.
        for (PowerSavingFeature feature : values()) {
            if (feature.value.equals(value)) {
                return feature;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
