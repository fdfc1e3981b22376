/*
 * Two static helpers used around applying a wallpaper. One points the shared installed-app
 * repository at a context and asks it to refresh; the other reads back the stored last carousel
 * selection.
 */
package common;

import android.content.Context;

import com.privolor.livewallpaper.data.InstalledAppRepository;

import prefs.AppPrefs;

/**
 * Steps around applying a live wallpaper.
 */
public class AppUtils {

    /** Refreshes the downloaded packages, so that the one being applied is known. */
    public static void prepareLiveWallpaper(Context context) {
        // The shared repository gets its context first, so it already has one when the refresh
        // below is requested.
        InstalledAppRepository.get().setContext(context);
        InstalledAppRepository.get().fetchInstalledApps("prepare live wallpaper");
    }

    /** The wallpaper last selected in the carousel, as analytics names it (lw_<shortname>). */
    public static String getWallpaperParam(Context context) {
        // Gives the empty string, not null, when nothing has been stored yet.
        return AppPrefs.getLastSelectedWallpaper(context);
    }
}
