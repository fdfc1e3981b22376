/*
 * Packs an operation name and the offer's package and title into a new Bundle under the keys op,
 * package and title on each call.
 */
package app.dialog;

import android.os.Bundle;

import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

/**
 * Builds the analytics parameters of an offer dialog event.
 */
public class NotificationEventHelper {

    public static Bundle createEventBundle(String op, WaveNotification notification) {
        Bundle bundle = new Bundle();
        bundle.putString("op", op);
        bundle.putString("package", notification.packageName);
        bundle.putString("title", notification.getTitle());
        return bundle;
    }
}
