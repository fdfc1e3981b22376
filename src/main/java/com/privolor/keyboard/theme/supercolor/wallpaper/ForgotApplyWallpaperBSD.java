/*
 * A bottom sheet asks the user to apply a paired live wallpaper and plays its preview video above
 * the buttons. The arguments set in newInstance give the package short name, whether apply only
 * moves on (Next) or really applies, whether closing posts an app exit event, and an analytics
 * case tag. Tapping apply either just dismisses, applies an installed package, or starts a
 * download whose status arrives in onDownloadStatus, which shows progress and applies once
 * zip_success arrives. Applying prepares the live wallpaper, dismisses the sheet and posts an
 * apply event on the app bus 200 ms later, while each dismissal also posts a dismissed event.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import bus.AppBus;
import common.AppUtils;
import common.ServerConfig;
import packages.PackageChecker;
import permissions.CameraPermissions;
import crash.CrashReporter;
import util.StringUtils;

public class ForgotApplyWallpaperBSD extends BottomSheetDialogFragment {

    /**
     * WALLPAPER_DETAIL labels the apply button Next and makes it only dismiss; WALLPAPER_APPLY,
     * the default, applies or downloads the package.
     */
    public enum NextScreen {
        WALLPAPER_APPLY,
        WALLPAPER_DETAIL,
    }

    /**
     * Created by the first startDownload and reused after that; no_download and download_error
     * clear it, and onDestroy unregisters it if it is still set.
     */
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;
    /**
     * Activity-scoped view model obtained in onCreate; dismissApply clears its exit popup flag.
     */
    private MainViewModel viewModel;

    /**
     * Appended to the fixed livewallpaper package prefix to form the full package name; empty or
     * "none" means there is nothing to apply.
     */
    private String packageShortName;
    private TextView titleText;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView applyButton;
    private View applyButtonContainer;
    private View closeButton;
    private View loadingView;
    private FirebaseAnalytics analytics;

    private NextScreen nextScreen = NextScreen.WALLPAPER_APPLY;

    // On back press or close click, post an exit event instead of just dismissing
    private boolean exitOnDismiss = true;
    /**
     * Becomes true only on zip_success and travels in the dismissed event.
     */
    private boolean packageApplied = false;

    /**
     * Sent as the "case" parameter of each analytics event; wallpaperType below is filled lazily
     * by getWallpaperType.
     */
    private String eventParamCase = "";
    private String wallpaperType = "";
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // While exitOnDismiss is true, back posts the exit event and leaves the dialog open for
        // whoever handles that event; otherwise back dismisses as usual.
        Dialog dialog = new BottomSheetDialog(getContext(), R.style.ApplyPackageBSDTheme) {
            @Override
            public void onBackPressed() {
                if (exitOnDismiss) {
                    AppBus.getInstance().post(new Main.ExitEvent());
                } else {
                    super.onBackPressed();
                }
            }
        };

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // expand the sheet with a peek height of 85% of the screen height
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);


                // On a screen 2000 px high this gives 1700 px; with skipCollapsed and
                // STATE_EXPANDED the sheet opens fully instead of stopping at the peek height.
                int peekHeight = (int) (0.85f * Resources.getSystem().getDisplayMetrics().heightPixels);
                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setFitToContents(true);
                behavior.setPeekHeight(peekHeight);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views were bound in onCreateView, which runs first, so the buttons and the loading
        // view exist here.
        showPreviewButtons();
        hideLoadingView();

        sendEvent("Popup_Exit", "show");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsd_forgot_to_apply, container, false);

        //Removes background behind bottom dialog sheet
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Without arguments the defaults stay: a null short name, which counts as no package,
        // apply mode, exit on dismiss and an empty case.
        Bundle args = getArguments();
        if (args != null) {
            packageShortName = args.getString("shortname");

            if (args.containsKey("next_screen")) {
                nextScreen = (NextScreen) args.getSerializable("next_screen");
            }

            exitOnDismiss = args.getBoolean("exit_on_dismiss", true);
            eventParamCase = args.getString("event_param_case", "");
        }

        // Empty when no config or paired wallpaper is stored; the player fragment is still created
        // with that value.
        String videoURL = getPreviewVideo();

        ExoPlayerFragment exoPlayerFragment = ExoPlayerFragment.newInstance(videoURL, getEventType());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.player_fragment_container, exoPlayerFragment, "ExoPlayerFragment")
                .commit();

        bindViews(view);
        return view;
    }

    private void bindViews(View root) {
        boolean hasDetailScreen = NextScreen.WALLPAPER_DETAIL.equals(nextScreen);

        applyButton = root.findViewById(R.id.apply_button);
        applyButton.setText(hasDetailScreen ? R.string.next : R.string.apply);
        applyButton.setOnClickListener(applyClickListener);

        applyButtonContainer = root.findViewById(R.id.apply_button_container);
        // Taps on the area around the apply button count as close, while the button itself keeps
        // its apply listener.
        applyButtonContainer.setOnClickListener(closeClickListener);

        closeButton = root.findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeClickListener);

        loadingView = root.findViewById(R.id.loading_view);
        progressBar = root.findViewById(R.id.progress_bar);
        titleText = root.findViewById(R.id.title_text);
        progressText = root.findViewById(R.id.progress_text);
        TextView subTitleText = root.findViewById(R.id.subtitle_text);
        String subtitle = hasDetailScreen ? "       " + getString(R.string.show_more_details) : "       " + getString(R.string.do_you_want_to_apply);
        subTitleText.setText(subtitle);
    }

    /**
     * Looks the wallpaper up by its full package name and asks for camera permission first when a
     * camera type wallpaper lacks it.
     */
    private void applyWallpaper() {
        Context context = requireContext();
        String packageName = "com.privolor.livewallpaper." + packageShortName;
        LiveWallpaper wallpaper = AppManager.getInstance(context).getAppByPackageName(packageName);

        // A package that was just unpacked may not be known to AppManager yet, so the installed
        // apps are fetched again and the lookup is repeated once.
        if (wallpaper == null) {
            InstalledAppRepository.get().setContext(context);
            InstalledAppRepository.get().fetchInstalledApps("on apply package");
            wallpaper = AppManager.getInstance(context).getAppByPackageName(packageName);
        }

        // Camera permission
        if (wallpaper!=null && wallpaper.isTypeCamera() && !CameraPermissions.hasPermission(getContext())) {
            // Returns without dismissing; the permission result handler calls applyWallpaper again
            // once every result is granted.
            CameraPermissions.request(this);
            return;
        }

        // Made on the main looper so the delayed apply event still runs on the UI thread after the
        // sheet is gone.
        Handler showSwitchScreenHandler = new Handler(Looper.getMainLooper());
        AppUtils.prepareLiveWallpaper(context);
        // The sheet is dismissed whether or not the wallpaper was found.
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        }
        dismissApply();

        // If the package is still unknown after the rescan, no apply event is posted.
        if (wallpaper == null) return;

        // post the apply event after a short delay
        showSwitchScreenHandler.postDelayed(() -> postApplyEvent(packageName), 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 9799: // camera permission request
                // An empty result array means the request ended without an answer, and nothing
                // happens.
                if (grantResults.length > 0) {
                    // The request counts as permitted only if every result is PERMISSION_GRANTED;
                    // the first denial ends the loop.
                    boolean permitted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permitted = false;
                            break;
                        }
                    }

                    if (permitted) {
                        applyWallpaper();
                    } else {
                        Toast.makeText(getContext(), "Camera permission is required for this wallpaper", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    private String getEventType() {
        return "wallpaper";
    }

    /**
     * AppUtils is asked only while the cached value is empty, so an empty answer is fetched again
     * on the next call.
     */
    private String getWallpaperType() {
        if (StringUtils.isEmpty(wallpaperType)) {
            wallpaperType = AppUtils.getWallpaperParam(getContext());
        }

        return wallpaperType;
    }

    private String getPreviewVideo() {
        ConfigResponse configResponse = ConfigResponse.load(getContext());
        if (configResponse != null && configResponse.pairedLW != null) {
            return configResponse.pairedLW.preview_video;
        }

        return "";
    }

    private void hidePreviewButtons() {
        applyButton.setVisibility(View.INVISIBLE);
        applyButtonContainer.setVisibility(View.INVISIBLE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * For example, a short name of "none" makes apply simply dismiss the sheet.
     */
    private boolean isNoPackage() {
        return StringUtils.isEmpty(packageShortName) || "none".equals(packageShortName);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs for every dismissal, including those from applyWallpaper and dismissApply;
        // packageApplied is true only after a finished download.
        AppBus.getInstance().post(new DialogDissmisedEvent(packageApplied, packageShortName));
    }

    /**
     * Static and given only the package name, so the delayed post keeps no reference to the
     * dismissed sheet; the preview screen flag is always set.
     */
    private static void postApplyEvent(String packageName) {
        OnApplyPackage event = OnApplyPackage.newBuilder()
                .packageName(packageName)
                .showPreviewScreen(true).build();
        AppBus.getInstance().post(event);
    }

    private final View.OnClickListener applyClickListener = v -> onApplyClicked(v);
    private final View.OnClickListener closeClickListener = v -> onCloseClicked(v);

    /**
     * The order decides the outcome: detail mode and no package both only dismiss, an available
     * package is applied directly, and anything else is downloaded first.
     */
    private void onApplyClicked(View v) {
        sendEvent("Popup_Exit", "click_apply");

        if (NextScreen.WALLPAPER_DETAIL.equals(nextScreen)) {
            dismissApply();
        } else if (isNoPackage()) {
            dismissApply();
        } else if (PackageChecker.isAvailable(getContext(), packageShortName)) {
            applyWallpaper();
        } else {
            startDownload();
        }
    }

    private void onCloseClicked(View v) {
        // Does nothing when the fragment is not shown as a dialog.
        if (getShowsDialog()) {
            // Posts the exit event, or without exitOnDismiss just dismisses, as back does.
            if (exitOnDismiss) {
                AppBus.getInstance().post(new Main.ExitEvent());
            } else {
                dismiss();
            }
        }
    }

    /**
     * The package_status value picks the case, and values that are not listed are ignored.
     */
    private void onDownloadStatus(Bundle data) {
        String action = data.getString("package_status");

        switch (action) {
            case "download_started":
                Log.d("ForgotApplyWallpaperBSD", "mDownloadStateHandler - STARTED");
                break;

            case "download_progress":
                // The value is used directly as a percentage for both the bar and the label.
                setProgress(data.getInt("package_progress"));
                break;

            // Progress is set to 100, showPreviewSuccess applies the wallpaper if the sheet is
            // still showing, and the handler stops listening.
            case "zip_success":
                setProgress(100);
                showPreviewSuccess();
                packageApplied = true;
                downloadStateHandler.unregister(getContext());
                break;

            // Clearing the handler makes the next startDownload build a new one, and bringing back
            // the buttons lets the user try again.
            case "no_download":
                downloadStateHandler.unregister(getContext());
                downloadStateHandler = null;
                showPreviewButtons();
                hideLoadingView();
                break;

            // Handled the same way as no_download, so apply can be tapped again.
            case "download_error":
                downloadStateHandler.unregister(getContext());
                downloadStateHandler = null;
                showPreviewButtons();
                hideLoadingView();
                break;
        }
    }

    /**
     * These argument keys must match the ones read in onCreateView.
     */
    public static ForgotApplyWallpaperBSD newInstance(String shortName, NextScreen nextScreen, boolean exitOnDismiss, String eventParamCase) {
        Bundle b = new Bundle();
        b.putString("shortname", shortName);
        b.putSerializable("next_screen", nextScreen);
        b.putBoolean("exit_on_dismiss", exitOnDismiss);
        b.putString("event_param_case", eventParamCase);
        ForgotApplyWallpaperBSD fragment = new ForgotApplyWallpaperBSD();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The exit popup flag is cleared even when the fragment is not shown as a dialog.
     */
    private void dismissApply() {
        viewModel.setExitPopupShown(false);
        if (getShowsDialog()) {
            dismiss();
        }
    }

    /**
     * Logs the type, the action and the case argument; any exception is logged and reported
     * instead of being thrown to the caller.
     */
    private void sendEvent(String name, String action) {
        try {
            Bundle params = new Bundle();
            params.putString("type", getWallpaperType());
            params.putString("action", action);
            params.putString("case", eventParamCase);
            getAnalytics(getContext()).logEvent(name, params);
        } catch (Exception e) {
            Log.e("ForgotApplyWallpaperBSD", "sendFirebaseEvent", e);
            CrashReporter.report(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only possible when the fragment is shown as a dialog with a window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogFragmentAnimation);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same theme as the dialog built in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.ApplyPackageBSDTheme);
        // Scoped to the host activity, so other users of MainViewModel in that activity see the
        // exit popup flag cleared by dismissApply.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters a handler that is still assigned, so status updates no longer reach a
        // destroyed fragment.
        if (downloadStateHandler != null) {
            downloadStateHandler.unregister(getContext());
        }
    }

    private void showPreviewSuccess() {
        titleText.setText(R.string.apply_previewing);
        showPreviewButtons();
        hideLoadingView();

        sendEvent("Popup_Exit", "show_preview");
        
        Activity activity = getActivity();
        // Applies only while the host activity is alive and the sheet is visible and not being
        // removed; a download that finishes after the user has left only updates the title and
        // buttons.
        boolean notDestroyed = !(activity == null || activity.isDestroyed() || !isVisible() || isRemoving());
        if (notDestroyed) {
            applyWallpaper();
        }
    }

    private void setProgress(int n) {
        // For 42 the bar is set to 42 and the label reads "42%".
        String percentage = n + "%";
        progressBar.setProgress(n);
        progressText.setText(percentage);
    }

    private void showPreviewButtons() {
        applyButton.setVisibility(View.VISIBLE);
        applyButtonContainer.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void startDownload() {
        // The buttons are hidden during the download and come back through onDownloadStatus on
        // success, on no download or on an error.
        hidePreviewButtons();
        showLoadingView();

        String packageName = "com.privolor.livewallpaper." + packageShortName;
        // Reused by later calls; one that ended without a download is made again.
        if (downloadStateHandler == null) {
            downloadStateHandler = new DownloadPackageService.DownloadStateHandler(getContext(), packageName,
                    this::onDownloadStatus);
        }

        // With a paired wallpaper in the stored config, its resource path is appended to the
        // resource URL; otherwise the package is fetched relative to the base URL plus "res/".
        // Both save into the downloadedThemes/ apps directory.
        ConfigResponse configResponse = ConfigResponse.load(getContext());
        if (configResponse != null && configResponse.pairedLW != null) {
            String downloadUrl = ServerConfig.getResourceUrl(getContext()) + configResponse.pairedLW.resource;
            DownloadPackageService.doStartDownloadWithFullUrl(getContext(), packageName, downloadUrl,
                    AppDiskManagerBase.getAppsDir(getContext(), "downloadedThemes/").getAbsolutePath(),
                    null);
        } else {
            DownloadPackageService.doStartDownload(getContext(), packageName, ServerConfig.getBaseUrl() + "res/",
                    AppDiskManagerBase.getAppsDir(getContext(), "downloadedThemes/").getAbsolutePath(),
                    null);
        }
    }
}
