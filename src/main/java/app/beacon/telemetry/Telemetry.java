/*
 * Holds one snapshot of 31 readings from a beacon (times, counts, sensor levels and device state)
 * and carries it through Android parcels. The Builder collects values and build hands them to the
 * private constructor. The protected parcel constructor instead reads them back from a Parcel, and
 * CREATOR routes createFromParcel to it. equals and hashCode both cover all 31 fields, so two
 * readings are equal only when every value matches.
 */
package app.beacon.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable telemetry reading of a beacon. writeToParcel and the parcel constructor go through the
 * fields in the same order.
 */
public class Telemetry implements Parcelable {

    /**
     * All fields are primitives, so none can be null; a value never set on the Builder reads as 0,
     * 0L or 0.0f. Of the 31, seven are long, four float and twenty int, and each field's type
     * fixes which Parcel read and write calls it must use.
     */
    private final long timestamp;
    private final int batteryLevel;
    private final float temperature;
    private final int sensitivity;
    private final float acceleration;
    private final int lightLevel;
    private final long utcTime;
    private final long lastDoubleTap;
    private final long lastThreshold;
    private final long lastClick;
    private final int clickId;
    private final int movementId;
    private final int humidity;
    private final float airPressure;
    private final int pirDetection;
    private final int motionDetection;
    private final int doubleTapCount;
    private final int thresholdCount;
    private final long lastMovement;
    private final int buttonState;
    private final int identifiedBluetoothDevices;
    private final int bleChannel;
    private final int unidentifiedBluetoothDevices;
    private final float magneticField;
    private final int soundLevel;
    private final int occupancy;
    private final int carbonDioxide;
    private final int airQuality;
    /**
     * An int, unlike the Proximity enum and BeaconConfig's UUID of the same name; this class gives
     * it no scale.
     */
    private final int proximity;
    private final int systemHealth;
    private final long uptime;

    /**
     * Copies the builder's values, so changing the builder after build leaves this instance as it
     * was.
     */
    private Telemetry(Builder builder) {
        this.timestamp = builder.timestamp;
        this.batteryLevel = builder.batteryLevel;
        this.temperature = builder.temperature;
        this.sensitivity = builder.sensitivity;
        this.acceleration = builder.acceleration;
        this.lightLevel = builder.lightLevel;
        this.utcTime = builder.utcTime;
        this.lastDoubleTap = builder.lastDoubleTap;
        this.lastThreshold = builder.lastThreshold;
        this.lastClick = builder.lastClick;
        this.clickId = builder.clickId;
        this.movementId = builder.movementId;
        this.humidity = builder.humidity;
        this.airPressure = builder.airPressure;
        this.pirDetection = builder.pirDetection;
        this.motionDetection = builder.motionDetection;
        this.doubleTapCount = builder.doubleTapCount;
        this.thresholdCount = builder.thresholdCount;
        this.lastMovement = builder.lastMovement;
        this.buttonState = builder.buttonState;
        this.identifiedBluetoothDevices = builder.identifiedBluetoothDevices;
        this.bleChannel = builder.bleChannel;
        this.unidentifiedBluetoothDevices = builder.unidentifiedBluetoothDevices;
        this.magneticField = builder.magneticField;
        this.soundLevel = builder.soundLevel;
        this.occupancy = builder.occupancy;
        this.carbonDioxide = builder.carbonDioxide;
        this.airQuality = builder.airQuality;
        this.proximity = builder.proximity;
        this.systemHealth = builder.systemHealth;
        this.uptime = builder.uptime;
    }

    /**
     * Reads one value per field with no tags or lengths, so position alone decides which field a
     * value lands in. Swapping two reads, or reading an int where a long was written, shifts every
     * later field. For example, reading utcTime with readInt would leave the rest of its long to
     * be taken as part of lastDoubleTap. A new field must be added here and in writeToParcel at
     * the same position.
     */
    protected Telemetry(Parcel in) {
        this.timestamp = in.readLong();
        this.batteryLevel = in.readInt();
        this.temperature = in.readFloat();
        this.sensitivity = in.readInt();
        this.acceleration = in.readFloat();
        this.lightLevel = in.readInt();
        this.utcTime = in.readLong();
        this.lastDoubleTap = in.readLong();
        this.lastThreshold = in.readLong();
        this.lastClick = in.readLong();
        this.clickId = in.readInt();
        this.movementId = in.readInt();
        this.humidity = in.readInt();
        this.airPressure = in.readFloat();
        this.pirDetection = in.readInt();
        this.motionDetection = in.readInt();
        this.doubleTapCount = in.readInt();
        this.thresholdCount = in.readInt();
        this.lastMovement = in.readLong();
        this.buttonState = in.readInt();
        this.identifiedBluetoothDevices = in.readInt();
        this.bleChannel = in.readInt();
        this.unidentifiedBluetoothDevices = in.readInt();
        this.magneticField = in.readFloat();
        this.soundLevel = in.readInt();
        this.occupancy = in.readInt();
        this.carbonDioxide = in.readInt();
        this.airQuality = in.readInt();
        this.proximity = in.readInt();
        this.systemHealth = in.readInt();
        this.uptime = in.readLong();
    }

