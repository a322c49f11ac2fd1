/*
 * Declares a parcelable, comparable description of a seen device, covering its identity,
 * telemetry, hardware details, signal readings, and namespace with instance id.
 */
package app.common.profile;

import android.os.Parcelable;

import app.beacon.telemetry.Telemetry;
import app.common.model.DeviceModel;

public interface DeviceProfile extends Parcelable, Comparable<DeviceProfile> {

    String getUniqueId();

    boolean isShuffled();

    Telemetry getTelemetry();

    String getMacAddress();

    String getName();

    String getFirmwareRevision();

    DeviceModel getModel();

    int getBatteryLevel();

    int getTxPower();

    int getRssi();

    String getNamespace();

    String getInstanceId();
}
