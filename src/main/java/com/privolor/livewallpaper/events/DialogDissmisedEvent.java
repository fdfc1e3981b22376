/*
 * Immutable event that carries whether the dialog's package was applied and which package it was.
 */
package com.privolor.livewallpaper.events;

/**
 * Posted when a wallpaper dialog closes; applied is true when its package was downloaded.
 */
public class DialogDissmisedEvent {
    public final boolean applied;
    public final String packageName;

    public DialogDissmisedEvent(boolean applied, String packageName) {
        this.applied = applied;
        this.packageName = packageName;
    }
}
