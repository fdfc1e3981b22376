/*
 * Keeps one app-wide AdManager, created on the first getInstance call, whose NativeAdCache holds
 * the latest native ad in a BehaviorSubject. Subscribers to observe get the cached ad at once and
 * then each later one. The first observe with nothing cached starts a load.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Holds the app's native ad cache.
 */
public class AdManager {
    private static AdManager instance;
    private final NativeAdCache nativeAdCache = new NativeAdCache();

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public NativeAdCache getNativeAdCache() {
        return nativeAdCache;
    }

    /**
     * The last loaded native ad, and how many times it was handed out to be shown.
     */
    public static class NativeAdCache {
        /**
         * A BehaviorSubject replays only its latest ad to each new subscriber, so a refresh
         * replaces what late subscribers see.
         */
        private final BehaviorSubject<NativeAdResult> ads = BehaviorSubject.create();
        private int showCount;

        /** Loads a new ad, which replaces the cached one. */
        public void refresh() {
            new AdLoader(ad -> {
                // Reset before emitting, so the count covers only the new ad.
                showCount = 0;
                ads.onNext(new NativeAdResult(ad));
            }).loadAd();
        }

        /** The cached ad and those after it; loads one when none is cached. */
        public Observable<NativeAdResult> observe(boolean countShows) {
            if (!ads.hasValue()) {
                refresh();
            }
            // Counts each delivery to a counting subscriber, including the replayed one: a fresh
            // ad seen by two counting subscribers gives showCount 2.
            return ads.doOnNext(ad -> {
                if (countShows) {
                    showCount++;
                }
            });
        }

        public int getShowCount() {
            return showCount;
        }
    }
}
