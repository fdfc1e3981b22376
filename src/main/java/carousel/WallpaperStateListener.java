/*
 * Gets, for each carousel position, whether its preview image loaded or failed.
 */
package carousel;

import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;

/**
 * Told how each carousel position's preview came out.
 */
public interface WallpaperStateListener {
    void onStateChanged(int position, ResourceLoadedState state);
}
