/*
 * Starts the FloatingWindow service under Robolectric and inspects the views it attaches to the
 * window manager: a full-width panel with a grid of the stored apps, a 100 by 100 collapsed
 * button, and controls for height, dimming, dragging and closing. Before each test two apps are
 * installed and both are stored in "myApp". start creates the service and returns the one attached
 * view; shown idles the looper and re-reads the attached list, so after any click a test can see
 * whether the panel or the button is up. drag feeds a down, move and up sequence straight to a
 * view.
 */
package com.zenrilia.screenguardadvance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    /**
     * Kept so tests can reach the service's application and destroy it; each call to start
     * replaces it.
     */
    private ServiceController<FloatingWindow> service;

    @Before
    public void storeApps() {
        Apps.install("a.one", "One", false, true);
        Apps.install("b.two", "Two", false, false);
        // Grid positions follow the stored order, so position 0 is a.one and position 1 is b.two.
        Apps.prefs().edit().putString("myApp", "a.one=jsb=b.two=jsb=").commit();
    }

    private View start() {
        service = Robolectric.buildService(FloatingWindow.class).create();
        return shown();
    }

    private static WindowManager windowManager() {
        return (WindowManager) Apps.context().getSystemService(Context.WINDOW_SERVICE);
    }

    private static List<View> attached() {
        // Pending main-thread work, such as adding or removing a window, runs before the list is
        // read.
        ShadowLooper.idleMainLooper();
        return ((ShadowWindowManagerImpl) shadowOf(windowManager())).getViews();
    }

    /** The one view attached to the window manager. */
    private static View shown() {
        List<View> views = attached();
        // Requiring exactly one view means the panel and the button are never attached together.
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static GridView grid(View panel) {
        return panel.findViewById(R.id.added_item2);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one timestamp, so they carry positions only and no elapsed time.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void panelShowsTheStoredAppsAndLaunchesThem() {
        View panel = start();
        assertEquals("Started", ShadowToast.getTextOfLatestToast());
        WindowManager.LayoutParams p = params(panel);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, p.width);
        // The panel opens 300 pixels tall across the full width, as an application overlay window.
        assertEquals(300, p.height);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, p.type);

        GridView grid = grid(panel);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent launched = shadowOf(service.get().getApplication()).getNextStartedActivity();
        assertEquals("a.one", launched.getComponent().getPackageName());
        // Tapping tile 0 launches a.one with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        grid.getAdapter().getView(1, null, grid).performClick();
        // b.two has no launcher activity, so tapping its tile starts nothing.
        assertNull(shadowOf(service.get().getApplication()).getNextStartedActivity());
    }

    @Test
    public void gridIsEmptyWhenShowIsOffOrNothingIsStored() {
        Apps.prefs().edit().putBoolean("show", false).commit();
        // With "show" off the grid gets no adapter even though apps are stored.
        assertNull(grid(start()).getAdapter());
        // Destroying the service removes the panel, so the second start's view is the only one
        // attached.
        service.destroy();

        Apps.prefs().edit().putBoolean("show", true).putString("myApp", "").commit();
        // An empty stored string also leaves the grid without an adapter.
        assertNull(grid(start()).getAdapter());
    }

    @Test
    public void controlsSetHeightAndDimAndDoneReloadsTheGrid() {
        View panel = start();
        View controls = panel.findViewById(R.id.co_ll);
        assertEquals(View.GONE, controls.getVisibility());
        // The down arrow reveals the controls and hides both itself and the grid.
        panel.findViewById(R.id.down_arrow_bt).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.down_arrow_bt).getVisibility());
        assertEquals(View.GONE, grid(panel).getVisibility());

        SeekBar height = panel.findViewById(R.id.up_down_sb);
        Point screen = new Point();
        windowManager().getDefaultDisplay().getSize(screen);
        // The height bar's maximum is the display height in pixels, and its progress becomes the
        // window height as is: 200 gives 200.
        assertEquals(screen.y, height.getMax());
        height.setProgress(200);
        assertEquals(200, params(shown()).height);

        ((SeekBar) panel.findViewById(R.id.brightness_sb)).setProgress(128);
        // Brightness progress is used as the alpha of a black background: 128 gives argb(128, 0,
        // 0, 0).
        assertEquals(Color.argb(128, 0, 0, 0), ((ColorDrawable) panel.getBackground()).getColor());

        Apps.prefs().edit().putString("myApp", "b.two=jsb=").commit();
        // Done reads the stored string again, so after the change to one app the grid shows one
        // tile.
        panel.findViewById(R.id.done_bt).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, grid(panel).getVisibility());
        assertEquals(1, grid(panel).getAdapter().getCount());
    }

    @Test
    public void collapseSwapsInTheButtonAndExpandReloads() {
        View panel = start();
        // Collapsing swaps the panel for a 100 by 100 button.
        panel.findViewById(R.id.fullscreen_exit).performClick();
        View button = shown();
        assertEquals(100, params(button).width);
        assertEquals(100, params(button).height);

        Apps.prefs().edit().putString("myApp", "a.one=jsb=").commit();
        button.performClick();
        // Tapping the button attaches the same panel object again, and its grid is rebuilt from
        // what is stored now.
        assertSame(panel, shown());
        assertEquals(1, grid(panel).getAdapter().getCount());
    }

    @Test
    public void dragMovesThePanelWithControlsShownAndTheButtonOnBothAxes() {
        View panel = start();
        panel.findViewById(R.id.down_arrow_bt).performClick();
        drag(panel, 10, 100, 30, 140);
        assertEquals(0, params(shown()).x);
        // With the controls shown, the panel keeps x at 0 and is expected to end at a y of -110.
        assertEquals(-110, params(shown()).y);

        panel.findViewById(R.id.fullscreen_exit).performClick();
        View button = shown();
        drag(button, 10, 10, 30, 50);
        assertSame("a drag is no tap", button, shown());
        assertEquals(20, params(button).x);
        // The button follows both axes: a move of 20 across and 40 down ends at x 20 and y 40, and
        // does not count as a tap.
        assertEquals(40, params(button).y);
        // A drag with no movement counts as a tap and brings the panel back.
        drag(button, 10, 10, 10, 10);
        assertSame(panel, shown());
    }

    @Test
    public void closeStopsTheServiceAndDestroyRemovesWhicheverViewIsShown() {
        start().findViewById(R.id.close_bt).performClick();
        Intent stopped = shadowOf(service.get().getApplication()).getNextStoppedService();
        // The close button asks for the service to be stopped.
        assertEquals(FloatingWindow.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertTrue(attached().isEmpty());

        start().findViewById(R.id.fullscreen_exit).performClick();
        shown();
        service.destroy();
        // After collapsing, destroying the service removes the button, so whichever view is
        // attached is taken down.
        assertTrue(attached().isEmpty());
    }
}
