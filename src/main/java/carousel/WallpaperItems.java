/*
 * Built from a server AppAttrib; both preview paths are resolved against PathUtils's base URL when
 * the item is constructed.
 */
package carousel;

import android.content.Context;

import com.privolor.livewallpaper.data.AppAttrib;

import prefs.PathUtils;

/**
 * A wallpaper as the carousel shows it: its preview image and video on the server, and whether
 * it is premium.
 */
public class WallpaperItems {
    public final String shortname;
    public final boolean premium;
    private final String previewImage;
    private final String previewUrl;

    private WallpaperItems(Context context, AppAttrib attrib, boolean premium) {
        shortname = attrib.shortname;
        this.premium = premium;
        // Each string is the base URL followed by the server's relative path, and is computed only
        // once, here.
        previewImage = PathUtils.getBaseUrl(context) + attrib.preview_img;
        previewUrl = PathUtils.getBaseUrl(context) + attrib.preview_video;
    }

    /**
     * Premium is any nonzero flag: 1 gives true and 0 gives false.
     */
    public static WallpaperItems forCarousel(Context context, AppAttrib attrib, int isPremium) {
        return new WallpaperItems(context, attrib, isPremium != 0);
    }

    public static WallpaperItems forWallpaper(Context context, AppAttrib attrib) {
        // Takes the flag from the AppAttrib itself, so it matches what the server listed.
        return forCarousel(context, attrib, attrib.isPremium);
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
