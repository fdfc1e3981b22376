/*
 * Wraps a NativeAd that may be null; isError and isNative are always opposite, and both depend
 * only on that null check.
 */
package ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A native ad from the cache; without one it is an error.
 */
public class NativeAdResult implements AdEvent {
    public final NativeAd nativeAd;

    public NativeAdResult(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean isError() {
        return nativeAd == null;
    }

    @Override
    public boolean isNative() {
        return nativeAd != null;
    }
}
