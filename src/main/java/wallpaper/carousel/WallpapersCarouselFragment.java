/*
 * Shows live wallpapers in a horizontal carousel, with an action button that downloads or applies
 * the selected one and a native ad tinted from its preview image. The list comes from
 * WallpaperCache in loadWallpapers, and reaching the last item requests another page from
 * WallpaperRepository through loadThemes and appendWallpapers. onCarouselPageSelected sets
 * currentPosition and currentWallpaper, then refreshes the button label and the ad. The adapter
 * reports per-position load states to onStateChanged, and these states in stateMap decide whether
 * the button and an ad are shown. Views and ad style fields are set in onViewCreated, and bus
 * registration, the ad timer and the paging subscriptions follow onResume and onPause.
 */
package wallpaper.carousel;

import display.WindowHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.palette.graphics.Palette;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import prefs.AppPrefs;
import prefs.PathUtils;

import bus.EventBus;

import unity.UnityChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

import carousel.WallpaperCarouselAdapter;
import carousel.WallpaperItems;
import carousel.WallpaperStateListener;
import carousel.WallpaperViewModel;

import premium.PremiumDialog;

import repository.WallpaperRepository;

import util.DimenUtils;
import util.PackageUtils;
import util.StringUtils;

import ads.AdEvent;
import ads.AdManager;
import ads.FullWidthNativeAdBuilder;
import ads.NativeAdBuilder;
import ads.NativeAdResult;

import storage.ThemeSettings;
import storage.WallpaperCache;

import imaging.BitmapTinter;
import imaging.ImageLoaderBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Wallpapers gallery fragment using carousel view for item display
 */
public class WallpapersCarouselFragment extends Fragment implements WallpaperStateListener {
    /**
     * Used as the log tag and also as the fragment tag when the apply dialog is shown.
     */
    private static final String TAG = "WallpapersCarousel";

    /**
     * Obtained with the activity as owner in onCreate, so it is shared with the host activity; it
     * supplies native ads and the ad-block flag.
     */
    private WallpaperViewModel wallpaperViewModel;
    private DiscreteScrollView carouselView;
    private WallpaperCarouselAdapter carouselAdapter;

    private TextView actionText;
    private ViewGroup adContainer;
    private View bannerView;

    /**
     * Holds the paging subscriptions from loadThemes; onPause clears them, and clear() leaves the
     * container usable for later loads.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private FirebaseAnalytics analytics;

    private Kohii videoManager;

    /**
     * Starts at -1 so the first selection, even position 0, passes the duplicate check in
     * onCarouselPageSelected.
     */
    private int currentPosition = -1;
    private AppAttrib currentWallpaper;
    /**
     * Raw list of AppAttrib whose indexes match adapter positions, because submitAdapterList maps
     * it in the same order.
     */
    private List wallpapers = new ArrayList();

    private PremiumDialog premiumDialog;

    /**
     * Set when the last item is reached and reset in doFinally, so only one page request runs at a
     * time.
     */
    private boolean loadingMore = false;
    /**
     * Index of the last page requested; appendWallpapers steps it back when a page comes back
     * empty.
     */
    private int pageNumber = 0;

    /**
     * Set in onViewCreated for the FULL_WIDTH ad style; picks which builder showNativeAd uses.
     */
    private boolean fullWidthAds = false;
    /**
     * True only when the top bar is AUTOCOLOR; styleNativeAdView then recolors the banner, title
     * and back icon.
     */
    private boolean hasBanner = false;

    /**
     * Replaced in onViewCreated by the layout for the configured ad style.
     */
    private int adLayoutRes = R.layout.native_ad_template_row_1_xml;
    /**
     * In dp, converted when the CTA background is drawn; 8 for the full-width style.
     */
    private int cornerRadius = 30;

    /**
     * Set by applyWallpaper; the next onResume calls AppPrefs.onWallpaperApplied once and clears
     * it.
     */
    private boolean pendingApply;
    private CountDownTimer adTimer;

    /**
     * Written by storeAdParams when an ad and its preview palette arrive together, read by
     * styleNativeAdView.
     */
    private Palette selectedPalette;
    /**
     * The current ad-plus-image subscription; updateAdView disposes it before starting another, so
     * only the latest selection's ad is loaded.
     */
    Disposable adDisposable;
    /**
     * Taken from the "extra_show_best_wallpapers" argument in onViewCreated.
     */
    private boolean showBestOnly = false;

