/*
 * Reads back the JSON copies that WallpaperRepository writes into the files directory and parses
 * them with AppAttrib.listFromJson. Each call reads from disk again; nothing is kept in memory.
 */
package storage;

import android.content.Context;

import com.privolor.livewallpaper.data.AppAttrib;

import java.io.File;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

/**
 * Page 0 and the best list as WallpaperRepository last stored them; null when none is stored.
 */
public class WallpaperCache {
    private static final WallpaperCache INSTANCE = new WallpaperCache();

    public static WallpaperCache getInstance() {
        return INSTANCE;
    }

    public List<AppAttrib> getWallpapers(Context context) {
        return read(context, "wallpapers.json");
    }

    public List<AppAttrib> getBestWallpapers(Context context) {
        return read(context, "best.json");
    }

    private static List<AppAttrib> read(Context context, String name) {
        // The file is read whole into one UTF-8 string and then closed by try-with-resources.
        try (BufferedSource source = Okio.buffer(Okio.source(new File(context.getFilesDir(), name)))) {
            return AppAttrib.listFromJson(source.readUtf8());
        } catch (Exception e) {
            return null;
        }
    }
}
