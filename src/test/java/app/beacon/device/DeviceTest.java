/*
 * Checks Device's parcel round trip, copying through its builder, ordering, and building from a
 * NamespacedBeacon. It also checks merge, which copies set values from another device into this
 * one and returns it. Robolectric supplies real Parcels, and BeaconIdentifierTest's generic
 * roundTrip does the writing and reading.
 */
package app.beacon.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;


import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.beacon.telemetry.Telemetry;
import app.common.model.BeaconIdentity;
import app.common.model.BeaconKey;
import app.common.model.DeviceModel;
import app.common.profile.NamespacedBeacon;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Every telemetry field holds a different value, so a field that is swapped or lost in a
     * parcel or a copy breaks equality.
     */
    private static final Telemetry TELEMETRY = new Telemetry.Builder().setTimestamp(1).setBatteryLevel(2)
            .setTemperature(3.5f).setSensitivity(4).setAcceleration(5.5f).setLightLevel(6).setUtcTime(7)
            .setLastDoubleTap(8).setLastThreshold(9).setLastClick(10).setClickId(11).setMovementId(12)
            .setHumidity(13).setAirPressure(14.5f).setPirDetection(15).setMotionDetection(16)
            .setDoubleTapCount(17).setThresholdCount(18).setLastMovement(19).setButtonState(20)
            .setIdentifiedBluetoothDevices(21).setBleChannel(22).setUnidentifiedBluetoothDevices(23)
            .setMagneticField(24.5f).setSoundLevel(25).setOccupancy(26).setCarbonDioxide(27)
            .setAirQuality(28).setProximity(29).setSystemHealth(30).setUptime(31).build();

    private static Device roundTrip(Device device) {
        return BeaconIdentifierTest.roundTrip(device, Device.CREATOR);
    }

    @Test
    public void snapshotSurvivesParcelAndCopy() {
        Device full = new Device.DeviceBuilder().setMacAddress("AA").setName("n").setFirmwareRevision("f")
                .setModel(DeviceModel.UNKNOWN).setBatteryLevel(80).setTxPower(-4).setShuffled(true)
                .setBeaconIdentity(new BeaconIdentity(new BeaconKey("ns", "i"), "u"))
                .setTelemetry(TELEMETRY).build();
        // rssi is set after build rather than through the builder, so the round trips also cover a
        // value set that way.
        full.setRssi(-60);
        Device bare = new Device.DeviceBuilder().setMacAddress("BB").build();

        assertEquals(full, roundTrip(full));
        // A device with only a MAC address checks that unset fields stay unset through the parcel.
        assertEquals(bare, roundTrip(bare));

        Device copy = new Device.DeviceBuilder(full).build();
        assertEquals(full, copy);
        // The copy builder gives the copy its own Telemetry object, equal to the original's.
        assertNotSame(full.getTelemetry(), copy.getTelemetry());
        assertEquals(0, copy.compareTo(full));
        // compareTo throws on null rather than ordering it.
        assertThrows(NullPointerException.class, () -> full.compareTo(null));

        // A dynamic proxy implements NamespacedBeacon: int getters answer 7, boolean getters
        // answer true, and every other method returns its own name, so each string field shows
        // which getter filled it.
        NamespacedBeacon scanned = (NamespacedBeacon) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NamespacedBeacon.class}, (proxy, method, args) ->
                        method.getReturnType() == int.class ? 7
                                : method.getReturnType() == boolean.class ? (Object) true : method.getName());
        Device seen = new Device.DeviceBuilder(scanned).build();
        // The model comes out UNKNOWN, the MAC address comes from getAddress and the namespace
        // from getNamespace.
        assertEquals(DeviceModel.UNKNOWN, seen.getModel());
        assertEquals("getAddress", seen.getMacAddress());
        assertEquals("getNamespace", seen.getNamespace());
    }

    @Test
    public void mergeCopiesOnlySetValues() {
        Device device = new Device.DeviceBuilder().setMacAddress("AA").setName("n").setUniqueId("u")
                .setFirmwareRevision("f").setBatteryLevel(80).setTxPower(-4).setNamespace("ns")
                .setInstanceId("i").setShuffled(true).build();
        device.setRssi(-60);

        // null and zero values stay out; with telemetry present, shuffled is not taken
        Device sparse = new Device.DeviceBuilder().setMacAddress("BB").setTelemetry(TELEMETRY).build();
        sparse.setRssi(-90);
        // So after merging sparse, the device equals itself plus TELEMETRY; BB and -90 are not
        // taken.
        Device expected = new Device.DeviceBuilder(device).setTelemetry(TELEMETRY).build();
        // merge returns the device it was called on, not a new one.
        assertSame(device, device.merge(sparse));
        assertEquals(expected, device);

        // set values are copied, shuffled is taken without telemetry, macAddress and rssi never
        Device rich = new Device.DeviceBuilder().setMacAddress("CC").setName("m").setUniqueId("v")
                .setFirmwareRevision("g").setModel(DeviceModel.UNKNOWN).setBatteryLevel(5).setTxPower(3)
                .setNamespace("ns2").setInstanceId("j").build();
        rich.setRssi(-30);
        // The expected device is rich's values, with device's MAC address and rssi kept, and with
        // the TELEMETRY from the first merge kept because rich has none.
        expected = new Device.DeviceBuilder(rich).setMacAddress("AA").setTelemetry(TELEMETRY).build();
        expected.setRssi(-60);
        device.merge(rich);
        assertEquals(expected, device);
    }
}