    /**
     * Load state per adapter position; a missing key means the adapter has not reported that
     * position yet.
     */
    private HashMap<Integer, ResourceLoadedState> stateMap = new HashMap<>();
    /**
     * Identity hash of the last ad view inflated when duplicate skipping is on; -1 until one is
     * shown.
     */
    private int lastAdHash = -1;

    private ImageView backButton;
    private TextView titleView;


    public WallpapersCarouselFragment() {
    }

    /**
     * Feeds the ad half of the zip built in updateAdView.
     */
    private Observable<NativeAdResult> adSource() {
        return wallpaperViewModel.observeNativeAd(true);
    }

    /**
     * Errors are dropped, and so is any ad that arrives while the current page has no state or an
     * Error state; the check uses the state at arrival time, not at subscription time.
     */
    private void displayNative(AdEvent adEvent) {
        Log.d(TAG, "displayNative");
        if (adEvent.isError()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }
        ResourceLoadedState state = stateMap.get(currentPosition);
        if (state == null || state == ResourceLoadedState.Error) {
            return;
        }
        // Only native results are shown; other event kinds are ignored.
        if (adEvent.isNative()) {
            showNativeAd(((NativeAdResult) adEvent).nativeAd);
        }
    }


    /**
     * With duplicate skipping on, an ad with the same identity hash as the one already shown is
     * not inflated again, so the view stays as is. In both branches the refresh timer restarts
     * with the cache's current show count.
     */
    private void showNativeAd(NativeAd nativeAd) {
        if (AdConfigHelper.skipDuplicateNativeAd()) {
            int adHash = System.identityHashCode(nativeAd);
            if (adHash != lastAdHash) {
                final View adView;
                NativeAdBuilder adBuilder = new NativeAdBuilder(getContext());
                FullWidthNativeAdBuilder adFullWidthBuilder = new FullWidthNativeAdBuilder(getContext());

                if (fullWidthAds) {
                    adView = adFullWidthBuilder.build(nativeAd, adLayoutRes, true);
                } else {
                    adView = adBuilder.build(nativeAd, adLayoutRes);
                }

                // Old views are removed first so the container holds only one ad view.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
                // The CTA button may be absent from the layout; styleNativeAdView returns early on
                // null.
                styleNativeAdView(adView.findViewById(R.id.cta_button));

                lastAdHash = adHash;
            }
        } else {
            final View adView;
            NativeAdBuilder adBuilder = new NativeAdBuilder(getContext());
            FullWidthNativeAdBuilder adFullWidthBuilder = new FullWidthNativeAdBuilder(getContext());

            if (fullWidthAds) {
                adView = adFullWidthBuilder.build(nativeAd, adLayoutRes, true);
            } else {
                adView = adBuilder.build(nativeAd, adLayoutRes);
            }

            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            styleNativeAdView(adView.findViewById(R.id.cta_button));
        }

        startAdTimer(AdManager.getInstance(getContext()).getNativeAdCache().getShowCount());
    }

    /**
     * Loads the current wallpaper's preview, or the placeholder drawable when there is none,
     * through Picasso on the main thread, then tints the bitmap and emits the resulting Palette
     * once.
     */
    private Single<Palette> buildImageSingle() {
        String imageName = null;
        if (getContext() != null && currentWallpaper != null) {
            imageName = WallpaperItems.forWallpaper(getContext(), currentWallpaper).getPreviewImage();
        }
        Picasso picasso = Picasso.get();
        ImageLoaderBuilder.Builder builder = ImageLoaderBuilder.builder().picasso(picasso);
        if (StringUtils.isNotEmpty(imageName)) {
            builder.uri(getPreviewImageName());
        } else {
            builder.resource(R.drawable.placeholder_the_sea);
        }
        return Single.create(builder.build())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(WallpapersCarouselFragment::tintBitmap);
    }

