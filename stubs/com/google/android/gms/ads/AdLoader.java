// Stand-in for the Google Mobile Ads SDK, an ad network that is not rebuilt here: see README.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads. As the network does in its test mode, each load answers a plain test ad,
 * on the main thread.
 */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;

    public AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Always answers one fixed ad; the real SDK's loads can fail.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onNativeAdLoaded(new NativeAd("Test Ad", "This is a test ad.", "Install")));
    }
}
