/*
 * Builds server addresses from the base URL that PathUtils resolves. Both methods read it again on
 * every call, so a changed server_url preference takes effect at once.
 */
package common;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.App;

import prefs.PathUtils;

/**
 * The server's addresses: its base URL and the res/ folder of package zips under it.
 */
public class ServerConfig {

    /**
     * Uses the App singleton as the context, so callers need none.
     */
    public static String getBaseUrl() {
        return PathUtils.getBaseUrl(App.get());
    }

    public static String getResourceUrl(Context context) {
        return PathUtils.getBaseUrl(context) + "res/";
    }
}
