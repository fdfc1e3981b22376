package repository;

import com.privolor.keyboard.theme.supercolor.App;
import com.privolor.livewallpaper.data.AppAttrib;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.ServerConfig;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Fetches the wallpaper lists from the (static file) server on subscription and stores page 0,
 * the best list and config.json for WallpaperCache and ConfigResponse; a 404 is an empty list.
 */
public class WallpaperRepository {
    private static final WallpaperRepository INSTANCE = new WallpaperRepository();
    private final OkHttpClient client = new OkHttpClient();

    public static WallpaperRepository getInstance() {
        return INSTANCE;
    }

    public Observable<List<AppAttrib>> getWallpapers(String category, int page, String source) {
        return Observable.fromCallable(() -> {
            if (page == 0) {
                String config = fetch("config.json");
                if (config != null) {
                    save("config.json", config);
                }
            }
            return load("wallpapers/" + category + "/" + page + ".json", page == 0 ? "wallpapers.json" : null);
        });
    }

    public Observable<List<AppAttrib>> getBestWallpapers(String category, String source) {
        return Observable.fromCallable(() -> load("wallpapers/" + category + "/best.json", "best.json"));
    }

    private List<AppAttrib> load(String path, String cacheName) throws Exception {
        List<AppAttrib> list = new ArrayList<>();
        String body = fetch(path);
        if (body == null) {
            return list;
        }
        JSONArray array = new JSONArray(body);
        for (int i = 0; i < array.length(); i++) {
            list.add(AppAttrib.fromJson(array.getJSONObject(i)));
        }
        if (cacheName != null) {
            save(cacheName, body);
        }
        return list;
    }

    // null when the server has no such file
    private String fetch(String path) throws IOException {
        Request request = new Request.Builder().url(ServerConfig.getBaseUrl() + path).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 404) {
                return null;
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body().string();
        }
    }

    private static void save(String name, String body) throws IOException {
        try (BufferedSink sink = Okio.buffer(Okio.sink(new File(App.get().getFilesDir(), name)))) {
            sink.writeUtf8(body);
        }
    }
}