    /**
     * In normal mode requests page pageNumber; in best-only mode only the first call, with
     * pageNumber 0, makes a request and later pages are never asked for. Results go to
     * appendWallpapers, errors are printed and leave the list unchanged.
     */
    private void loadThemes() {
        String category = ThemeSettings.getCategory();
        if (!showBestOnly || pageNumber <= 0) {
            // only 1 page
            Observable<List<AppAttrib>> source = (showBestOnly)
                    ? WallpaperRepository.getInstance().getBestWallpapers(category, null)
                    : WallpaperRepository.getInstance().getWallpapers(category, pageNumber, null);
            // doFinally clears loadingMore after success, error or disposal, so a cleared
            // subscription does not block later page loads.
            disposables.add(source.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(this::resetLoadingFlag)
                    .subscribe(this::appendWallpapers,
                            Throwable::printStackTrace));
        }
    }

    /**
     * Falls back to the resource name of the placeholder drawable when the wallpaper has no
     * preview image.
     */
    private String getPreviewImageName() {
        String imageName = null;
        if (currentWallpaper != null) {
            imageName = WallpaperItems.forWallpaper(getContext(), currentWallpaper).getPreviewImage();
        }
        if (!StringUtils.isNotEmpty(imageName)) {
            imageName = getResources().getResourceName(R.drawable.placeholder_the_sea);
        }
        return imageName;
    }

    // Unity wallpapers also need their files to pass a validity check
    private boolean isWallpaperReady(Context context, String packageName, String shortname) {
        // Reads the downloaded files under downloadedThemes/ for this package and shortname;
        // wallpapers that are not Unity count as ready once their resources exist.
        File appDir = AppDiskManagerBase.getAppDir(context, "downloadedThemes/", packageName, shortname);
        LiveWallpaper wallpaper = new LiveWallpaper();
        wallpaper.init(appDir);
        boolean isReady = true;
        if (wallpaper.isTypeUnity()) {
            isReady = UnityChecker.isValid(appDir.getAbsolutePath());
        }
        return isReady;
    }

    /**
     * Applies a fixed tint color; BitmapTinter.tint returns the Palette that later colors the ad's
     * CTA button.
     */
    private static SingleSource<Palette> tintBitmap(Bitmap originalBitmap) {
        int tintColor = Color.parseColor("#42a847");
        return BitmapTinter.tint(originalBitmap, tintColor);
    }

    private void resetLoadingFlag() {
        loadingMore = false;
    }

    /**
     * Combiner for the zip in updateAdView; it keeps the palette as a side effect and passes the
     * ad on unchanged. The image side emits once, so each subscription delivers at most one ad.
     */
    private NativeAdResult storeAdParams(NativeAdResult adEvent, Palette palette) {
        selectedPalette = palette;
        return adEvent;
    }

    private static void logLoadError(Throwable throwable) {
        Log.e(TAG, "loadAndDisplayAd", throwable);
    }

    // CLICK HANDLERS

    private final View.OnClickListener clickListener = this::onDownloadClick;

