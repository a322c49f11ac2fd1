/*
 * Packet kinds listed by BeaconConfig.getPackets: iBeacon and three Eddystone frames.
 */
package app.beacon.model.device;

public enum PacketType {
    IBEACON,
    EDDYSTONE_UID,
    EDDYSTONE_URL,
    EDDYSTONE_TLM
}
