/*
 * Places two thin touch strips on the left and right screen edges and turns a horizontal drag that
 * starts on either strip into a system back, home or recents action. addEdgeViews must run before
 * any touch can arrive; it adds both strips as overlay windows with this object as their touch
 * listener. onTouch records the start x on down. While the drag moves, it shows the band the
 * distance has reached in the centered toast and vibrates briefly. On up, it performs the action
 * for the band that the final distance falls in. Distances are raw screen pixels, split into
 * thirds of the current display width.
 */
package com.galvabex.edgegesture;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class EdgeGestureOverlay implements View.OnTouchListener {
    private FloatAccessibilityService service;
    private LinearLayout leftEdge, rightEdge;
    private WindowManager windowManager;
    private WindowManager.LayoutParams leftParams, rightParams;
    /**
     * Raw x of the down event; every distance in onTouch is measured from it, in either direction.
     */
    private float downX;
    private int band = 0;
    private Vibrator vibrator;
    private CenterToast toast;

    public EdgeGestureOverlay(FloatAccessibilityService service) {
        this.service = service;
        vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        toast = new CenterToast(service);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, service.getResources().getDisplayMetrics());
    }

    private WindowManager.LayoutParams createEdgeParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = gravity;
        // Not focusable, so key input keeps going to the window below while the strips still
        // receive touches.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // From API 26 on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Read on every event, so a width change such as rotation applies from the next event on.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public void addEdgeViews() {
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);

        // 边缘视图大小
        int edgeWidth = dpToPx(2);
        int edgeHeight = dpToPx(200);

        // Each strip is 2 dp wide and 200 dp tall; its window wraps this content and is centered
        // vertically on its edge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(edgeWidth, edgeHeight);

        leftEdge = new LinearLayout(service);
        View leftStrip = new View(service);
        leftEdge.addView(leftStrip, layoutParams);

        rightEdge = new LinearLayout(service);
        View rightStrip = new View(service);
        rightEdge.addView(rightStrip, layoutParams);
        leftEdge.setOnTouchListener(this);
        rightEdge.setOnTouchListener(this);
        leftParams = createEdgeParams(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        rightParams = createEdgeParams(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        windowManager.addView(leftEdge, leftParams);
        windowManager.addView(rightEdge, rightParams);
        // Strips start red; an up event makes the touched strip transparent, and the next down
        // makes it red again.
        leftEdge.setBackgroundColor(Color.RED);
        rightEdge.setBackgroundColor(Color.RED);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                // Reset on every touch so the band checks in ACTION_MOVE start from C.
                band = 0;
                v.setBackgroundColor(Color.RED);
                toast.show();
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.TRANSPARENT);
                int screenWidth = getScreenWidth();
                // With a 1080 px width, thirdScreen is 360: a drag of 81 to 359 px goes back, 360
                // to 719 goes home, and 720 to 1079 opens recents.
                int thirdScreen = screenWidth / 3;
                float diff = Math.abs(event.getRawX() - downX);
                // A drag of 80 raw pixels or less counts as a tap and performs no action.
                if (80 < diff) {
                    if (thirdScreen > diff) {
                        //返回
                        service.performGlobalAction(GLOBAL_ACTION_BACK);
                    } else if (thirdScreen * 2 > diff && !(thirdScreen > diff)) {
                        //home
                        service.performGlobalAction(GLOBAL_ACTION_HOME);
                    } else if (thirdScreen * 3 > diff && !(thirdScreen * 2 > diff)) {
                        //recents
                        service.performGlobalAction(GLOBAL_ACTION_RECENTS);
                    }
                }
                // Runs whether or not an action fired, so the repeating show loop always stops at
                // the end of the gesture.
                toast.hide();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A gesture the system takes over never gets its up event; no action, but the toast
                // must still go.
                toast.hide();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int screenWidth = getScreenWidth();
                int thirdScreen = screenWidth / 3;
                float diff = Math.abs(event.getRawX() - downX);
                // band holds the band the drag is in (0 C, 1 B, 2 H, 3 R), so each band vibrates
                // and updates the label only once on entering it, from either side and even when a
                // fast move skips a band.
                if (80 >= diff) {
                    // Within 80 px the label is set to C on every move event, with no vibration.
                    toast.setMessage("C");
                    band = 0;
                } else if (thirdScreen > diff && band != 1) {
                    band = 1;
                    vibrator.vibrate(50);
                    toast.setMessage("B");
                } else if (thirdScreen * 2 > diff && !(thirdScreen > diff) && band != 2) {
                    vibrator.vibrate(50);
                    band = 2;
                    toast.setMessage("H");
                } else if (thirdScreen * 3 > diff && !(thirdScreen * 2 > diff) && band != 3) {
                    vibrator.vibrate(50);
                    band = 3;
                    toast.setMessage("R");
                }
                break;
            }
        }
        // Returning true for every event keeps the move and up events of this gesture coming to
        // this listener.
        return true;
    }
}
