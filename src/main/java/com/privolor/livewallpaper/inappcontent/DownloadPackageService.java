/*
 * Each start runs download on a new thread. A package whose folder already has entries is reported
 * as no_download. Otherwise the zip is fetched into the cache dir and unpacked into that folder,
 * then the installed-app list is rescanned and zip_success is reported. Every report is posted to
 * the main thread, which looks up the package's handler in a static map, so the handlers are only
 * called there.
 */
package com.privolor.livewallpaper.inappcontent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.privolor.livewallpaper.data.InstalledAppRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads a package's zip and unpacks it into dirPath/<packageName>/, reporting to the
 * package's DownloadStateHandler on the main thread.
 */
public class DownloadPackageService extends Service {
    /**
     * One handler per package; a newer handler for the same package replaces the older one.
     */
    private static final Map<String, DownloadStateHandler> HANDLERS = new HashMap<>();

    public static void doStartDownload(Context context, String packageName, String baseUrl, String dirPath, String extra) {
        // The URL is baseUrl + packageName + ".zip": base "x/" and package "a.b" give "x/a.b.zip".
        doStartDownloadWithFullUrl(context, packageName, baseUrl + packageName + ".zip", dirPath, extra);
    }

    public static void doStartDownloadWithFullUrl(Context context, String packageName, String url, String dirPath, String extra) {
        context.startService(new Intent(context, DownloadPackageService.class)
                .putExtra("package", packageName).putExtra("url", url).putExtra("dir", dirPath));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            download(intent.getStringExtra("package"), intent.getStringExtra("url"), intent.getStringExtra("dir"));
            // stopSelf(startId) stops the service only if no later start has arrived, so
            // overlapping downloads keep it running.
            stopSelf(startId);
        }).start();
        // The service isn't restarted after its process is killed, so a lost download is not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void download(String packageName, String url, String dirPath) {
        File dir = new File(dirPath, packageName);
        String[] files = dir.list();
        // Any existing entry counts as installed: the package is reported as no_download at 100
        // without touching the network.
        if (files != null && files.length > 0) {
            report(packageName, "no_download", 100);
            return;
        }
        report(packageName, "download_started", 0);
        // A temporary zip in the cache dir; the finally block deletes it on success and on failure
        // alike.
        File zip = new File(getCacheDir(), packageName + ".zip");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                // Non-2xx responses go to the catch and are reported as download_error.
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(zip)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Computed in long so large files don't overflow: 4096 of 8192 bytes gives 50.
                    // One report goes out per buffer read, each read up to 8 KB.
                    report(packageName, "download_progress", (int) (done * 100 / total));
                }
            }
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    File file = new File(dir, entry.getName());
                    // Directory entries are skipped; folders are made from each file's parent path
                    // instead.
                    if (!entry.isDirectory()) {
                        file.getParentFile().mkdirs();
                        // Only the sink is closed, not the Okio source over the zip stream. The
                        // stream stays open for the next entry, and writeAll stops at the end of
                        // this entry.
                        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                            sink.writeAll(Okio.source(in));
                        }
                    }
                }
            }
            InstalledAppRepository.get().setContext(this);
            // Rescans so that AppManager's map is current before zip_success goes out.
            InstalledAppRepository.get().fetchInstalledApps("download");
            report(packageName, "zip_success", 100);
        } catch (Exception e) {
            // Any failure, whether network, HTTP status or unpacking, reports download_error with
            // progress 0.
            report(packageName, "download_error", 0);
        } finally {
            zip.delete();
        }
    }

    private static void report(String packageName, String status, int progress) {
        Bundle data = new Bundle();
        data.putString("package_status", status);
        data.putInt("package_progress", progress);
        // The Bundle is built on the caller's thread, but the handler lookup runs later on the
        // main thread. A handler registered or removed in between decides who receives it.
        new Handler(Looper.getMainLooper()).post(() -> {
            DownloadStateHandler handler = HANDLERS.get(packageName);
            if (handler != null) {
                handler.callback.accept(data);
            }
        });
    }

    /**
     * Receives a package's reports until unregistered.
     */
    public static class DownloadStateHandler {
        private final String packageName;
        private final Consumer<Bundle> callback;

        public DownloadStateHandler(Context context, String packageName, Consumer<Bundle> callback) {
            this.packageName = packageName;
            this.callback = callback;
            // Constructing a handler registers it; the context is not kept.
            HANDLERS.put(packageName, this);
        }

        public void unregister(Context context) {
            // The two-argument remove drops the entry only if it still maps to this handler, so a
            // newer handler for the same package stays in place.
            HANDLERS.remove(packageName, this);
        }
    }
}
