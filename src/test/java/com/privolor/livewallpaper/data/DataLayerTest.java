package com.privolor.livewallpaper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.ServerConfig;
import packages.PackageChecker;
import repository.WallpaperRepository;
import storage.WallpaperCache;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchedPageAndConfigAreCached() {
        files.put("/config.json", "{\"pairedLW\": {\"preview_video\": \"sun.mp4\"}}".getBytes());
        files.put("/wallpapers/all/0.json", "[{\"shortname\": \"sea\", \"isPremium\": 1}]".getBytes());

        AppAttrib sea = WallpaperRepository.getInstance().getWallpapers("all", 0, null).blockingFirst().get(0);
        assertEquals(1, sea.isPremium);
        assertEquals("sea", WallpaperCache.getInstance().getWallpapers(app).get(0).shortname);
        assertNull(WallpaperCache.getInstance().getBestWallpapers(app));
        assertEquals("sun.mp4", ConfigResponse.load(app).pairedLW.preview_video);
        assertTrue(WallpaperRepository.getInstance().getWallpapers("all", 1, null).blockingFirst().isEmpty());
    }

    @Test
    public void downloadUnpacksPackageOnce() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("wallpaper.json"));
            out.write("{\"type\": \"camera\"}".getBytes());
        }
        files.put("/res/sea.zip", zip.toByteArray());
        String pkg = "com.privolor.livewallpaper.sea";

        assertEquals(Arrays.asList("download_started", "download_progress", "zip_success"), download("sea"));
        assertTrue(AppDiskManager.appResourcesExist(app, pkg, "sea") && PackageChecker.isAvailable(app, "sea"));
        assertTrue(AppManager.getInstance(app).getAppByPackageName(pkg).isTypeCamera());
        assertEquals(Arrays.asList("no_download"), download("sea"));
    }

    @Test
    public void missingZipReportsError() throws Exception {
        assertEquals(Arrays.asList("download_started", "download_error"), download("no"));
    }

    private List<String> download(String shortname) throws Exception {
        String pkg = "com.privolor.livewallpaper." + shortname;
        List<String> statuses = new ArrayList<>();
        DownloadPackageService.DownloadStateHandler handler = new DownloadPackageService.DownloadStateHandler(app, pkg,
                data -> statuses.add(data.getString("package_status")));
        DownloadPackageService.doStartDownloadWithFullUrl(app, pkg, ServerConfig.getResourceUrl(app) + shortname + ".zip",
                AppDiskManagerBase.getAppsDir(app, "downloadedThemes/").getPath(), null);
        Service service = Robolectric.buildService(DownloadPackageService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        handler.unregister(app);
        return statuses;
    }
}
