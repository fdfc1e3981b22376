/*
 * Maps a package to the folder packageName inside subDir of the app's files dir.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded packages live: a folder per package under a folder of the files dir.
 */
public class AppDiskManagerBase {

    public static File getAppsDir(Context context, String subDir) {
        File dir = new File(context.getFilesDir(), subDir);
        // Runs on every call, so the folder already exists by the time anyone lists it.
        dir.mkdirs();
        return dir;
    }

    public static File getAppDir(Context context, String subDir, String packageName, String shortname) {
        return new File(getAppsDir(context, subDir), packageName);
    }
}
