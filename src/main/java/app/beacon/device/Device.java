/*
 * Holds the changeable profile of one scanned beacon device: address, name, identifiers, firmware,
 * model, battery, transmit power, signal strength, namespace, instance id, shuffled flag and
 * telemetry. A DeviceBuilder fills it field by field, from another profile, or from a raw beacon
 * reading, and build hands the builder's values to the private constructor. Later readings are
 * folded in with merge and setRssi, which change fields that equals, hashCode and compareTo depend
 * on. writeToParcel and the Parcel constructor share one fixed field order, and DeviceCreator uses
 * that constructor to unpack Parcels.
 */
package app.beacon.device;

import android.os.Parcel;
import android.os.Parcelable;

import app.beacon.telemetry.Telemetry;
import app.common.model.BeaconIdentity;
import app.common.model.BeaconKey;
import app.common.model.DeviceModel;
import app.common.profile.BeaconDevice;
import app.common.profile.DeviceProfile;
import app.common.profile.NamespacedBeacon;
import app.common.util.ArgumentChecks;

public class Device implements DeviceProfile {

    private String macAddress;
    private String name;

    private String uniqueId;
    private String firmwareRevision;
    private DeviceModel model;
    /**
     * A value of 0 means unset to merge, so merge never copies a 0 battery level from another
     * device.
     */
    private int batteryLevel;
    private int txPower;

    /**
     * Set only by the builders and setRssi; merge never changes it.
     */
    private int rssi;

    private String namespace;
    private String instanceId;
    private boolean shuffled;
    private Telemetry telemetry;

