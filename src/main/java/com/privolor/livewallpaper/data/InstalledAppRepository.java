/*
 * Scans downloadedThemes/ and hands AppManager a new map with one LiveWallpaper per folder, keyed
 * by folder name. setContext must run before the first scan.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the downloaded wallpapers, one per folder under downloadedThemes/, for AppManager.
 */
public class InstalledAppRepository {
    private static final InstalledAppRepository INSTANCE = new InstalledAppRepository();
    private Context context;

    public static InstalledAppRepository get() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps only the application context, so this singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public void fetchInstalledApps(String reason) {
        Map<String, LiveWallpaper> apps = new HashMap<>();
        for (File dir : AppDiskManagerBase.getAppsDir(context, "downloadedThemes/").listFiles()) {
            LiveWallpaper wallpaper = new LiveWallpaper();
            wallpaper.init(dir);
            apps.put(wallpaper.packageName, wallpaper);
        }
        // The whole map is swapped in one assignment, so readers never see it half built.
        AppManager.getInstance(context).apps = apps;
    }
}
