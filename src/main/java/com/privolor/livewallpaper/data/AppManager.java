/*
 * Keeps one AppManager, whose map is filled by a synchronous disk scan on the first getInstance
 * call.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.util.Map;

/**
 * The downloaded wallpapers, by package name, as InstalledAppRepository last found them.
 */
public class AppManager {
    private static AppManager instance;
    /**
     * volatile, so a rescan run from the download thread is seen by readers on other threads.
     */
    volatile Map<String, LiveWallpaper> apps;

    public static synchronized AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager();
            // The scan calls getInstance again. The lock is reentrant and instance is already set,
            // so that call returns this object and the map is stored on it.
            InstalledAppRepository.get().setContext(context);
            InstalledAppRepository.get().fetchInstalledApps("app manager");
        }
        return instance;
    }

    public LiveWallpaper getAppByPackageName(String packageName) {
        // Null for a package the last scan didn't find.
        return apps.get(packageName);
    }
}
