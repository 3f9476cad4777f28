package com.galvabex.edgegesture;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the user turns on; once the system connects it, it puts up the edge
 * strips.
 */
public class FloatAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        // The strips go up only once the system connects the service, and each connection adds a
        // new pair.
        new EdgeGestureOverlay(this).addEdgeViews();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