    /**
     * Chooses among three outcomes: the premium dialog, applying local files, or the download
     * dialog. The premium branch does not return, so after showing the premium dialog control also
     * reaches the download dialog below.
     */
    private void onDownloadClick(View view) {
        if (currentWallpaper == null) {
            return;
        }
        String shortname = currentWallpaper.shortname;
        // The package name is derived from the shortname, e.g. "ocean" gives
        // "com.privolor.livewallpaper.ocean". updateActionText builds the same string, and both must
        // stay in step.
        String packageName = "com.privolor.livewallpaper." + shortname;
        // The gate is on only when the string resource is exactly "true".
        String purchaseGate = getString(R.string.purchase_gate_theme_select);
        boolean purchaseGateEnabled = purchaseGate.equals("true");
        // Any non-zero isPremium marks a premium wallpaper.
        if (currentWallpaper.isPremium != 0 && purchaseGateEnabled) {
            // premium wallpaper
            if (premiumDialog == null) {
                premiumDialog = new PremiumDialog();
            }
            // A leftover dialog under the same tag is removed first, and isAdded stops the same
            // instance from being shown twice.
            Fragment dialog = getChildFragmentManager().findFragmentByTag("PremiumWallpaperDialog");
            if (dialog != null) {
                getChildFragmentManager().beginTransaction().remove(dialog).commit();
            }
            if (!premiumDialog.isAdded()) {
                premiumDialog.show(getChildFragmentManager(), "PremiumWallpaperDialog");
            }
        } else {
            Context context = requireContext();
            // Both checks must pass: the resources are on disk and, for Unity wallpapers, the
            // files are valid; otherwise the download dialog follows.
            if (AppDiskManager.appResourcesExist(context, packageName, shortname) && isWallpaperReady(context, packageName, shortname)) {
                Log.d(TAG, "onDownloadClick - appResourcesExist");
                // The first apply sets the unlock flag and goes through ApplyWallpaperDialog;
                // later clicks apply directly.
                if (AppPrefs.isApplyUnlocked(getContext())) {
                    // apply wallpaper
                    Bundle params = new Bundle();
                    params.putString("label","apply_default_lw");
                    analytics.logEvent("buttonClick", params);
                    applyWallpaper(packageName);
                } else {
                    // first apply goes through the apply dialog
                    AppPrefs.setApplyUnlocked(getContext(), true);
                    ApplyWallpaperDialog applyWallpaperDialog = ApplyWallpaperDialog.newInstance(packageName, true);
                    applyWallpaperDialog.show(getParentFragmentManager(), TAG);
                }
                // Returns so the download dialog below is not shown for a wallpaper that is
                // already on disk.
                return;
            }
        }
        Log.d(TAG, "onDownloadClick - appResourcesExist false");
        //download lw from gallery
        Bundle params = new Bundle();
        params.putString("label","download_gallery_lw");
        params.putString("App_Name",shortname);
        analytics.logEvent("buttonClick", params);
        // The download URL is the base URL from PathUtils followed by the wallpaper's resource
        // path.
        DownloadThemeDialog downloadMoreThemes = DownloadThemeDialog.newInstance(packageName,PathUtils.getBaseUrl(getContext()) + currentWallpaper.resource,
                WallpaperItems.forWallpaper(getContext(),currentWallpaper).getPreviewUrl());
        downloadMoreThemes.show(getFragmentManager(), "DownloadThemeDialogBSD");
    }


    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Repeated notifications for the same position are ignored. currentPosition is updated before
     * the bounds check, so an out-of-range position is recorded while currentWallpaper keeps the
     * earlier item. Reaching the last index asks for the next page: with 20 items, selecting index
     * 19 raises pageNumber from 0 to 1.
     */
    private void onCarouselPageSelected(RecyclerView.ViewHolder holder, int position) {
        if (currentPosition == position) {
            return;
        }
        currentPosition = position;
        if (wallpapers.size() <= position) {
            return;
        }
        currentWallpaper = (AppAttrib) wallpapers.get(position);
        if (position == wallpapers.size() - 1) {
            if (!loadingMore) {
                // load more wallpapers
                pageNumber += 1;
                loadingMore = true;
                loadThemes();
            }
        }
        updateActionText();
        updateAdView();
        Bundle params = new Bundle();
        params.putString("lw",currentWallpaper.shortname);
        analytics.logEvent("Carousel_Item_Selected", params);
        // Stored with an "lw_" prefix, for example "lw_3" for the position and "lw_ocean" for a
        // shortname of "ocean".
        AppPrefs.setLastSelectedPosition(getContext(), "lw_" + position);
        AppPrefs.setLastSelectedWallpaper(getContext(), "lw_" + currentWallpaper.shortname);
        if (PackageUtils.isSingularEnabled(requireContext())) {
            Singular.event("LW_Carousel_Slide");
        }
    }


    // Carousel view related methods

