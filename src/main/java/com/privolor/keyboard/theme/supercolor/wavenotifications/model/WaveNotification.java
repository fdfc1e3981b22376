/*
 * Serializable so Main can pass it from its intent extra into the dialog's argument Bundle; title
 * can be read only through getTitle.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.io.Serializable;

/**
 * An offer for another app, handed to Main by a notification: the app's package, its image on
 * the CDN and its title.
 */
public class WaveNotification implements Serializable {
    public String packageName;
    public String imageFile;
    private String title;

    public WaveNotification(String packageName, String imageFile, String title) {
        this.packageName = packageName;
        this.imageFile = imageFile;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
