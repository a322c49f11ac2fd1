package app.common.profile;

/**
 * A scanned beacon that also carries a namespace and an instance id.
 */
public interface NamespacedBeacon extends BeaconDevice {

    /**
     * These are the same two values that make up a BeaconKey.
     */
    String getNamespace();

    String getInstanceId();
}