    private void updateAdView() {
        // When ads are turned off, tryHideContainer has already cleared the container and nothing
        // else is done.
        if (tryHideContainer()) {
            return;
        }

        // INVISIBLE rather than GONE keeps the container's space in the layout while the page has
        // no usable resource.
        ResourceLoadedState state = stateMap.get(currentPosition);
        if (state == null) {
            adContainer.setVisibility(View.INVISIBLE);
        } else {
            if (state == ResourceLoadedState.Error) {
                adContainer.setVisibility(View.INVISIBLE);
            } else {
                // Ends the previous selection's load so a late ad for an earlier page cannot
                // replace the current one.
                if (adDisposable != null && !adDisposable.isDisposed()) {
                    adDisposable.dispose();
                }
                // The ad and the tinted preview are combined. storeAdParams keeps the image's palette
                // in selectedPalette before displayNative runs, and styleNativeAdView reads it from
                // there. The subscription also ends at ON_STOP.
                adDisposable = Observable.zip(adSource(), buildImageSingle().toObservable(), this::storeAdParams)
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP)))
                        .subscribe(this::displayNative, WallpapersCarouselFragment::logLoadError);
            }
        }
    }

    /**
     * In best-only mode the best list is read first, and the full list is the fallback; with
     * neither cached nothing is shown. The paired wallpaper goes to index 0 only when the list is
     * first filled, only outside best-only mode, and only if it has both a preview image and a
     * preview video, so a recreated view does not insert it twice.
     */
    private void loadWallpapers() {
        if (getContext() == null) {
            return;
        }
        List<AppAttrib> wallpaperList = null;
        if (showBestOnly) {
            wallpaperList = WallpaperCache.getInstance().getBestWallpapers(getContext());
        }
        if (wallpaperList == null) {
            wallpaperList = WallpaperCache.getInstance().getWallpapers(getContext());
        }
        if (wallpaperList == null) {
            return;
        }

        if (wallpapers == null || wallpapers.isEmpty()) {
            wallpapers = new ArrayList(wallpaperList);
            ConfigResponse response = ConfigResponse.load(getContext());
            if (!response.isEmpty() && response.hasPairedLW() && !showBestOnly) {
                AppAttrib pairedLW = response.pairedLW;
                if (!StringUtils.isEmpty(pairedLW.preview_img) && !StringUtils.isEmpty(pairedLW.preview_video)) {
                    wallpapers.add(0, pairedLW);
                }
            }
        }

        submitAdapterList(wallpapers);
        // Restores the earlier selection after the view is rebuilt; position 0 needs no scroll.
        if (currentPosition > 0) {
            carouselView.scrollToPosition(currentPosition);
        }
    }

    /**
     * The button is visible on position 0 or once the page's resource has loaded without error.
     * The label says apply only when the resources are on disk and apply is unlocked; otherwise it
     * says download.
     */
    private void updateActionText() {
        if (currentWallpaper == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        ResourceLoadedState state = stateMap.get(currentPosition);
        if (currentPosition == 0 || (state != null && state != ResourceLoadedState.Error)) {
            actionText.setVisibility(View.VISIBLE);
        } else {
            actionText.setVisibility(View.GONE);
        }

        String shortname = currentWallpaper.shortname;
        String packageName = "com.privolor.livewallpaper." + shortname;
        boolean resourceExists = AppDiskManager.appResourcesExist(context, packageName, shortname);
        boolean applyUnlocked = AppPrefs.isApplyUnlocked(context);
        boolean applyGate = resourceExists && applyUnlocked;

        int stringResId = R.string.btn_download_lw;
        if (applyGate) {
            stringResId = R.string.action_apply_lw;
        }
        actionText.setText(stringResId);
    }


    /**
     * Null or empty input is ignored and the adapter keeps its items. Each AppAttrib becomes a
     * carousel item in order, carrying its premium flag.
     */
    private void submitAdapterList(List items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<WallpaperItems> carouselItems = new ArrayList<>(items.size());
        for (Object item : items) {
            AppAttrib attrib = (AppAttrib) item;
            carouselItems.add(WallpaperItems.forCarousel(getContext(), attrib, attrib.isPremium));
        }
        carouselAdapter.setItems(carouselItems);
    }

    // Native Ad timer control
    private void startAdTimer(final int showCount) {

        // CountDownTimer takes milliseconds, so the configured delay is read as milliseconds; the
        // 100 ms ticks do nothing.
        long duration = AdConfigHelper.getNativeRefreshDelay();

        // A new ad restarts the countdown, so only one timer runs at a time.
        if (adTimer != null) {
            adTimer.cancel();
        }
        adTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Uses the show count captured when the ad was shown: with a threshold of 3, a
                // count of 2 lets the timer expire without a refresh.
                if (showCount >= AdConfigHelper.getNativeRefreshThreshold()) {
                    AdManager.getInstance(getContext()).getNativeAdCache().refresh();
                }
            }
        }.start();
    }


    /**
     * Clears and hides the ad container when ads are disabled.
     *
     * @return true if the container was hidden
     */
    private boolean tryHideContainer() {
        // Both the preference and the view model flag must be set; if either check throws, the
        // container is left as it is.
        boolean shouldHide = false;
        try {
            if (AppPrefs.isAdsDisabled(getContext()) && wallpaperViewModel.isAdsBlocked()) {
                shouldHide = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shouldHide) {
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.INVISIBLE);
            }
            return true;
        }

        return false;
    }

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so it outlives this fragment's view.
        wallpaperViewModel = new ViewModelProvider(requireActivity()).get(WallpaperViewModel.class);

        // Bound to this fragment; the adapter plays videos through it and the carousel is added as
        // its bucket in onViewCreated.
        videoManager = Kohii.get(this);

        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_carousel, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered only while registered, between onResume and onPause. Any dismissal that names a
     * package sets the apply unlock flag; the label is refreshed only when that package's short
     * name is the current wallpaper's.
     */
    @Subscribe
    public void onDownloadEvent(DialogDissmisedEvent event) {
        if (event != null && !StringUtils.isEmpty(event.packageName) && currentWallpaper != null) {
            AppPrefs.setApplyUnlocked(getContext(), true);
            String eventShortName = PackageUtils.getShortName(event.packageName);
            if (eventShortName.equals(currentWallpaper.shortname)) {
                updateActionText();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad subscription is not in disposables; AutoDispose ends it at ON_STOP.
        EventBus.unregister(this);
        if (adTimer != null) {
            adTimer.cancel();
        }
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume, so a flag set elsewhere on the decor view, such as during
        // apply, is replaced.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        EventBus.register(this);
        updateActionText();
        tryHideContainer();
        // Runs once, on the first resume after applyWallpaper.
        if (pendingApply) {
            pendingApply = false;
            AppPrefs.onWallpaperApplied(getContext());
        }
    }

    // VIEW CREATED
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        carouselView = view.findViewById(R.id.carousel_view);
        adContainer = view.findViewById(R.id.ad_container);
        actionText = view.findViewById(R.id.action_text);
        bannerView = view.findViewById(R.id.banner_container);
        titleView = view.findViewById(R.id.title);
        backButton = view.findViewById(R.id.btn_back);

        if (getArguments() != null) {
            if (getArguments().getBoolean("extra_show_best_wallpapers", false)) {
                showBestOnly = true;
            }
        }

        // Rounded corners add 20 dp of side padding; full width removes padding, switches layout
        // and builder, and uses an 8 dp radius. Other styles keep the defaults set on the fields.
        switch (AdConfigHelper.getNativeAdStyle()) {
            case ROUNDED_CORNERS:
                int hPadding = (int) DimenUtils.dpToPx(getContext(), 20);
                adContainer.setPadding(hPadding, 0, hPadding, 0);
                adLayoutRes = R.layout.native_ad_template_row_1_xml;
                break;
            case FULL_WIDTH:
                fullWidthAds = true;
                adContainer.setPadding(0, 0, 0, 0);
                adLayoutRes = R.layout.row_item_native_ad_full_v2_layout;
                cornerRadius = 8;
                break;
        }

        // Sets the action button colors; values with no case keep the layout's colors.
        switch (AdConfigHelper.getActionButtonColor()) {
            case WHITE:
                actionText.setTextColor(getResources().getColor(R.color.black_text));
                actionText.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case TRANSPARENT:
                actionText.setTextColor(getResources().getColor(R.color.black_text));
                actionText.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                break;
            case BLUE:
                actionText.setTextColor(getResources().getColor(R.color.white));
                actionText.setBackgroundColor(getResources().getColor(R.color.primary_700_default));
                break;
        }

        // Only AUTOCOLOR turns on the banner; the ad palette later recolors it.
        boolean hasTopBar = false;
        AdConfigHelper.TopbarColor topbarColor = AdConfigHelper.getTopbarColor();
        if (topbarColor == AdConfigHelper.TopbarColor.AUTOCOLOR) {
            hasTopBar = true;
        }

        // Starts the title and back icon in black; styleNativeAdView turns them white when the
        // banner is used.
        titleView.setTextColor(getResources().getColor(R.color.black));
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(getResources().getColor(R.color.black)));
        backButton.setOnClickListener(this::onBackClick);

        if (hasTopBar) {
            bannerView.setBackgroundColor(getResources().getColor(R.color.white_transparent));
            hasBanner = true;
        }

        // The fragment is passed as the WallpaperStateListener, so adapter load states arrive at
        // onStateChanged.
        carouselAdapter = new WallpaperCarouselAdapter(getContext(), R.layout.wallpaper_carousel_item_layout_with_video, videoManager,
                false, this);
        carouselView.setOrientation(DSVOrientation.HORIZONTAL);
        // Lays out one item beyond the visible ones so a neighbor's content is ready before it is
        // swiped in.
        carouselView.setOffscreenItems(1);
        carouselView.setOverScrollEnabled(true);
        // Side items shrink to 0.8 and the centered one stays at full size, both scaled around
        // their centers.
        carouselView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        carouselView.setAdapter(carouselAdapter);
        // Each item change goes to onCarouselPageSelected, which drives the button, the ad and
        // paging.
        carouselView.addOnItemChangedListener(this::onCarouselPageSelected);

        actionText.setOnClickListener(clickListener);

        // Update UI
        loadWallpapers();
        // Video
        videoManager.register(this).addBucket(carouselView);

        // Logged once for each view creation.
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "set_wallpaper_carousel");
        analytics.logEvent("Show_Screen", bundle);
    }

    /**
     * An empty page undoes the increment so the same page is asked for again: if page 2 comes back
     * empty, pageNumber returns to 1 and the next end-of-list selection requests 2 again. The
     * parameter shadows the field, so the field is written through this.
     */
    private void appendWallpapers(List wallpapers) {
        if (wallpapers == null || wallpapers.size() == 0) {
            pageNumber--;
            return;  //Nothing new to show
        }

        this.wallpapers.addAll(wallpapers);

        if (carouselAdapter != null) {
            submitAdapterList(this.wallpapers);
            // Resubmitting the list would otherwise lose the current position.
            carouselView.scrollToPosition(currentPosition);
        }
    }

    // Wallpaper applying methods

    private void applyWallpaper(String pack) {
        // Sets pendingApply so the next onResume records the apply, then asks the bus subscriber
        // to apply the package with its preview screen shown.
        Log.d(TAG, "applyWallpaper");
        pendingApply = true;

        // Short-edges cutout mode exists only from Android P onward, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowHelper.setCutoutMode(getActivity().getWindow().getAttributes(),
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }

        EventBus.getBus().post(OnApplyPackage.newBuilder()
                .packageName(pack)
                .showPreviewScreen(true)
                .build());
    }

    /**
     * Picks a color from selectedPalette, falling back to the theme accent, and sets it as the CTA
     * button's rounded background; with the banner on, the banner takes the same color and the
     * title and back icon turn white.
     */
    private void styleNativeAdView(final View adViewButton) {
        if (adViewButton == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        Palette.Swatch color = null;

        // The color is taken from three candidates on selectedPalette, tried in turn, and then from
        // the theme accent.
        if (selectedPalette != null) {
            color = selectedPalette.getVibrantSwatch();
            if (color == null) {
                color = selectedPalette.getMutedSwatch();
            }
            if (color == null) {
                color = selectedPalette.getDominantSwatch();
            }
        }

        // The accent is used when no palette has arrived yet or none of the three swatches exists.
        int baseColor;
        if (color == null) {
            baseColor = ContextCompat.getColor(context, R.color.theme_accent);
        } else {
            baseColor = color.getRgb();
        }

        StateListDrawable drawable = new StateListDrawable();

        PaintDrawable normal = new PaintDrawable(baseColor);
        normal.setCornerRadius(DimenUtils.dpToPx(context, cornerRadius));
        // An empty state set matches every state, so the button keeps this background while
        // pressed or disabled.
        drawable.addState(new int[]{}, normal);

        adViewButton.setBackground(drawable);

        // banner
        if (!hasBanner || bannerView == null) {
            return;
        }

        bannerView.setBackground(new PaintDrawable(baseColor));
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(getResources().getColor(R.color.white)));
    }

    /**
     * Called by the adapter for any position, including pages not selected.
     */
    @Override
    public void onStateChanged(int position, ResourceLoadedState state) {
        // States are recorded for every position so later selections can use them. Only a change
        // on the current page refreshes the action button and the ad.
        stateMap.put(position, state);
        if (currentPosition == position) {
            updateActionText();
            updateAdView();
        }
    }
}
