/*
 * Static readers of the Remote Config keys for native ads. Numbers fall back to the given default
 * only when Remote Config has no value at all. Enums match the stored string to a constant name,
 * ignoring case, and fall back to the given default when nothing matches.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

/**
 * The native ad settings, read from Remote Config; a value that Remote Config doesn't have
 * takes the default given here.
 */
public class AdConfigHelper {

    public enum NativeAdStyle {
        ROUNDED_CORNERS,
        FULL_WIDTH,
    }

    public enum ActionButtonColor {
        WHITE,
        TRANSPARENT,
        BLUE,
    }

    public enum TopbarColor {
        AUTOCOLOR,
        NONE,
    }

    public static boolean skipDuplicateNativeAd() {
        // Uses plain getBoolean, so with no value this is Remote Config's own default, false.
        return FirebaseRemoteConfig.getInstance().getBoolean("skip_duplicate_native_ad");
    }

    public static long getNativeRefreshDelay() {
        return value("native_refresh_delay", 30000);
    }

    public static int getNativeRefreshThreshold() {
        // Narrowed to int, with a default of 3.
        return (int) value("native_refresh_threshold", 3);
    }

    public static NativeAdStyle getNativeAdStyle() {
        return value(NativeAdStyle.class, "native_ad_style", NativeAdStyle.ROUNDED_CORNERS);
    }

    public static ActionButtonColor getActionButtonColor() {
        return value(ActionButtonColor.class, "action_button_color", ActionButtonColor.BLUE);
    }

    public static TopbarColor getTopbarColor() {
        return value(TopbarColor.class, "topbar_color", TopbarColor.AUTOCOLOR);
    }

    private static long value(String key, long defaultValue) {
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
        // VALUE_SOURCE_STATIC means neither the fetched nor the default values hold the key, so
        // native_refresh_delay then gives 30000. Any other source is parsed with asLong.
        return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? defaultValue : value.asLong();
    }

    private static <T extends Enum<T>> T value(Class<T> type, String key, T defaultValue) {
        String name = FirebaseRemoteConfig.getInstance().getString(key);
        for (T constant : type.getEnumConstants()) {
            // "full_width" and "Full_Width" both give FULL_WIDTH; a string that names no constant
            // returns the default.
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        return defaultValue;
    }
}
