/*
 * Checks for a downloaded package by looking for any entry in its folder.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

/**
 * Tells whether a package has been downloaded into downloadedThemes/.
 */
public class AppDiskManager extends AppDiskManagerBase {

    public static boolean appResourcesExist(Context context, String packageName, String shortname) {
        String[] files = getAppDir(context, "downloadedThemes/", packageName, shortname).list();
        // list returns null for a missing folder, so a missing folder and an empty one both give
        // false.
        return files != null && files.length > 0;
    }
}
