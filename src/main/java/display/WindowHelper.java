/*
 * Sets the display-cutout mode on a window's layout params; that field exists only from API 28 on.
 */
package display;

import android.view.WindowManager;

/**
 * Window settings that need a newer API.
 */
public class WindowHelper {

    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
