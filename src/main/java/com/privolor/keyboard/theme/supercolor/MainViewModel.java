/*
 * Holds one flag for Main that outlives configuration changes, so the back-press popup appears at
 * most once per screen.
 */
package com.privolor.keyboard.theme.supercolor;

import androidx.lifecycle.ViewModel;

/**
 * Main's state that its dialogs share: whether the exit popup is up.
 */
public class MainViewModel extends ViewModel {
    private boolean exitPopupShown;

    public boolean isExitPopupShown() {
        return exitPopupShown;
    }

    public void setExitPopupShown(boolean exitPopupShown) {
        this.exitPopupShown = exitPopupShown;
    }
}
