package com.privolor.livewallpaper.data;

import org.json.JSONObject;

/**
 * A wallpaper as the server lists it.
 */
public class AppAttrib {
    public String shortname;
    public int isPremium;
    public String preview_img;
    public String preview_video;
    public String resource;

    public static AppAttrib fromJson(JSONObject json) {
        AppAttrib attrib = new AppAttrib();
        attrib.shortname = json.optString("shortname");
        attrib.isPremium = json.optInt("isPremium");
        attrib.preview_img = json.optString("preview_img");
        attrib.preview_video = json.optString("preview_video");
        attrib.resource = json.optString("resource");
        return attrib;
    }
}
