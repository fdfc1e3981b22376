/*
 * Wraps SplitCompat.install in one call, so an activity can load code and resources from installed
 * splits.
 */
package compat;

import android.app.Activity;

import com.google.android.play.core.splitcompat.SplitCompat;

/**
 * Installs split support into an activity's new context.
 */
public class ContextHelper {

    public static void install(Activity activity) {
        SplitCompat.install(activity);
    }
}
