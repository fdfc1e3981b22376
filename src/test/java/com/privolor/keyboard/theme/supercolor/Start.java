/*
 * Boots one activity under Robolectric and prints what it shows. The activity class is resolved
 * from a system property within this package, and a notification extra is added if one is given.
 * After setup, TestServer.settle lets the app's work run, and then every window's view tree is
 * walked depth-first.
 */
package com.privolor.keyboard.theme.supercolor;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here (see README): starts the activity named by
 * -Dactivity (Main by default), with a notification's offer from -Dnotification
 * ("package,image,title") if given, and prints the texts that its windows show. Left out of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        String name = System.getProperty("activity", "Main");
        // A nested name such as settings.SettingsActivity also works, because the name is appended
        // after this package. A class that is not an Activity makes asSubclass throw
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name)
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String notification = System.getProperty("notification");
        if (notification != null) {
            // The limit of 3 keeps commas inside the title: a,b,c,d gives the title c,d. Fewer
            // than three parts throws ArrayIndexOutOfBoundsException.
            String[] parts = notification.split(",", 3);
            intent.putExtra("extra_notification_data", new WaveNotification(parts[0], parts[1], parts[2]));
        }
        Robolectric.buildActivity(type, intent).setup();
        // Settling before the windows are read means dialogs shown by work after startup are
        // included.
        TestServer.settle();
        // Lists the activity's window and any dialog windows, each printed under its root view's
        // class name.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            System.out.println("== window " + root.getClass().getSimpleName());
            print(root);
        }
    }

    private static void print(View view) {
        // A view that is not visible skips its whole subtree, so no text inside it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
