/*
 * Multiplies by the display density without rounding: 16 dp at density 2.0 gives 32 px.
 */
package util;

import android.content.Context;

/**
 * Density-independent pixels to pixels.
 */
public class DimenUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
