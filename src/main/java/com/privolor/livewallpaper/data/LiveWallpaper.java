/*
 * Reads one package folder: the folder name becomes packageName, and the type field of
 * wallpaper.json decides the type checks.
 */
package com.privolor.livewallpaper.data;

import org.json.JSONObject;

import java.io.File;

import okio.BufferedSource;
import okio.Okio;

/**
 * A downloaded package: its folder is named by the package; its wallpaper.json gives the type,
 * {"type": "unity" | "camera" | "video"}.
 */
public class LiveWallpaper {
    public String packageName;
    private String type;

    public void init(File dir) {
        packageName = dir.getName();
        try (BufferedSource source = Okio.buffer(Okio.source(new File(dir, "wallpaper.json")))) {
            // A missing or unreadable file leaves type null, so both checks are false; {"type":
            // "camera"} makes isTypeCamera true.
            type = new JSONObject(source.readUtf8()).optString("type");
        } catch (Exception e) {
            // No wallpaper.json: no type.
        }
    }

    public boolean isTypeUnity() {
        // The literal comes first, so a null type compares false instead of throwing.
        return "unity".equals(type);
    }

    public boolean isTypeCamera() {
        return "camera".equals(type);
    }
}