    /**
     * Getters return the stored primitives with no conversion or unit change.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public float getAcceleration() {
        return acceleration;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public long getLastDoubleTap() {
        return lastDoubleTap;
    }

    public long getLastThreshold() {
        return lastThreshold;
    }

    public long getLastClick() {
        return lastClick;
    }

    public int getClickId() {
        return clickId;
    }

    public int getMovementId() {
        return movementId;
    }

    public int getHumidity() {
        return humidity;
    }

    public float getAirPressure() {
        return airPressure;
    }

    public int getPirDetection() {
        return pirDetection;
    }

    public int getMotionDetection() {
        return motionDetection;
    }

    public int getDoubleTapCount() {
        return doubleTapCount;
    }

    public int getThresholdCount() {
        return thresholdCount;
    }

    public long getLastMovement() {
        return lastMovement;
    }

    public int getButtonState() {
        return buttonState;
    }

    public int getIdentifiedBluetoothDevices() {
        return identifiedBluetoothDevices;
    }

    public int getBleChannel() {
        return bleChannel;
    }

    public int getUnidentifiedBluetoothDevices() {
        return unidentifiedBluetoothDevices;
    }

    public float getMagneticField() {
        return magneticField;
    }

    public int getSoundLevel() {
        return soundLevel;
    }

    public int getOccupancy() {
        return occupancy;
    }

    public int getCarbonDioxide() {
        return carbonDioxide;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public int getProximity() {
        return proximity;
    }

    public int getSystemHealth() {
        return systemHealth;
    }

    public long getUptime() {
        return uptime;
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only case the Parcelable
     * content bits mark.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Parcel write appends at the current position, so this sequence is the layout
        // itself: 7 longs, 4 floats and 20 ints interleaved as listed.
        dest.writeLong(this.timestamp);
        dest.writeInt(this.batteryLevel);
        dest.writeFloat(this.temperature);
        dest.writeInt(this.sensitivity);
        dest.writeFloat(this.acceleration);
        dest.writeInt(this.lightLevel);
        dest.writeLong(this.utcTime);
        dest.writeLong(this.lastDoubleTap);
        dest.writeLong(this.lastThreshold);
        dest.writeLong(this.lastClick);
        dest.writeInt(this.clickId);
        dest.writeInt(this.movementId);
        dest.writeInt(this.humidity);
        dest.writeFloat(this.airPressure);
        dest.writeInt(this.pirDetection);
        dest.writeInt(this.motionDetection);
        dest.writeInt(this.doubleTapCount);
        dest.writeInt(this.thresholdCount);
        dest.writeLong(this.lastMovement);
        dest.writeInt(this.buttonState);
        dest.writeInt(this.identifiedBluetoothDevices);
        dest.writeInt(this.bleChannel);
        dest.writeInt(this.unidentifiedBluetoothDevices);
        dest.writeFloat(this.magneticField);
        dest.writeInt(this.soundLevel);
        dest.writeInt(this.occupancy);
        dest.writeInt(this.carbonDioxide);
        dest.writeInt(this.airQuality);
        dest.writeInt(this.proximity);
        dest.writeInt(this.systemHealth);
        // uptime is the last value written and read. A field added after it needs its matching
        // read placed after readLong for uptime in the parcel constructor.
        dest.writeLong(this.uptime);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild a Telemetry from a
     * parcel; without it, unparcelling a Telemetry fails.
     */
    public static final Parcelable.Creator<Telemetry> CREATOR = new Parcelable.Creator<Telemetry>() {
        @Override
        public Telemetry createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which performs every field read.
            return new Telemetry(source);
        }

