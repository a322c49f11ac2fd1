package app.common.profile;

/**
 * A beacon seen by a scanner, which the caller implements.
 */
public interface BeaconDevice {

    /**
     * Nothing here fixes units, ranges or null handling for any getter.
     */
    String getAddress();

    String getName();

    String getUniqueId();

    String getFirmwareRevision();

    int getBatteryLevel();

    int getTxPower();

    int getRssi();

    boolean isShuffled();
}
