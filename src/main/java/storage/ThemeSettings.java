/*
 * A fixed category. Passed to WallpaperRepository as the category, it gives paths such as
 * wallpapers/all/0.json.
 */
package storage;

/**
 * The theme settings; the wallpaper category is always "all" for now.
 */
public class ThemeSettings {

    public static String getCategory() {
        return "all";
    }
}
