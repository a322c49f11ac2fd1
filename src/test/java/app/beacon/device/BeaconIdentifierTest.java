/*
 * Runs under Robolectric so that a real Parcel can be used. It checks that BeaconIdentifier
 * survives a parcel round trip, and how it prints and orders. It also checks that the builder
 * refuses a missing identifier or a missing namespace. DeviceTest reuses the generic roundTrip.
 */
package app.beacon.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconIdentifierTest {

    static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The write leaves the position at the end, so it must be reset to 0 before
        // createFromParcel reads from the start.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    private static BeaconIdentifier roundTrip(BeaconIdentifier filter) {
        return roundTrip(filter, BeaconIdentifier.CREATOR);
    }

    @Test
    public void filterSurvivesParcel() {
        BeaconIdentifier secure = new BeaconIdentifier.BeaconIdentifierBuilder()
                .setIdentifier("Lobby").setSecureNamespace("5ec").setInstanceId(null).build();

        assertEquals(BeaconIdentifier.EVERYWHERE, roundTrip(BeaconIdentifier.EVERYWHERE));
        // a null instance id must come back null, not as the builder's default
        assertEquals(secure, roundTrip(secure));
        // toString shows the namespace and the instance id in brackets; the identifier "Lobby"
        // does not appear.
        assertEquals("[5ec, null]", secure.toString());
        // EVERYWHERE sorts before a filter with a secure namespace.
        assertTrue(BeaconIdentifier.EVERYWHERE.compareTo(secure) < 0);
    }

    @Test
    public void builderNeedsIdentifierAndANamespace() {
        BeaconIdentifier.BeaconIdentifierBuilder builder =
                new BeaconIdentifier.BeaconIdentifierBuilder().setNamespace("ns");
        // The identifier check comes first and throws NullPointerException with this message, even
        // when a namespace is set.
        assertEquals("Identifier cannot be null",
                assertThrows(NullPointerException.class, builder::build).getMessage());

        builder.setIdentifier("id").setNamespace(null);
        // With an identifier but no namespace of either kind, build throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, builder::build);
    }
}
