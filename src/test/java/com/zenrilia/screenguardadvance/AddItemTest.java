/*
 * Drives the AddItem screen under Robolectric and checks how its app picker, its tile grid and its
 * show switch read and write the stored "myApp" string, where each chosen package name is followed
 * by "=jsb=". Three apps are installed before every test. openPicker clicks the add button and
 * idles the main looper so the dialog exists, row finds a visible checkbox by its label, and
 * stored reads the string back for comparison. The last test also checks that Main2Activity and
 * AddItem each load the banner they place in banner_container and destroy it with the activity.
 */
package com.zenrilia.screenguardadvance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannedString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddItemTest {

    @Before
    public void installApps() {
        // The three apps cover the picker's cases: a user app with a launcher activity, a user app
        // without one, and an app flagged as system that must not be listed.
        Apps.install("a.one", "One", false, true);
        Apps.install("b.two", "Two", false, false);
        Apps.install("s.sys", "System", true, false);
    }

    private static AddItem open() {
        // setup() takes the activity through create, start, resume and visible, so the layout and
        // the grid built when the screen opens are ready.
        return Robolectric.buildActivity(AddItem.class).setup().get();
    }

    private static AlertDialog openPicker(AddItem screen) {
        screen.findViewById(R.id.add_bt).performClick();
        // Running pending main-thread work lets the dialog shown in response to the click be on
        // screen before ShadowAlertDialog is asked for the latest one.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the dismissal and the grid rebuild that callers
        // assert on finish first.
        ShadowLooper.idleMainLooper();
    }

    /** The picker's shown rows, by label. */
    private static CheckBox row(AlertDialog picker, String label) {
        ListView list = picker.findViewById(R.id.list_view);
        CheckBox found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox box = row.findViewById(R.id.chack_box_);
            // Hidden rows are skipped, so an app whose row is hidden counts as not listed;
            // contentEquals compares characters, so a styled SpannedString label still matches a
            // plain string.
            if (row.getVisibility() == View.VISIBLE && label.contentEquals(box.getText())) {
                // A second visible row with the same label fails the test, so no app may be listed
                // twice.
                assertNull("listed once", found);
                found = box;
                // A matched row must also show an icon; Apps.install gives every app a solid green
                // drawable.
                assertNotNull(((ImageView) row.findViewById(R.id.image_icon2)).getDrawable());
            }
        }
        return found;
    }

    private static String stored() {
        // Returns null when the key was never written, so tests can tell "never stored" apart from
        // an empty string.
        return Apps.prefs().getString("myApp", null);
    }

    @Test
    public void pickerStoresCheckedAppsAndOkRebuildsTheGrid() {
        AddItem screen = open();
        AlertDialog picker = openPicker(screen);
        assertNull("system apps are not listed", row(picker, "System"));

        row(picker, "One").performClick();
        row(picker, "Two").performClick();
        // Each click writes at once, appending the package in click order: One then Two gives
        // "a.one=jsb=b.two=jsb=", and unchecking One removes only its own entry.
        assertEquals("a.one=jsb=b.two=jsb=", stored());
        row(picker, "One").performClick();
        assertEquals("b.two=jsb=", stored());

        ok(picker);
        assertFalse(picker.isShowing());
        // After OK the grid holds one tile, for the one app still stored.
        assertEquals(1, ((GridView) screen.findViewById(R.id.added_item)).getAdapter().getCount());
    }

    @Test
    public void pickerShowsTheStoredState() {
        // The string is stored before the screen opens, so the checked states can only come from
        // the preference.
        Apps.prefs().edit().putString("myApp", "b.two=jsb=").commit();
        AlertDialog picker = openPicker(open());
        assertFalse(row(picker, "One").isChecked());
        assertTrue(row(picker, "Two").isChecked());

        // A recycled row shows the state of the app it is bound to and stores nothing.
        ListView list = picker.findViewById(R.id.list_view);
        int one = 0;
        while (!"a.one".equals(list.getAdapter().getItem(one))) one++;
        // Two's row is handed back as convertView for One's position, the way a ListView reuses a
        // row that scrolled away.
        View recycled = list.getAdapter().getView(one, (View) row(picker, "Two").getParent(), list);
        CheckBox box = recycled.findViewById(R.id.chack_box_);
        assertEquals("One", box.getText().toString());
        assertFalse(box.isChecked());
        // Rebinding the row must not fire a write, so the stored string is unchanged.
        assertEquals("b.two=jsb=", stored());
    }

    @Test
    public void anAppRemovedAfterTheScreenOpenedHidesItsRow() {
        AddItem screen = open();
        // The package is removed after the screen opened; its row is then expected to be hidden,
        // which row reports as null, while One stays listed.
        shadowOf(screen.getPackageManager()).removePackage("b.two");
        AlertDialog picker = openPicker(screen);
        assertNotNull(row(picker, "One"));
        assertNull(row(picker, "Two"));
    }

    @Test
    public void aNameInsideAStoredNameIsNotTakenForItAndStyledLabelsShow() {
        // "a.one" is a prefix of "a.one.plus", so a substring search of the stored string would
        // mark One as checked; the asserts demand whole-entry matches.
        Apps.install("a.one.plus", new SpannedString("One Plus"), false, false);
        Apps.prefs().edit().putString("myApp", "a.one.plus=jsb=").commit();
        AlertDialog picker = openPicker(open());
        assertTrue(row(picker, "One Plus").isChecked());
        CheckBox one = row(picker, "One");
        assertFalse(one.isChecked());
        one.performClick();
        // Checking One appends its entry after the existing one.
        assertEquals("a.one.plus=jsb=a.one=jsb=", stored());
    }

    @Test
    public void tappingATileRemovesThatApp() {
        Apps.prefs().edit().putString("myApp", "a.one=jsb=b.two=jsb=").commit();
        GridView grid = open().findViewById(R.id.added_item);
        assertEquals(2, grid.getAdapter().getCount());
        // Tile 0 is a.one, the first stored entry, and shows its clear mark.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.clear_image).getVisibility());

        tile.performClick();
        assertEquals("b.two=jsb=", stored());
        // Tapping removes the entry from the string and hides the tile in place.
        assertEquals(View.GONE, tile.getVisibility());
    }

    @Test
    public void nothingStoredOrAllRemovedSetsNoNewAdapter() {
        AddItem screen = open();
        GridView grid = screen.findViewById(R.id.added_item);
        // With nothing stored the grid is given no adapter at all.
        assertNull(grid.getAdapter());

        Apps.prefs().edit().putString("myApp", "a.one=jsb=").commit();
        ok(openPicker(screen));
        android.widget.ListAdapter shown = grid.getAdapter();
        shown.getView(0, null, grid).performClick();
        // Removing the last tile leaves an empty string, not a missing key.
        assertEquals("", stored());

        ok(openPicker(screen));
        // OK with nothing stored keeps the earlier adapter, so the very same object is still
        // attached.
        assertSame(shown, grid.getAdapter());
    }

    @Test
    public void showSwitchIsStored() {
        Switch show = open().findViewById(R.id.switch1);
        // The switch starts on when "show" was never stored; one click stores false, and a newly
        // opened screen reads it back as off.
        assertTrue(show.isChecked());
        show.performClick();
        assertFalse(Apps.prefs().getBoolean("show", true));
        assertFalse(((Switch) open().findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void screensLoadTheirBannerAndDestroyIt() {
        assertBanner(Robolectric.buildActivity(Main2Activity.class).setup());
        assertBanner(Robolectric.buildActivity(AddItem.class).setup());
    }

    /**
     * The banner is the first child of banner_container; a set background means it was loaded, and
     * destroying the activity must clear it.
     */
    private static void assertBanner(ActivityController<?> screen) {
        LinearLayout container = screen.get().findViewById(R.id.banner_container);
        AdView banner = (AdView) container.getChildAt(0);
        assertNotNull("loaded", banner.getBackground());
        screen.destroy();
        assertNull("destroyed", banner.getBackground());
    }
}
