/*
 * Checks and requests the CAMERA runtime permission. The request goes through a Fragment, so the
 * grant or denial arrives in that fragment's onRequestPermissionsResult.
 */
package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * The camera permission that camera wallpapers need; its result comes back with code 9799.
 */
public class CameraPermissions {

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Fragment fragment) {
        // The fragment's result handler must match request code 9799; no other fragment receives
        // this result.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 9799);
    }
}
