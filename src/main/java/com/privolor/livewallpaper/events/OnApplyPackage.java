/*
 * Built through newBuilder. build copies the builder's current values into an immutable event, so
 * one builder can make several events. Unset fields give a null packageName and showPreviewScreen
 * false.
 */
package com.privolor.livewallpaper.events;

/**
 * Asks for a downloaded wallpaper package to be applied.
 */
public class OnApplyPackage {
    public final String packageName;
    public final boolean showPreviewScreen;

    private OnApplyPackage(String packageName, boolean showPreviewScreen) {
        this.packageName = packageName;
        this.showPreviewScreen = showPreviewScreen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String packageName;
        private boolean showPreviewScreen;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder showPreviewScreen(boolean showPreviewScreen) {
            this.showPreviewScreen = showPreviewScreen;
            return this;
        }

        public OnApplyPackage build() {
            return new OnApplyPackage(packageName, showPreviewScreen);
        }
    }
}
