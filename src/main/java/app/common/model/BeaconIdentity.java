/*
 * Pairs a BeaconKey with a unique id string as an immutable value, storing both exactly as given,
 * null included.
 */
package app.common.model;

public final class BeaconIdentity {

    private final BeaconKey key;
    private final String uniqueId;

    public BeaconIdentity(BeaconKey key, String uniqueId) {
        this.key = key;
        this.uniqueId = uniqueId;
    }

    public BeaconKey getKey() {
        return key;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