        @Override
        public Telemetry[] newArray(int size) {
            // Allocates only; the elements stay null until filled.
            return new Telemetry[size];
        }
    };

    /**
     * Compares all 31 fields. Two readings built with the same values are equal, and so is a
     * reading written to a parcel and read back.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass made through the protected
        // constructor never equals a plain Telemetry, which keeps equals symmetric.
        if (o == null || Telemetry.class != o.getClass()) return false;

        Telemetry that = (Telemetry) o;

        // Floats go through Float.compare, not ==. Float.compare(NaN, NaN) is 0, so a reading
        // holding NaN still equals itself, and Float.compare(0.0f, -0.0f) is nonzero, so those two
        // temperatures differ. This matches hashCode, which uses Float.floatToIntBits for the same
        // four fields.
        return timestamp == that.timestamp
                && batteryLevel == that.batteryLevel
                && Float.compare(temperature, that.temperature) == 0
                && sensitivity == that.sensitivity
                && Float.compare(acceleration, that.acceleration) == 0
                && lightLevel == that.lightLevel
                && utcTime == that.utcTime
                && lastDoubleTap == that.lastDoubleTap
                && lastThreshold == that.lastThreshold
                && lastClick == that.lastClick
                && clickId == that.clickId
                && movementId == that.movementId
                && humidity == that.humidity
                && Float.compare(airPressure, that.airPressure) == 0
                && pirDetection == that.pirDetection
                && motionDetection == that.motionDetection
                && doubleTapCount == that.doubleTapCount
                && thresholdCount == that.thresholdCount
                && lastMovement == that.lastMovement
                && buttonState == that.buttonState
                && identifiedBluetoothDevices == that.identifiedBluetoothDevices
                && bleChannel == that.bleChannel
                && unidentifiedBluetoothDevices == that.unidentifiedBluetoothDevices
                && Float.compare(magneticField, that.magneticField) == 0
                && soundLevel == that.soundLevel
                && occupancy == that.occupancy
                && carbonDioxide == that.carbonDioxide
                && airQuality == that.airQuality
                && proximity == that.proximity
                && systemHealth == that.systemHealth
                && uptime == that.uptime;
    }

    @Override
    public int hashCode() {
        // Long fields are folded to int with Long.hashCode, which XORs their high and low 32 bits,
        // and floats enter as their floatToIntBits pattern. Worked example: timestamp 5 gives 5,
        // batteryLevel 80 then gives 31 * 5 + 80 = 235, and temperature 0.0f adds bits 0, giving
        // 31 * 235 = 7285. int overflow wraps silently, which only changes the value and never
        // throws.
        int result = Long.hashCode(timestamp);
        result = 31 * result + batteryLevel;
        result = 31 * result + Float.floatToIntBits(temperature);
        result = 31 * result + sensitivity;
        result = 31 * result + Float.floatToIntBits(acceleration);
        result = 31 * result + lightLevel;
        result = 31 * result + Long.hashCode(utcTime);
        result = 31 * result + Long.hashCode(lastDoubleTap);
        result = 31 * result + Long.hashCode(lastThreshold);
        result = 31 * result + Long.hashCode(lastClick);
        result = 31 * result + clickId;
        result = 31 * result + movementId;
        result = 31 * result + humidity;
        result = 31 * result + Float.floatToIntBits(airPressure);
        result = 31 * result + pirDetection;
        result = 31 * result + motionDetection;
        result = 31 * result + doubleTapCount;
        result = 31 * result + thresholdCount;
        result = 31 * result + Long.hashCode(lastMovement);
        result = 31 * result + buttonState;
        result = 31 * result + identifiedBluetoothDevices;
        result = 31 * result + bleChannel;
        result = 31 * result + unidentifiedBluetoothDevices;
        result = 31 * result + Float.floatToIntBits(magneticField);
        result = 31 * result + soundLevel;
        result = 31 * result + occupancy;
        result = 31 * result + carbonDioxide;
        result = 31 * result + airQuality;
        result = 31 * result + proximity;
        result = 31 * result + systemHealth;
        // uptime is mixed in last. Field order here follows equals, and any order would still
        // agree with equals as long as every compared field is included.
        result = 31 * result + Long.hashCode(uptime);
        return result;
    }

    /**
     * Fields are package-private with no initial values, so each unset one starts at 0, 0L or
     * 0.0f, and build needs no setter to be called.
     */
    public static class Builder {
        long timestamp;
        int batteryLevel;
        float temperature;
        int sensitivity;
        float acceleration;
        int lightLevel;
        long utcTime;
        long lastDoubleTap;
        long lastThreshold;
        long lastClick;
        int clickId;
        int movementId;
        int humidity;
        float airPressure;
        int pirDetection;
        int motionDetection;
        int doubleTapCount;
        int thresholdCount;
        long lastMovement;
        int buttonState;
        int identifiedBluetoothDevices;
        int bleChannel;
        int unidentifiedBluetoothDevices;
        float magneticField;
        int soundLevel;
        int occupancy;
        int carbonDioxide;
        int airQuality;
        int proximity;
        int systemHealth;
        long uptime;

        /**
         * Each setter overwrites its field and returns this for chaining, so calling one twice
         * keeps the last value.
         */
        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setBatteryLevel(int batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        /**
         * No range check is made. Any float, NaN included, is accepted, and equals still treats
         * such a reading as equal to itself.
         */
        public Builder setTemperature(float temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder setSensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
            return this;
        }

        public Builder setAcceleration(float acceleration) {
            this.acceleration = acceleration;
            return this;
        }

        public Builder setLightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Builder setUtcTime(long utcTime) {
            this.utcTime = utcTime;
            return this;
        }

        public Builder setLastDoubleTap(long lastDoubleTap) {
            this.lastDoubleTap = lastDoubleTap;
            return this;
        }

        public Builder setLastThreshold(long lastThreshold) {
            this.lastThreshold = lastThreshold;
            return this;
        }

        public Builder setLastClick(long lastClick) {
            this.lastClick = lastClick;
            return this;
        }

        public Builder setClickId(int clickId) {
            this.clickId = clickId;
            return this;
        }

        public Builder setMovementId(int movementId) {
            this.movementId = movementId;
            return this;
        }

        public Builder setHumidity(int humidity) {
            this.humidity = humidity;
            return this;
        }

        public Builder setAirPressure(float airPressure) {
            this.airPressure = airPressure;
            return this;
        }

        public Builder setPirDetection(int pirDetection) {
            this.pirDetection = pirDetection;
            return this;
        }

        public Builder setMotionDetection(int motionDetection) {
            this.motionDetection = motionDetection;
            return this;
        }

        public Builder setDoubleTapCount(int doubleTapCount) {
            this.doubleTapCount = doubleTapCount;
            return this;
        }

        public Builder setThresholdCount(int thresholdCount) {
            this.thresholdCount = thresholdCount;
            return this;
        }

        public Builder setLastMovement(long lastMovement) {
            this.lastMovement = lastMovement;
            return this;
        }

        public Builder setButtonState(int buttonState) {
            this.buttonState = buttonState;
            return this;
        }

        public Builder setIdentifiedBluetoothDevices(int identifiedBluetoothDevices) {
            this.identifiedBluetoothDevices = identifiedBluetoothDevices;
            return this;
        }

        public Builder setBleChannel(int bleChannel) {
            this.bleChannel = bleChannel;
            return this;
        }

        public Builder setUnidentifiedBluetoothDevices(int unidentifiedBluetoothDevices) {
            this.unidentifiedBluetoothDevices = unidentifiedBluetoothDevices;
            return this;
        }

        public Builder setMagneticField(float magneticField) {
            this.magneticField = magneticField;
            return this;
        }

        public Builder setSoundLevel(int soundLevel) {
            this.soundLevel = soundLevel;
            return this;
        }

        public Builder setOccupancy(int occupancy) {
            this.occupancy = occupancy;
            return this;
        }

        public Builder setCarbonDioxide(int carbonDioxide) {
            this.carbonDioxide = carbonDioxide;
            return this;
        }

        public Builder setAirQuality(int airQuality) {
            this.airQuality = airQuality;
            return this;
        }

        public Builder setProximity(int proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder setSystemHealth(int systemHealth) {
            this.systemHealth = systemHealth;
            return this;
        }

        public Builder setUptime(long uptime) {
            this.uptime = uptime;
            return this;
        }

        /**
         * Makes a new Telemetry on each call from the current values, so one builder can produce
         * several readings that differ only in what changed between calls.
         */
        public Telemetry build() {
            return new Telemetry(this);
        }
    }
}
