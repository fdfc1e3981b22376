/*
 * Runs a JDK HttpServer on a free local port that serves a map from path to bytes. The constructor
 * writes the server's address into the server_url preference, so PathUtils and ServerConfig send
 * the app's requests there. Tests fill the map with put, build package archives with zip, and call
 * runDownload or settle to drive the service and the looper until the app's work is done.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The backend for tests: serves the files put in it on 127.0.0.1 and points the app at it.
 */
public class TestServer {
    /**
     * Keys are request paths with a leading slash, such as /wallpapers/all/0.json. The map is
     * concurrent because the server's handler thread reads it while the test writes to it.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick any free port; a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // An unknown path gets a 404 with no body (length -1), which WallpaperRepository turns
            // into an empty list.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // commit rather than apply, so the URL is on disk before any request is made.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    public void put(String path, String text) {
        // Encodes with the platform's default charset.
        files.put(path, text.getBytes());
    }

    public void stop() {
        server.stop(0);
    }

    /** A package zip whose wallpaper.json gives the type. */
    public static byte[] zip(String type) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("wallpaper.json"));
            // type is pasted into the JSON without escaping, so it must contain no quotes or
            // backslashes.
            out.write(("{\"type\": \"" + type + "\"}").getBytes());
        }
        return zip.toByteArray();
    }

    /** Runs the download that the app started, to its end, and hands on its reports. */
    public static void runDownload() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the service intent left with the shadow application by the app's last start call.
        Intent intent = shadowOf(app).getNextStartedService();
        // Drives the service's create and start steps by hand with start id 1, on the test thread.
        Service service = Robolectric.buildService(DownloadPackageService.class, intent).create().startCommand(0, 1).get();
        // Polls up to 100 times at 50 ms intervals, about 5 s, for the service to stop itself; if
        // it never does, the loop simply ends.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        settle();
    }

    /** Lets the main looper, its clock and the app's background work run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // Each of the 20 rounds advances the looper clock by 100 ms and then sleeps 20 ms for
            // background threads, about 2 s of looper time in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
