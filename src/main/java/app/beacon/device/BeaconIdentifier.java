/*
 * Describes a beacon filter made of an identifier, a namespace or secure namespace, and an
 * instance id, and it is created only through the nested builder. The builder collects the values,
 * and the constructor rejects a null identifier or the case where both namespaces are null, so
 * every built instance has at least one namespace. Instances never change after construction. They
 * order by identifier alone, compare equal field by field, and are written to a Parcel as a Bundle
 * of four string entries.
 */
package app.beacon.device;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.profile.BeaconFilter;
import app.common.util.ArgumentChecks;

public class BeaconIdentifier implements BeaconFilter {

    /** A predefined identifier with a fixed namespace and any instance id. */
    public static BeaconIdentifier EVERYWHERE = new BeaconIdentifier.BeaconIdentifierBuilder()
            .setIdentifier("Everywhere")
            .setNamespace("f7826da6bc5b71e0893e")
            .setSecureNamespace(null)
            .setInstanceId("Any instance ID")
            .build();

    /** The beacon profile identifier. **/
    private final String identifier;

    /** The beacon namespace. **/
    private final String namespace;

    /** The beacon secure namespace. **/
    private final String secureNamespace;

    /** The beacon profile instance id. **/
    private final String instanceId;


    public static class BeaconIdentifierBuilder {

        String identifier;
        String namespace;
        String secureNamespace;
        /**
         * Starts at the same text that toString recognises, so a builder that never calls
         * setInstanceId prints ANY_INSTANCE_ID. Setting null instead leaves the field null, which
         * equals and hashCode handle.
         */
        String instanceId = "Any instance ID";

        public BeaconIdentifierBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public BeaconIdentifierBuilder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public BeaconIdentifierBuilder setSecureNamespace(String secureNamespace) {
            this.secureNamespace = secureNamespace;
            return this;
        }

        public BeaconIdentifierBuilder setInstanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        /**
         * The builder does no checking itself; the constructor's ArgumentChecks calls reject a
         * null identifier or two null namespaces, so validation happens only here.
         */
        public BeaconIdentifier build() {
            return new BeaconIdentifier(this);
        }
    }


    /**
     * Package-private, so code outside this package must go through the builder. Both namespaces
     * may be set, but only one is required.
     */
    BeaconIdentifier(BeaconIdentifierBuilder builder) {
        ArgumentChecks.checkNotNull(builder.identifier, "Identifier cannot be null");
        ArgumentChecks.checkArgument(builder.namespace != null || builder.secureNamespace != null, "You must set either Namespace or SecureNamespace.");

        this.identifier = builder.identifier;
        this.namespace = builder.namespace;
        this.secureNamespace = builder.secureNamespace;
        this.instanceId = builder.instanceId;
    }


    /**
     * Compare with another beacon identifier.
     *
     * @param another the other beacon identifier to compare.
     * @return an integer comparing value.
     */
    @Override
    public int compareTo(BeaconFilter another) {
        // Orders by identifier only, so two instances with the same identifier text but different
        // namespaces compare as 0 while equals returns false. If another is null or returns a null
        // identifier, the call fails with a NullPointerException.
        if(this == another){
            return 0;
        }

        return identifier.compareTo(another.getIdentifier());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the beacon profile identifier.
     *
     * @return the profile identifier.
     */
    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Get the namespace filter.
     *
     * @return the namespace to filter on.
     */
    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getSecureNamespace() {
        return secureNamespace;
    }

    /**
     * The beacon profile instance id filter.
     *
     * @return the beacon instance id.
     */
    @Override
    public String getInstanceId() {
        return instanceId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder()
                .append("[");

        // This is true for every built instance, because the constructor requires one namespace;
        // the plain namespace wins when both are set. Example: namespace "abc" with the default
        // instance id prints "[abc, ANY_INSTANCE_ID]".
        if (namespace != null || secureNamespace != null) {
            builder.append(namespace != null ? namespace : secureNamespace);
        }
        builder.append(", ")
                .append("Any instance ID".equals(instanceId) ? "ANY_INSTANCE_ID" : instanceId)
                .append("]");

        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || BeaconIdentifier.class != o.getClass()) {
            return false;
        }

        BeaconIdentifier that = (BeaconIdentifier) o;

        // The identifier is never null after construction, so it is compared directly, while the
        // other three fields use null-safe comparisons.
        if (!identifier.equals(that.identifier)) {
            return false;
        }
        if (namespace != null ? !namespace.equals(that.namespace) : that.namespace != null) {
            return false;
        }
        if (secureNamespace != null ? !secureNamespace.equals(that.secureNamespace) : that.secureNamespace != null) {
            return false;
        }
        return instanceId != null ? instanceId.equals(that.instanceId) : that.instanceId == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the multiply-by-31 scheme, so equal
        // instances share a hash code.
        int result = identifier.hashCode();
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        result = 31 * result + (secureNamespace != null ? secureNamespace.hashCode() : 0);
        result = 31 * result + (instanceId != null ? instanceId.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Bundle carries this class's loader, and the values go under the keys identifier,
        // namespace, secure_namespace and instanceId. Whatever reads the Parcel must use these
        // same keys.
        Bundle bundle = new Bundle(BeaconIdentifier.class.getClassLoader());

        bundle.putString("identifier", this.identifier);
        bundle.putString("namespace", this.namespace);
        bundle.putString("secure_namespace", this.secureNamespace);
        bundle.putString("instanceId", this.instanceId);

        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<BeaconIdentifier> CREATOR = new BeaconIdentifierCreator();
}
