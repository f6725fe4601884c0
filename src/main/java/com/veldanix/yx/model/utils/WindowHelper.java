/*
 * Builds a one-shot window change for an activity. with() wraps the activity, setTranslucent()
 * records the choice and returns the same helper for chaining, and apply() adds or clears the
 * translucent status-bar flag.
 */
package com.veldanix.yx.model.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * with(activity).setTranslucent(b).apply() sets or clears the translucent status bar.
 */
public class WindowHelper {
    private final Activity activity;
    private boolean translucent;

    private WindowHelper(Activity activity) {
        this.activity = activity;
    }

    public static WindowHelper with(Activity activity) {
        return new WindowHelper(activity);
    }

    public WindowHelper setTranslucent(boolean translucent) {
        this.translucent = translucent;
        return this;
    }

    /**
     * The window is untouched until this runs; without setTranslucent the flag is cleared, because
     * translucent starts false.
     */
    public void apply() {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
