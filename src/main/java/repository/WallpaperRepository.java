/*
 * Wraps blocking OkHttp calls in Observables that run on subscription, so the caller chooses the
 * thread. Each request builds a path under the base URL and parses the body with
 * AppAttrib.listFromJson. For page 0 and the best list it also leaves a copy in the files
 * directory for WallpaperCache to read, and page 0 refreshes config.json first.
 */
package repository;

import com.privolor.keyboard.theme.supercolor.App;
import com.privolor.livewallpaper.data.AppAttrib;

import java.io.File;
import java.io.IOException;
import java.util.List;

import common.ServerConfig;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Fetches the wallpaper lists from the (static file) server on subscription, storing page 0, the
 * best list and config.json for WallpaperCache and ConfigResponse.
 */
public class WallpaperRepository {
    private static final WallpaperRepository INSTANCE = new WallpaperRepository();
    /**
     * A single client serves every call, so connections and threads are pooled across requests.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static WallpaperRepository getInstance() {
        return INSTANCE;
    }

    public Observable<List<AppAttrib>> getWallpapers(String category, int page, String source) {
        return Observable.fromCallable(() -> {
            // config.json is fetched before the list, so a failure there fails the whole page-0
            // request.
            if (page == 0) {
                fetch("config.json", "config.json");
            }
            // For category all and page 2 the path is wallpapers/all/2.json and nothing is stored;
            // only page 0 overwrites wallpapers.json.
            return AppAttrib.listFromJson(fetch("wallpapers/" + category + "/" + page + ".json", page == 0 ? "wallpapers.json" : null));
        });
    }

    public Observable<List<AppAttrib>> getBestWallpapers(String category, String source) {
        return Observable.fromCallable(() -> AppAttrib.listFromJson(fetch("wallpapers/" + category + "/best.json", "best.json")));
    }

    // The file's body, stored as cacheName unless null; an empty list when the server has no such file.
    private String fetch(String path, String cacheName) throws IOException {
        // try-with-resources closes the response and its body on every path, including the early
        // 404 return.
        try (Response response = client.newCall(new Request.Builder().url(ServerConfig.getBaseUrl() + path).build()).execute()) {
            // A 404 returns before the caching step below, so the empty list is never written to
            // the cache file.
            if (response.code() == 404) {
                return "[]";
            }
            // Any other non-2xx code becomes an IOException, which fromCallable delivers as
            // onError.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            String body = response.body().string();
            if (cacheName != null) {
                // Overwrites the whole cache file each time, before the caller parses the body, so
                // a body that fails to parse is still stored.
                try (BufferedSink sink = Okio.buffer(Okio.sink(new File(App.get().getFilesDir(), cacheName)))) {
                    sink.writeUtf8(body);
                }
            }
            return body;
        }
    }
}
