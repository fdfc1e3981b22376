/*
 * Registers on AppBus for the activity's lifetime. On first creation only, it shows the
 * notification's offer dialog and fetches page 0 of the chosen category before placing the
 * carousel fragment. Each back press reads the stored config again; the exit popup is offered once
 * per MainViewModel, and after that back behaves normally. ExitEvent finishes the activity, and
 * OnApplyPackage opens the system live wallpaper chooser.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperBSD;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.squareup.otto.Subscribe;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.io.Serializable;

import app.dialog.WaveNotificationDialog;
import bus.AppBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import repository.WallpaperRepository;
import storage.ThemeSettings;
import wallpaper.carousel.WallpapersCarouselFragment;

/**
 * The launcher activity: hosts the wallpaper carousel, shows a notification's offer, offers the
 * paired live wallpaper on back, and opens the live wallpaper chooser for a package to apply.
 */
public class Main extends AppCompatActivity {
    /**
     * Survives configuration changes, so the popup flag survives them too.
     */
    private MainViewModel viewModel;

    /**
     * Posted when the app is to close.
     */
    public static class ExitEvent {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        // Paired with unregister in onDestroy; without that the bus would keep delivering to a
        // destroyed activity.
        AppBus.getInstance().register(this);

        Serializable notification = getIntent().getSerializableExtra("extra_notification_data");
        // Skipped on recreation, because the fragment manager restores a dialog that was already
        // shown. An extra that isn't a WaveNotification shows nothing.
        if (savedInstanceState == null && notification instanceof WaveNotification) {
            Bundle args = new Bundle();
            args.putSerializable("extra_notification_data", notification);
            WaveNotificationDialog dialog = new WaveNotificationDialog();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "WaveNotificationDialog");
        }

        // The carousel shows the cached wallpapers, so page 0 is fetched before it comes up.
        if (savedInstanceState == null) {
            // An error still shows the carousel. AutoDispose drops the result if the activity is
            // destroyed first.
            WallpaperRepository.getInstance().getWallpapers(ThemeSettings.getCategory(), 0, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(wallpapers -> showCarousel(), error -> showCarousel());
        }
    }

    private void showCarousel() {
        // Uses replace rather than add, so a second call swaps in a fresh carousel instead of
        // stacking one on top.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, new WallpapersCarouselFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Read from disk on every back press, so a newly stored pairing counts at once.
        ConfigResponse config = ConfigResponse.load(this);
        // The first back press with a paired wallpaper shows the popup and marks it shown. Later
        // presses, or any press with nothing paired, fall through to the default back.
        if (config.hasPairedLW() && !viewModel.isExitPopupShown()) {
            viewModel.setExitPopupShown(true);
            ForgotApplyWallpaperBSD.newInstance(config.pairedLW.shortname,
                    ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, true, "back_press")
                    .show(getSupportFragmentManager(), "ForgotApplyWallpaperBSD");
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onExit(ExitEvent event) {
        finish();
    }

    @Subscribe
    public void onApplyPackage(OnApplyPackage event) {
        // Opens the chooser whatever packageName or showPreviewScreen the event carries.
        startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
    }
}
