/*
 * Recreates Device objects from a Parcel through Device's Parcel constructor and allocates Device
 * arrays for Parcelable handling.
 */
package app.beacon.device;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceCreator implements Parcelable.Creator<Device> {
    @Override
    public Device createFromParcel(Parcel source) {
        return new Device(source);
    }

    @Override
    public Device[] newArray(int size) {
        return new Device[size];
    }
}
