/*
 * Reads and writes a few flags and counters in the default SharedPreferences. Every setter uses
 * apply(), so the disk write happens asynchronously while later reads in the same process see the
 * new value at once.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored choices: apply unlocked, ads disabled, the last carousel selection and how
 * many wallpapers were applied.
 */
public class AppPrefs {

    /**
     * Looks up the default preferences again on each call. PathUtils reads its server_url key from
     * the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isApplyUnlocked(Context context) {
        return prefs(context).getBoolean("apply_unlocked", false);
    }

    public static void setApplyUnlocked(Context context, boolean unlocked) {
        prefs(context).edit().putBoolean("apply_unlocked", unlocked).apply();
    }

    public static boolean isAdsDisabled(Context context) {
        return prefs(context).getBoolean("ads_disabled", false);
    }

    /**
     * Stored as a string, so callers pass the position already converted to text.
     */
    public static void setLastSelectedPosition(Context context, String position) {
        prefs(context).edit().putString("last_selected_position", position).apply();
    }

    public static void setLastSelectedWallpaper(Context context, String wallpaper) {
        prefs(context).edit().putString("last_selected_wallpaper", wallpaper).apply();
    }

    public static String getLastSelectedWallpaper(Context context) {
        // Gives the empty string, not null, when no wallpaper has been stored.
        return prefs(context).getString("last_selected_wallpaper", "");
    }

    public static void onWallpaperApplied(Context context) {
        // Counts up from 0: the first call stores 1 and the second stores 2.
        prefs(context).edit().putInt("wallpapers_applied", prefs(context).getInt("wallpapers_applied", 0) + 1).apply();
    }
}
