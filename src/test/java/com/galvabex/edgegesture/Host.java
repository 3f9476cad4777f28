/*
 * Finds the package's accessibility service the way the system looks it up, requires it to be
 * guarded by BIND_ACCESSIBILITY_SERVICE, then builds it and fires its connection callback.
 * EdgeGestureTest calls connect and windows to obtain a connected service and its windows. start
 * does the same and prints one line per window.
 */
package com.galvabex.edgegesture;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Stand-in for the Android system, run in Robolectric: once the user turns the service on, it
 * finds the app's accessibility service in the manifest, creates it and connects it.
 * Start the app in it with: mvn -q test -Dtest=Host
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    static AccessibilityService connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        // Only the first match is used; if there is none, get(0) throws IndexOutOfBoundsException.
        ServiceInfo info = context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo;
        // Calling equals on the constant means a missing (null) permission also fails the check.
        if (!Manifest.permission.BIND_ACCESSIBILITY_SERVICE.equals(info.permission)) {
            throw new SecurityException(info.name + " is not protected by " + Manifest.permission.BIND_ACCESSIBILITY_SERVICE);
        }
        // setupService instantiates the class named in the manifest and runs its onCreate.
        AccessibilityService service = Robolectric.setupService(Class.forName(info.name).asSubclass(AccessibilityService.class));
        // onServiceConnected is protected, so it is looked up on AccessibilityService and opened
        // by reflection; invoke still dispatches to the subclass override, which adds the strips.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        return service;
    }

    static ShadowWindowManagerImpl windows(Context context) {
        // Passing the service returns the shadow holding the windows that the service added.
        return Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
    }

    @Test
    public void start() throws Exception {
        AccessibilityService service = connect();
        System.out.println(service.getClass().getName() + " connected; its windows:");
        for (View window : windows(service).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            View strip = ((ViewGroup) window).getChildAt(0);
            // Any horizontal gravity other than LEFT is printed as right.
            String edge = (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? "left" : "right";
            // The size comes from the strip child; the window type prints as its raw int value.
            System.out.println("  " + edge + " edge strip, " + strip.getLayoutParams().width + "x"
                    + strip.getLayoutParams().height + " px, window type " + params.type);
        }
    }
}