    /**
     * Copies the builder's values without any checks, so any field may be null, zero or false.
     */
    private Device(DeviceBuilder builder) {
        this.macAddress = builder.macAddress;
        this.name = builder.name;
        this.uniqueId = builder.uniqueId;
        this.firmwareRevision = builder.firmwareRevision;
        this.model = builder.model;
        this.batteryLevel = builder.batteryLevel;
        this.txPower = builder.txPower;
        this.namespace = builder.namespace;
        this.instanceId = builder.instanceId;
        this.shuffled = builder.shuffled;
        this.rssi = builder.rssi;
        this.telemetry = builder.telemetry;
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, model code, battery, tx
     * power, rssi, namespace, instance id, shuffled byte, then telemetry. Reordering either side
     * shifts every later value. The model is rebuilt from the written code, which is -1 when the
     * model was null.
     */
    protected Device(Parcel in){
        this.macAddress = in.readString();
        this.name = in.readString();
        this.uniqueId = in.readString();
        this.firmwareRevision = in.readString();
        this.model = DeviceModel.fromCode(in.readInt());
        this.batteryLevel = in.readInt();
        this.txPower = in.readInt();
        this.rssi = in.readInt();
        this.namespace = in.readString();
        this.instanceId = in.readString();
        this.shuffled = in.readByte() != 0;
        this.telemetry = in.readParcelable(Telemetry.class.getClassLoader());
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public int compareTo(DeviceProfile another) {
        // Orders devices by hashCode, which mixes every field including rssi. So the order shifts
        // whenever a reading changes, and two different devices whose hashes collide compare as 0.
        ArgumentChecks.checkNotNull(another, "Comparing to null device!");
        return Integer.valueOf(hashCode()).compareTo(another.hashCode());
    }

    /**
     * Copies the set values of another device into this one. Without telemetry
     * on the other device, its shuffled flag is taken instead.
     *
     * @param otherDevice the device to take values from, may be null
     * @return this device
     */
    public Device merge(Device otherDevice) {
        // Merging null is a no-op and returns this device unchanged.
        if (otherDevice == null) {
            return this;
        }

        // Every field below follows one rule: a null or zero value on the other device counts as
        // unset and keeps this device's value. macAddress and rssi are never copied.
        if (otherDevice.name != null) {
            this.name = otherDevice.name;
        }

        if (otherDevice.uniqueId != null) {
            this.uniqueId = otherDevice.uniqueId;
        }

        if (otherDevice.firmwareRevision != null) {
            this.firmwareRevision = otherDevice.firmwareRevision;
        }

        if (otherDevice.model != null) {
            this.model = otherDevice.model;
        }

        // A reported level of 0 cannot overwrite a previous one, so 80 stays 80, while any other
        // value, negative included, replaces it.
        if (otherDevice.batteryLevel != 0) {
            this.batteryLevel = otherDevice.batteryLevel;
        }

        // Likewise a 0 tx power is skipped, while a value such as -12 replaces the current one.
        if (otherDevice.txPower != 0) {
            this.txPower = otherDevice.txPower;
        }

        if (otherDevice.namespace != null) {
            this.namespace = otherDevice.namespace;
        }

        if (otherDevice.instanceId != null) {
            this.instanceId = otherDevice.instanceId;
        }

        // The two branches exclude each other. If the other device carries telemetry, this device
        // keeps its own shuffled flag. If it has none, this device keeps its telemetry but takes
        // the other's shuffled flag, even when that flag is false.
        if (otherDevice.telemetry != null) {
            this.telemetry = otherDevice.telemetry;
        } else {
            this.shuffled = otherDevice.shuffled;
        }

        return this;
    }

    /**
     * Changes the result of equals and hashCode, so a device must not be updated while it is held
     * in a hash-based set or used as a map key.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean isShuffled() {
        return shuffled;
    }

    @Override
    public Telemetry getTelemetry() {
        return telemetry;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    @Override
    public DeviceModel getModel() {
        return model;
    }

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public int getTxPower() {
        return txPower;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getInstanceId() {
        return instanceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so no subclass instance equals a Device. rssi is
        // included, so two readings of the same beacon at different signal strengths are not
        // equal.
        if (o == null || Device.class != o.getClass()) return false;

        Device device = (Device) o;

        if (batteryLevel != device.batteryLevel) return false;
        if (txPower != device.txPower) return false;
        if (rssi != device.rssi) return false;
        if (shuffled != device.shuffled) return false;
        if (macAddress != null ? !macAddress.equals(device.macAddress) : device.macAddress != null)
            return false;
        if (name != null ? !name.equals(device.name) : device.name != null) return false;
        if (uniqueId != null ? !uniqueId.equals(device.uniqueId) : device.uniqueId != null)
            return false;
        if (firmwareRevision != null ? !firmwareRevision.equals(device.firmwareRevision) : device.firmwareRevision != null)
            return false;
        if (model != device.model) return false;
        if (namespace != null ? !namespace.equals(device.namespace) : device.namespace != null)
            return false;
        if (instanceId != null ? !instanceId.equals(device.instanceId) : device.instanceId != null)
            return false;
        return telemetry != null ? telemetry.equals(device.telemetry) : device.telemetry == null;

    }

    @Override
    public int hashCode() {
        // Covers every field that equals checks, with the 31 multiplier, so a merge or setRssi
        // usually changes the result.
        int result = macAddress != null ? macAddress.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + (firmwareRevision != null ? firmwareRevision.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + batteryLevel;
        result = 31 * result + txPower;
        result = 31 * result + rssi;
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        result = 31 * result + (instanceId != null ? instanceId.hashCode() : 0);
        result = 31 * result + (shuffled ? 1 : 0);
        result = 31 * result + (telemetry != null ? telemetry.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SecureProfile{" +
                "macAddress='" + macAddress + '\'' +
                ", name='" + name + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", firmwareRevision='" + firmwareRevision + '\'' +
                ", model='" + model + '\'' +
                ", batteryLevel=" + batteryLevel +
                ", txPower=" + txPower +
                ", rssi=" + rssi +
                ", namespace='" + namespace + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", shuffled=" + shuffled +
                ", telemetry=" + telemetry +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor. A null model is written as -1,
        // shuffled as the byte 1 or 0, and telemetry as a nested Parcelable with the same flags.
        dest.writeString(this.macAddress);
        dest.writeString(this.name);
        dest.writeString(this.uniqueId);
        dest.writeString(this.firmwareRevision);
        dest.writeInt(this.model == null ? -1 : this.model.getCode());
        dest.writeInt(this.batteryLevel);
        dest.writeInt(this.txPower);
        dest.writeInt(this.rssi);
        dest.writeString(this.namespace);
        dest.writeString(this.instanceId);
        dest.writeByte(this.shuffled ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.telemetry, flags);
    }

    public static final Parcelable.Creator<Device> CREATOR = new DeviceCreator();

    /**
     * Fields are package-private so the Device constructor can read them directly. Unset fields
     * stay null, 0 or false, which merge treats as missing.
     */
    public static class DeviceBuilder {
        String macAddress;
        String name;
        String uniqueId;
        String firmwareRevision;
        DeviceModel model;
        int batteryLevel;
        int txPower;
        int rssi;
        String namespace;
        String instanceId;
        boolean shuffled;
        Telemetry telemetry;

        public DeviceBuilder() { }

        /**
         * Copies every value from any DeviceProfile, including rssi and shuffled; profile must be
         * non-null. Telemetry is rebuilt so the new device does not share the profile's Telemetry
         * object.
         */
        public DeviceBuilder(DeviceProfile profile) {
            this.macAddress = profile.getMacAddress();
            this.name = profile.getName();
            this.uniqueId = profile.getUniqueId();
            this.firmwareRevision = profile.getFirmwareRevision();
            this.model = profile.getModel();
            this.batteryLevel = profile.getBatteryLevel();
            this.txPower = profile.getTxPower();
            this.namespace = profile.getNamespace();
            this.instanceId = profile.getInstanceId();
            this.rssi = profile.getRssi();
            this.shuffled = profile.isShuffled();

            Telemetry telemetry = profile.getTelemetry();
            if (telemetry != null) {
                // copy the telemetry into a new instance
                Telemetry.Builder builder = new Telemetry.Builder();
                // Each setter takes the matching getter, so a field added to Telemetry is dropped
                // from the copy unless a line is added here for it.
                builder.setTimestamp(telemetry.getTimestamp());
                builder.setBatteryLevel(telemetry.getBatteryLevel());
                builder.setTemperature(telemetry.getTemperature());
                builder.setSensitivity(telemetry.getSensitivity());
                builder.setAcceleration(telemetry.getAcceleration());
                builder.setLightLevel(telemetry.getLightLevel());
                builder.setUtcTime(telemetry.getUtcTime());
                builder.setLastDoubleTap(telemetry.getLastDoubleTap());
                builder.setLastThreshold(telemetry.getLastThreshold());
                builder.setLastClick(telemetry.getLastClick());
                builder.setClickId(telemetry.getClickId());
                builder.setMovementId(telemetry.getMovementId());
                builder.setHumidity(telemetry.getHumidity());
                builder.setAirPressure(telemetry.getAirPressure());
                builder.setPirDetection(telemetry.getPirDetection());
                builder.setMotionDetection(telemetry.getMotionDetection());
                builder.setDoubleTapCount(telemetry.getDoubleTapCount());
                builder.setThresholdCount(telemetry.getThresholdCount());
                builder.setLastMovement(telemetry.getLastMovement());
                builder.setButtonState(telemetry.getButtonState());
                builder.setIdentifiedBluetoothDevices(telemetry.getIdentifiedBluetoothDevices());
                builder.setBleChannel(telemetry.getBleChannel());
                builder.setUnidentifiedBluetoothDevices(telemetry.getUnidentifiedBluetoothDevices());
                builder.setMagneticField(telemetry.getMagneticField());
                builder.setSoundLevel(telemetry.getSoundLevel());
                builder.setOccupancy(telemetry.getOccupancy());
                builder.setCarbonDioxide(telemetry.getCarbonDioxide());
                builder.setAirQuality(telemetry.getAirQuality());
                builder.setProximity(telemetry.getProximity());
                builder.setSystemHealth(telemetry.getSystemHealth());
                builder.setUptime(telemetry.getUptime());
                this.telemetry = builder.build();
            }
        }

        /**
         * For a raw beacon reading, the model is set to UNKNOWN and telemetry stays null.
         * Namespace and instance id are filled only when the beacon is a NamespacedBeacon and stay
         * null otherwise.
         */
        public DeviceBuilder(BeaconDevice beacon) {
            this.macAddress = beacon.getAddress();
            this.name = beacon.getName();
            this.uniqueId = beacon.getUniqueId();
            this.firmwareRevision = beacon.getFirmwareRevision();
            this.model = DeviceModel.UNKNOWN;
            this.batteryLevel = beacon.getBatteryLevel();
            this.txPower = beacon.getTxPower();
            this.rssi = beacon.getRssi();
            this.shuffled = beacon.isShuffled();
            if (beacon instanceof NamespacedBeacon) {
                NamespacedBeacon idBeacon = (NamespacedBeacon) beacon;
                this.namespace = idBeacon.getNamespace();
                this.instanceId = idBeacon.getInstanceId();
            }
        }

        public DeviceBuilder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public DeviceBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public DeviceBuilder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public DeviceBuilder setFirmwareRevision(String firmwareRevision) {
            this.firmwareRevision = firmwareRevision;
            return this;
        }

        public DeviceBuilder setModel(DeviceModel model) {
            this.model = model;
            return this;
        }

        /**
         * Sets the battery level.
         *
         * @param batteryLevel the battery level.
         * @return this factory object
         */
        public DeviceBuilder setBatteryLevel(int batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        /**
         * Sets a tx power.
         *
         * @param txPower a tx power.
         * @return this factory object
         */
        public DeviceBuilder setTxPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public DeviceBuilder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public DeviceBuilder setInstanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public DeviceBuilder setShuffled(boolean shuffled) {
            this.shuffled = shuffled;
            return this;
        }

        public DeviceBuilder setTelemetry(Telemetry telemetry) {
            this.telemetry = telemetry;
            return this;
        }

        /**
         * Overwrites namespace, instanceId and uniqueId together, replacing anything set before.
         * identity and its key must both be non-null.
         */
        public DeviceBuilder setBeaconIdentity(BeaconIdentity identity) {
            BeaconKey key = identity.getKey();
            this.namespace = key.getNamespace();
            this.instanceId = key.getInstanceId();
            this.uniqueId = identity.getUniqueId();
            return this;
        }

        /**
         * Nothing is validated, so a Device may be built with every field unset. The builder can
         * be reused, because build reads its values without clearing them.
         */
        public Device build() {
            return new Device(this);
        }
    }
}
