/*
 * The two outcomes WallpaperCarouselAdapter reports from Picasso's callback, success or failure.
 */
package com.privolor.keyboard.theme.supercolor.videocarousel;

/**
 * How a carousel page's preview came out.
 */
public enum ResourceLoadedState {
    Loaded,
    Error,
}
