/*
 * Parses the server's wallpaper JSON, one object per wallpaper, into plain public fields.
 */
package com.privolor.livewallpaper.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
        // The opt getters never throw on a missing key; a missing isPremium reads as 0, so the
        // wallpaper counts as not premium.
        attrib.shortname = json.optString("shortname");
        attrib.isPremium = json.optInt("isPremium");
        attrib.preview_img = json.optString("preview_img");
        attrib.preview_video = json.optString("preview_video");
        attrib.resource = json.optString("resource");
        return attrib;
    }

    public static List<AppAttrib> listFromJson(String json) throws JSONException {
        // Throws JSONException when the text isn't an array or an element isn't an object; an
        // empty array gives an empty list.
        JSONArray array = new JSONArray(json);
        List<AppAttrib> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.getJSONObject(i)));
        }
        return list;
    }
}
