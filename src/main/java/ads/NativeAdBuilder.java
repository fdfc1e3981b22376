/*
 * Turns a NativeAd into a detached view, which subclasses reuse through build and then adjust.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.theme.supercolor.R;

/**
 * Inflates a native ad layout and binds the ad's texts to it.
 */
public class NativeAdBuilder {
    protected final Context context;

    public NativeAdBuilder(Context context) {
        this.context = context;
    }

    public View build(NativeAd nativeAd, int layoutRes) {
        // Inflated without a parent, so the caller attaches the view and the layout root's params
        // are dropped. The layout must hold TextViews with the ids ad_headline, ad_body and
        // cta_button, or the casts and setText calls fail.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
        ((TextView) view.findViewById(R.id.ad_body)).setText(nativeAd.getBody());
        ((TextView) view.findViewById(R.id.cta_button)).setText(nativeAd.getCallToAction());
        return view;
    }
}
