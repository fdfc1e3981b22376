/*
 * Builds the full package name from a short wallpaper name and asks AppDiskManager whether that
 * package's resources are on disk. For example, the short name ocean is checked as the package
 * ending in .ocean, with ocean passed again as the second argument.
 */
package packages;

import android.content.Context;

import com.privolor.livewallpaper.data.AppDiskManager;

/**
 * Tells whether the wallpaper package com.privolor.livewallpaper.<shortName> is downloaded.
 */
public class PackageChecker {

    public static boolean isAvailable(Context context, String shortName) {
        return AppDiskManager.appResourcesExist(context, "com.privolor.livewallpaper." + shortName, shortName);
    }
}
