/*
 * Rebuilds a BeaconIdentifier from a parcel that holds one bundle of four strings, passing each
 * string through the identifier's builder.
 */
package app.beacon.device;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the bundle BeaconIdentifier.writeToParcel writes, under the same keys.
 */
final class BeaconIdentifierCreator implements Parcelable.Creator<BeaconIdentifier> {
    @Override
    public BeaconIdentifier createFromParcel(Parcel source) {
        // The bundle is read with BeaconIdentifier's class loader, which it then uses when its
        // values are unparcelled.
        Bundle bundle = source.readBundle(BeaconIdentifier.class.getClassLoader());

        return new BeaconIdentifier.BeaconIdentifierBuilder()
                .setIdentifier(bundle.getString("identifier"))
                .setNamespace(bundle.getString("namespace"))
                .setSecureNamespace(bundle.getString("secure_namespace"))
                .setInstanceId(bundle.getString("instanceId"))
                .build();
    }

    @Override
    public BeaconIdentifier[] newArray(int size) {
        // Only allocates the array; its slots stay null until the framework fills them.
        return new BeaconIdentifier[size];
    }
}
