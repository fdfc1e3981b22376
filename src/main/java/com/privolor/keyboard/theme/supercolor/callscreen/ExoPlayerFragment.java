/*
 * Builds its own PlayerView and SimpleExoPlayer on each onCreateView and releases the player in
 * onDestroyView, so every view gets a fresh player. The URL comes from the arguments that
 * newInstance sets.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import util.StringUtils;

/**
 * Plays a preview video in a loop, without controls; an empty URL plays nothing.
 */
public class ExoPlayerFragment extends Fragment {
    private SimpleExoPlayer player;

    /**
     * Arguments carry url and event_type, so they survive the fragment being recreated.
     */
    public static ExoPlayerFragment newInstance(String url, String eventType) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("event_type", eventType);
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlayerView playerView = new PlayerView(requireContext());
        playerView.setUseController(false);
        player = new SimpleExoPlayer.Builder(requireContext()).build();
        // REPEAT_MODE_ALL restarts the item when it ends, which gives the loop.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        playerView.setPlayer(player);
        String url = requireArguments().getString("url");
        // Prepared and started only when a URL is present; otherwise the view shows an idle
        // player.
        if (StringUtils.isNotEmpty(url)) {
            player.setMediaItem(MediaItem.fromUri(url));
            player.prepare();
            player.setPlayWhenReady(true);
        }
        return playerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view it was built for; onCreateView builds a new one if the
        // view comes back.
        player.release();
    }
}
