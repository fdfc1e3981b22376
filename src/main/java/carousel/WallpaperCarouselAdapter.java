/*
 * Binds a list of WallpaperItems to carousel pages inflated from the given layout. Each bind sets
 * the premium badge and loads the preview image with Picasso. Picasso's callback reports Loaded or
 * Error for that position to the WallpaperStateListener. The bind then hands the preview URL to
 * Kohii together with the page's PlayerView.
 */
package carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

/**
 * The carousel's pages: each shows its wallpaper's preview image, tells the listener how it
 * loaded, and binds the preview video to Kohii, which plays the page in view.
 */
public class WallpaperCarouselAdapter extends RecyclerView.Adapter<WallpaperCarouselAdapter.ViewHolder> {
    private final Context context;
    private final int itemLayout;
    private final Kohii kohii;
    private final boolean showPremiumBadge;
    private final WallpaperStateListener listener;
    /**
     * Starts empty, so getItemCount is 0 before setItems. setItems keeps the caller's list itself,
     * so later changes to that list need another setItems or notify call.
     */
    private List<WallpaperItems> items = new ArrayList<>();

    public WallpaperCarouselAdapter(Context context, int itemLayout, Kohii kohii, boolean showPremiumBadge,
                                    WallpaperStateListener listener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.kohii = kohii;
        this.showPremiumBadge = showPremiumBadge;
        this.listener = listener;
    }

    public void setItems(List<WallpaperItems> items) {
        this.items = items;
        // Rebinds every page, which reloads every preview image and Kohii binding.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WallpaperItems item = items.get(position);
        // Set on every bind, both ways, so a recycled page doesn't keep an earlier item's badge;
        // with showPremiumBadge false the badge is always hidden.
        holder.premiumBadge.setVisibility(showPremiumBadge && item.premium ? View.VISIBLE : View.GONE);
        // The position reported from either callback is the one passed to this bind.
        Picasso.get().load(item.getPreviewImage()).into(holder.previewImage, new Callback() {
            @Override
            public void onSuccess() {
                listener.onStateChanged(position, ResourceLoadedState.Loaded);
            }

            @Override
            public void onError(Exception e) {
                listener.onStateChanged(position, ResourceLoadedState.Error);
            }
        });
        // Bound again each time the holder is reused, pointing its PlayerView at this item's
        // preview video.
        kohii.setUp(item.getPreviewUrl()).bind(holder.playerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the page's views once, when the page is created; the item layout must contain
     * preview_image, player_view and premium_badge.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView previewImage;
        final PlayerView playerView;
        final View premiumBadge;

        ViewHolder(View view) {
            super(view);
            previewImage = view.findViewById(R.id.preview_image);
            playerView = view.findViewById(R.id.player_view);
            premiumBadge = view.findViewById(R.id.premium_badge);
        }
    }
}
