/*
 * Drives the connected service's edge windows with synthetic touch events under Robolectric and
 * checks the results: window placement and size, which global action a release triggers for a
 * given drag length, and the toast label and vibration during a drag. Each test gets a freshly
 * connected service and reads its window list once; index 0 is asserted to be the left strip.
 * Touches go straight to a window's dispatchTouchEvent, so no screen hit-testing is involved. The
 * main looper only moves when idle advances it, so timed toast and vibration work happens between
 * steps.
 */
package com.galvabex.edgegesture;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The three jobs, on Robolectric's default mdpi screen, 320 px wide: 81-105 px back, 106-211 home, 212-317 recents. */
@RunWith(RobolectricTestRunner.class)
public class EdgeGestureTest {
    private AccessibilityService service;
    private List<View> windows;

    @Before
    public void connect() throws Exception {
        service = Host.connect();
        // Host.connect has already run onServiceConnected, so the strips are registered with the
        // window manager by now.
        windows = Host.windows(service).getViews();
    }

    private static void touch(View edge, int action, float x) {
        // Down time and event time are both 0 and y is fixed at 240, so only the action and x
        // change from call to call.
        edge.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 240, 0));
    }

    /** Runs the main looper past a 50 ms vibration; ToastRepeater keeps it from ever running dry. */
    private static void idle() {
        // 60 ms lets the 50 ms vibration end before the next step, so isVibrating afterwards
        // reflects only a buzz that the following move started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    private static void drag(View edge, float from, float to) {
        touch(edge, MotionEvent.ACTION_DOWN, from);
        touch(edge, MotionEvent.ACTION_UP, to);
    }

    private static int color(View view) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void connectingAddsARedStripOnEachEdge() {
        assertEquals(2, windows.size());
        int[] gravities = {Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.RIGHT};
        for (int i = 0; i < 2; i++) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.get(i).getLayoutParams();
            assertEquals(gravities[i], params.gravity);
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
            assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
            // Width 2 and height 200 are checked on the window's first child, not on the window
            // itself.
            ViewGroup.LayoutParams strip = ((ViewGroup) windows.get(i)).getChildAt(0).getLayoutParams();
            assertEquals(2, strip.width);
            assertEquals(200, strip.height);
            assertEquals(Color.RED, color(windows.get(i)));
        }
    }

    @Test
    public void dragLengthPicksTheActionOnRelease() {
        View left = windows.get(0), right = windows.get(1);
        // Drag length is measured from the press: 80 px is one short of the back band and performs
        // nothing, so five drags record only four actions.
        drag(left, 0, 80);
        drag(left, 0, 81);
        drag(left, 0, 106);
        // On the right edge the drag runs leftward: 319 to 108 is 211 px, the last pixel of the
        // home band.
        drag(right, 319, 108);
        drag(left, 0, 212);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());
        // After a release the strip shows transparent, and a new press turns it red again.
        assertEquals(Color.TRANSPARENT, color(left));
        touch(left, MotionEvent.ACTION_DOWN, 0);
        assertEquals(Color.RED, color(left));
    }

    @Test
    public void toastNamesEachBandAndBuzzesOnceOnEnteringIt() {
        View left = windows.get(0);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        // The toast is fetched only after idle, which gives the press time to show it.
        touch(left, MotionEvent.ACTION_DOWN, 0);
        idle();
        Toast toast = ShadowToast.getLatestToast();
        // The band label is the first child of the toast's own view, so one reference tracks every
        // later update.
        TextView label = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
        float[] xs = {40, 90, 100, 70, 90, 150, 200, 250};
        String bands = "CBBCBHHR";
        // A buzz comes only on moving into a different band other than C: 40 stays in C, 90 enters
        // B, 100 stays, 70 drops back to C silently, 90 re-enters B and buzzes, 150 enters H, 200
        // stays, and 250 enters R.
        boolean[] buzzes = {false, true, false, false, true, true, false, true};
        for (int i = 0; i < xs.length; i++) {
            int shown = ShadowToast.shownToastCount();
            touch(left, MotionEvent.ACTION_MOVE, xs[i]);
            // The label changes on the move itself, before any idle.
            assertEquals(bands.substring(i, i + 1), label.getText().toString());
            assertEquals(buzzes[i], shadowOf(vibrator).isVibrating());
            idle();
            // Each idle shows the toast again, even when the band has not changed.
            assertTrue(ShadowToast.shownToastCount() > shown);
        }
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        touch(left, MotionEvent.ACTION_UP, 250);
        assertTrue(shadowOf(toast).isCancelled());
        // After the release, idling must show no further toast.
        int shown = ShadowToast.shownToastCount();
        idle();
        assertEquals(shown, ShadowToast.shownToastCount());
        // A gesture that the system cancels takes the toast down too; only the release at 250 acted.
        touch(left, MotionEvent.ACTION_DOWN, 0);
        touch(left, MotionEvent.ACTION_MOVE, 150);
        idle();
        touch(left, MotionEvent.ACTION_CANCEL, 150);
        shown = ShadowToast.shownToastCount();
        idle();
        assertEquals(shown, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }
}
