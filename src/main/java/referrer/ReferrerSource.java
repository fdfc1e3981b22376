/*
 * Reads the package name through the application singleton, so callers need no context.
 */
package referrer;

import com.privolor.keyboard.theme.supercolor.App;

/**
 * The utm_source of the store links that this app opens: its own package name.
 */
public class ReferrerSource {

    public static String get() {
        return App.get().getPackageName();
    }
}
