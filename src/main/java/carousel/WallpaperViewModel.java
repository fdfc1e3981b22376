/*
 * Gives carousel screens the app-wide native ad stream and a premium flag read from the default
 * shared preferences.
 */
package carousel;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;

import ads.AdManager;
import ads.NativeAdResult;
import io.reactivex.Observable;

/**
 * The carousel's native ads, and whether ads are blocked: they are when premium is owned, which
 * only a purchase could record, and no purchase flow is in this app.
 */
public class WallpaperViewModel extends AndroidViewModel {

    public WallpaperViewModel(Application application) {
        super(application);
    }

    public Observable<NativeAdResult> observeNativeAd(boolean countShows) {
        // Goes to the single AdManager, so every caller shares one cached ad and one show count.
        return AdManager.getInstance(getApplication()).getNativeAdCache().observe(countShows);
    }

    public boolean isAdsBlocked() {
        // False whenever the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(getApplication()).getBoolean("premium_owned", false);
    }
}
