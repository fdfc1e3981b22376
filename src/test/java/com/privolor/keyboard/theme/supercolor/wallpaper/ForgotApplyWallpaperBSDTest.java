/*
 * Drives the Main activity under Robolectric until a back press shows the ForgotApplyWallpaperBSD
 * sheet, then checks its apply and close buttons against a local TestServer whose config pairs the
 * sea package. JUnit makes a fresh instance per test, so the constructor seeds the server and
 * registers on AppBus before any activity exists, and tearDown undoes both. Dismissals arrive
 * through the Otto subscriber into a list that the assertions read. Each click is followed by
 * TestServer.settle or runDownload before anything is asserted.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.view.View;

import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.TestServer;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bus.AppBus;

@RunWith(RobolectricTestRunner.class)
public class ForgotApplyWallpaperBSDTest {
    private final TestServer server = new TestServer();
    /**
     * Arrival order is kept, so index 0 is the first dismissal posted after registration.
     */
    private final List<DialogDissmisedEvent> dismissals = new ArrayList<>();
    private Main main;

    public ForgotApplyWallpaperBSDTest() throws Exception {
        // The config names the sea resource zip, but the server does not serve that file yet, and
        // the apply test depends on its first download failing.
        server.put("/config.json", "{\"pairedLW\": {\"shortname\": \"sea\", \"preview_video\": \"sea.mp4\","
                + " \"resource\": \"com.privolor.livewallpaper.sea.zip\"}}");
        // Registered for the whole test, so events from the activity's startup are caught too;
        // without the unregister in tearDown, instances from earlier tests would keep collecting
        // events.
        AppBus.getInstance().register(this);
    }

    @Subscribe
    public void onDismissed(DialogDissmisedEvent event) {
        dismissals.add(event);
    }

    @After
    public void tearDown() {
        AppBus.getInstance().unregister(this);
        server.stop();
    }

    /**
     * Builds and starts Main, waits, presses back and waits again; the sheet is looked up by its
     * tag, so a back press that shows nothing gives null and the caller fails on requireView.
     */
    private ForgotApplyWallpaperBSD backPress() throws Exception {
        main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.settle();
        main.onBackPressed();
        TestServer.settle();
        return (ForgotApplyWallpaperBSD) main.getSupportFragmentManager().findFragmentByTag("ForgotApplyWallpaperBSD");
    }

    @Test
    public void applyDownloadsMissingPackageAgainAfterErrorThenOpensChooser() throws Exception {
        // The first click's download asks for a zip the server lacks; the button is still visible
        // afterwards, so the sheet stays usable after the error.
        View apply = backPress().requireView().findViewById(R.id.apply_button);
        apply.performClick();
        TestServer.runDownload();
        assertEquals(View.VISIBLE, apply.getVisibility());

        // The zip is served only from here on, at /res/ plus the config's resource name, so the
        // second click's download can succeed.
        server.files.put("/res/com.privolor.livewallpaper.sea.zip", TestServer.zip("video"));
        apply.performClick();
        TestServer.runDownload();

        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // The dismissal carries the short name sea, not the full package name.
        assertEquals("sea", dismissals.get(0).packageName);
    }

    @Test
    public void cameraPackageAsksPermissionThenAppliesWithoutDownload() throws Exception {
        // Writing wallpaper.json with type camera into the package folder under downloadedThemes
        // makes the package present already, so apply asks for the camera permission instead of
        // downloading.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloadedThemes/com.privolor.livewallpaper.sea");
        dir.mkdirs();
        Files.write(new File(dir, "wallpaper.json").toPath(), "{\"type\": \"camera\"}".getBytes());
        ForgotApplyWallpaperBSD sheet = backPress();
        sheet.requireView().findViewById(R.id.apply_button).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing is dismissed while the permission answer is pending.
        assertTrue(dismissals.isEmpty());
        // Cleared so the assertion below sees only activities started after the grant.
        shadowOf(main).clearNextStartedActivities();

        // Robolectric shows no permission dialog, so the grant is set on the shadow application
        // and the sheet's result callback is called directly with request code 9799.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sheet.onRequestPermissionsResult(9799, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestServer.settle();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // No started service confirms that applying needed no download.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void closePostsExitAndMainFinishesOrOnlyDismisses() throws Exception {
        // exitSheet is the one opened by the back press; the second sheet is shown separately for
        // sea with NextScreen.WALLPAPER_APPLY.
        ForgotApplyWallpaperBSD exitSheet = backPress();
        ForgotApplyWallpaperBSD sheet = ForgotApplyWallpaperBSD.newInstance("sea",
                ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, false, "");
        sheet.show(main.getSupportFragmentManager(), "sheet");
        TestServer.settle();
        sheet.requireView().findViewById(R.id.close_button).performClick();
        TestServer.settle();
        // Closing the separately shown sheet posts exactly one dismissal; only closing the
        // back-press sheet makes Main finish.
        assertEquals(1, dismissals.size());

        exitSheet.requireView().findViewById(R.id.close_button).performClick();
        assertTrue(main.isFinishing());
    }
}
