/*
 * Reads config.json from the app's files dir on every load call and keeps only the pairedLW
 * object, parsed by AppAttrib.
 */
package com.privolor.keyboard.data;

import android.content.Context;

import com.privolor.livewallpaper.data.AppAttrib;

import org.json.JSONObject;

import java.io.File;

import okio.BufferedSource;
import okio.Okio;

/**
 * The server's config.json, {"pairedLW": {...}}, as WallpaperRepository last stored it.
 */
public class ConfigResponse {
    public AppAttrib pairedLW;

    public static ConfigResponse load(Context context) {
        ConfigResponse response = new ConfigResponse();
        // The file is closed by try-with-resources even when parsing throws, and its whole text is
        // read as UTF-8 in one go.
        try (BufferedSource source = Okio.buffer(Okio.source(new File(context.getFilesDir(), "config.json")))) {
            response.pairedLW = AppAttrib.fromJson(new JSONObject(source.readUtf8()).getJSONObject("pairedLW"));
        } catch (Exception e) {
            // Nothing stored, or no paired wallpaper: an empty response.
        }
        return response;
    }

    /**
     * isEmpty and hasPairedLW always return opposite values.
     */
    public boolean isEmpty() {
        return pairedLW == null;
    }

    public boolean hasPairedLW() {
        return pairedLW != null;
    }
}
