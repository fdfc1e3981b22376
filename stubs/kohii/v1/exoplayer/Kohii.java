// Stand-in for Kohii 1.1.0.2011003: that release calls ExoPlayer 2.11 methods that ExoPlayer
// 2.14.2 no longer has (Util.getNetworkType, from Kohii.get), so it can't run here. See README.
package kohii.v1.exoplayer;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Of the player views bound to a URL, the one most in view gets the one player, in a loop.
 */
public class Kohii {
    private final Context context;
    private final Map<PlayerView, String> bound = new WeakHashMap<>();
    private SimpleExoPlayer player;
    private PlayerView playing;

    private Kohii(Context context) {
        this.context = context;
    }

    public static Kohii get(Fragment fragment) {
        // Each call makes a new instance with its own player, whereas the library's get returns
        // one shared instance per application.
        return new Kohii(fragment.requireContext());
    }

    public Manager register(Fragment fragment) {
        fragment.getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && player != null) {
                player.release();
                player = null;
                playing = null;
            }
        });
        return new Manager();
    }

    public Binder setUp(String url) {
        return new Binder(url);
    }

    private void update() {
        PlayerView best = null;
        int bestArea = 0;
        Rect rect = new Rect();
        for (PlayerView view : bound.keySet()) {
            int area = view.isAttachedToWindow() && view.getGlobalVisibleRect(rect) ? rect.width() * rect.height() : 0;
            if (area > bestArea) {
                best = view;
                bestArea = area;
            }
        }
        if (best == null || best == playing) {
            return;
        }
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
        PlayerView.switchTargetView(player, playing, best);
        playing = best;
        player.setMediaItem(MediaItem.fromUri(bound.get(best)));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public class Manager {
        public Manager addBucket(View bucket) {
            bucket.getViewTreeObserver().addOnPreDrawListener(() -> {
                update();
                return true;
            });
            return this;
        }
    }

    public class Binder {
        private final String url;

        private Binder(String url) {
            this.url = url;
        }

        public void bind(PlayerView playerView) {
            if (playerView == playing) {
                playing = null;
            }
            bound.put(playerView, url);
        }
    }
}
