/*
 * Resolves the server base URL on every call. A stored server_url preference, such as the one
 * TestServer writes, overrides the built-in string resource.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * The server's base URL: the server_url preference, else the server_url string resource.
 */
public class PathUtils {

    public static String getBaseUrl(Context context) {
        // The resource default is used only when the key is absent; a stored empty string is
        // returned as it is.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_url", context.getString(R.string.server_url));
    }
}
