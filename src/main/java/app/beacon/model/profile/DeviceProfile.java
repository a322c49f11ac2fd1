/*
 * Profiles listed by BeaconConfig.getProfiles: iBeacon or Eddystone.
 */
package app.beacon.model.profile;

public enum DeviceProfile {
    IBEACON,
    EDDYSTONE
}
