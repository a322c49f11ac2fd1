/*
 * Declares a parcelable, ordered filter exposing an identifier, plain and secure namespaces, and
 * an instance id.
 */
package app.common.profile;

import android.os.Parcelable;

public interface BeaconFilter extends Parcelable, Comparable<BeaconFilter> {

    String getIdentifier();

    String getNamespace();

    String getSecureNamespace();

    String getInstanceId();
}
