/*
 * Checks the licence gate in SettingsManager under Robolectric. Each refusal returns false and
 * shows a toast, which appears only once the main looper is idled, so counts are taken after idle.
 * With no key, checkAvailability and initGuard each add one toast and nothing is marked loaded.
 * With a key in the app's metadata that the gate rejects, the latest toast shows that key's text.
 */
package com.dorbefen.locationmanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutLicenceKeyTheCheckRefusesAndShowsTheError() {
        assertFalse(SettingsManager.checkAvailability(context));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());

        SettingsManager.initGuard(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(SettingsManager.getLoaded());
    }

    @Test
    public void aWrongKeyIsRefused() {
        Bundle metaData = new Bundle();
        metaData.putString("", "0123456789abcdef");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;

        assertFalse(SettingsManager.checkAvailability(context));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0123456789abcdef", ShadowToast.getTextOfLatestToast());
    }
}
