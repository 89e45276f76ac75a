/*
 * Checks MainActivity's three buttons under Robolectric, with the overlay permission granted in
 * one test and denied in the other through ShadowSettings. launch first confirms that the
 * package's launch intent resolves to MainActivity, then builds the activity from that intent.
 */
package com.zenrilia.screenguardadvance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Intent start = Apps.context().getPackageManager()
                .getLaunchIntentForPackage(Apps.context().getPackageName());
        // The manifest must declare MainActivity as the launcher entry, or this fails before any
        // button is tried.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    @Test
    public void buttonsStartTheOverlayAndOpenTheScreens() {
        // With the permission granted, the overlay button starts FloatingWindow as a service, and
        // the other two buttons open AddItem and Main2Activity in that order.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = launch();
        ShadowApplication app = shadowOf(main.getApplication());

        main.findViewById(R.id.start_overlay_bt).performClick();
        assertEquals(FloatingWindow.class.getName(), app.getNextStartedService().getComponent().getClassName());
        main.findViewById(R.id.add_item_bt).performClick();
        assertEquals(AddItem.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main2_bt).performClick();
        assertEquals(Main2Activity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionOpensItsSettingsInstead() {
        // Without the permission, the button opens the system screen that manages the overlay
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launch();

        main.findViewById(R.id.start_overlay_bt).performClick();
        Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        // The data URI names this app's package, so that settings screen opens for this app.
        assertEquals("package:" + main.getPackageName(), opened.getDataString());
        // No service is started until the permission is granted.
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }
}
