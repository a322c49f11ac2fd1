/*
 * Holds a namespace and an instance id as an immutable pair, storing both exactly as passed, null
 * included.
 */
package app.common.model;

public final class BeaconKey {

    private final String namespace;
    private final String instanceId;

    public BeaconKey(String namespace, String instanceId) {
        this.namespace = namespace;
        this.instanceId = instanceId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
