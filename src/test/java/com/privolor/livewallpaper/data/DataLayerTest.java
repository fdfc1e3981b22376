/*
 * Exercises the data layer against a local TestServer: WallpaperRepository fetches pages that land
 * in WallpaperCache alongside the config, and DownloadPackageService fetches and unpacks a package
 * zip. The download helper listens through a DownloadStateHandler that records each package_status
 * in order. It builds the URL from ServerConfig's resource URL plus the short name and ".zip", and
 * unpacks under downloadedThemes/. It unregisters the handler after TestServer.runDownload, so
 * later calls collect only their own statuses.
 */
package com.privolor.livewallpaper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.TestServer;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.ServerConfig;
import packages.PackageChecker;
import repository.WallpaperRepository;
import storage.WallpaperCache;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestServer server = new TestServer();

    public DataLayerTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fetchedPageAndConfigAreCached() {
        server.put("/config.json", "{\"pairedLW\": {\"preview_video\": \"sun.mp4\"}}");
        server.put("/wallpapers/all/0.json", "[{\"shortname\": \"sea\", \"isPremium\": 1}]");

        // blockingFirst waits for the first emission for page 0; after that single fetch, both the
        // page and the config are readable from local storage.
        AppAttrib sea = WallpaperRepository.getInstance().getWallpapers("all", 0, null).blockingFirst().get(0);
        assertEquals(1, sea.isPremium);
        assertEquals("sea", WallpaperCache.getInstance().getWallpapers(app).get(0).shortname);
        // Nothing is stored for the best wallpapers, and that gives null, not an empty list.
        assertNull(WallpaperCache.getInstance().getBestWallpapers(app));
        assertEquals("sun.mp4", ConfigResponse.load(app).pairedLW.preview_video);
        // The server has no file for page 1, and the result is an empty list, not an error.
        assertTrue(WallpaperRepository.getInstance().getWallpapers("all", 1, null).blockingFirst().isEmpty());
    }

    @Test
    public void downloadUnpacksPackageOnce() throws Exception {
        // download("sea") must reach this path for its first call to succeed.
        server.files.put("/res/sea.zip", TestServer.zip("camera"));
        String pkg = "com.privolor.livewallpaper.sea";

        // Expected order: started, one progress update, then a successful unzip.
        assertEquals(Arrays.asList("download_started", "download_progress", "zip_success"), download("sea"));
        assertTrue(AppDiskManager.appResourcesExist(app, pkg, "sea") && PackageChecker.isAvailable(app, "sea"));
        assertTrue(AppManager.getInstance(app).getAppByPackageName(pkg).isTypeCamera());
        // A second download of an already unpacked package reports only no_download, so the zip is
        // fetched once.
        assertEquals(Arrays.asList("no_download"), download("sea"));
    }

    @Test
    public void missingZipReportsError() throws Exception {
        // No zip is served for the short name no, so the download fails after it starts.
        assertEquals(Arrays.asList("download_started", "download_error"), download("no"));
    }

    private List<String> download(String shortname) throws Exception {
        String pkg = "com.privolor.livewallpaper." + shortname;
        List<String> statuses = new ArrayList<>();
        // Created before the download starts so no status is missed; the lambda keeps only
        // package_status from each message.
        DownloadPackageService.DownloadStateHandler handler = new DownloadPackageService.DownloadStateHandler(app, pkg,
                data -> statuses.add(data.getString("package_status")));
        DownloadPackageService.doStartDownloadWithFullUrl(app, pkg, ServerConfig.getResourceUrl(app) + shortname + ".zip",
                AppDiskManagerBase.getAppsDir(app, "downloadedThemes/").getPath(), null);
        TestServer.runDownload();
        handler.unregister(app);
        return statuses;
    }
}
