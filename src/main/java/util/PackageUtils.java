/*
 * Helpers for wallpaper package names and a Remote Config feature flag.
 */
package util;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Wallpaper package names, and whether Singular gets the app's events (Remote Config).
 */
public class PackageUtils {

    /** com.privolor.livewallpaper.ocean gives ocean. */
    public static String getShortName(String packageName) {
        // A name with no dot comes back whole, because lastIndexOf gives -1 and substring then
        // starts at 0.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static boolean isSingularEnabled(Context context) {
        // Reads the flag from Remote Config's active values; the context argument is not used.
        return FirebaseRemoteConfig.getInstance().getBoolean("singular_enabled");
    }
}
