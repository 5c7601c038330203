/*
 * Sets the decor view's system UI flags so the activity lays out under the status and navigation
 * bars. The bars can be left showing or hidden in sticky immersive mode.
 */
package com.calronix.wtv.utils;

import android.app.Activity;
import android.view.View;

/**
 * Shows or hides the status and navigation bars over a full-screen player.
 */
public class SystemUIUtil {
    public static void showDefaultControls(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void hideDefaultControls(Activity activity) {
        // In sticky immersive mode a swipe brings the bars back for a moment, and they then hide
        // again by themselves.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
