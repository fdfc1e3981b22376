/*
 * Stores itself in a static field before initialising Firebase, so get returns the application
 * context from onCreate onward.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The application: initialises Firebase from the string resources, as the library's own
 * provider would in a merged manifest, and keeps the application context for code that is
 * handed none.
 */
public class App extends Application {
    private static App instance;

    /**
     * Null until onCreate has run.
     */
    public static Context get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
    }
}
