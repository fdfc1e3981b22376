package display;

import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

/**
 * Window settings that need a newer API.
 */
public class WindowHelper {

    @RequiresApi(Build.VERSION_CODES.P)
    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
