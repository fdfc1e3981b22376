/*
 * Builds a native ad view through NativeAdBuilder and, when asked, gives it layout params that
 * fill its parent's width.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A native ad that spans the width of its container.
 */
public class FullWidthNativeAdBuilder extends NativeAdBuilder {

    public FullWidthNativeAdBuilder(Context context) {
        super(context);
    }

    public View build(NativeAd nativeAd, int layoutRes, boolean fullWidth) {
        View view = build(nativeAd, layoutRes);
        if (fullWidth) {
            // Without fullWidth the view keeps no params of its own, because NativeAdBuilder
            // inflates it without a parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }
}
