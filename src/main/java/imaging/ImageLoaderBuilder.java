/*
 * Turns one Picasso image request into a Single<Bitmap> and is configured through the nested
 * Builder. Every subscription starts a new request. An anonymous Target forwards Picasso's success
 * or failure to the emitter, and disposing the subscription cancels the Picasso request for that
 * target.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Loads one bitmap with Picasso, from a URI or else a drawable resource, for Single.create.
 * Picasso takes the request on the main thread and answers there.
 */
public class ImageLoaderBuilder implements SingleOnSubscribe<Bitmap> {
    private final Picasso picasso;
    private final String uri;
    /**
     * Used only when uri is null. If neither uri nor resource was set, the request is made with
     * resource 0.
     */
    private final int resource;

    private ImageLoaderBuilder(Builder builder) {
        picasso = builder.picasso;
        uri = builder.uri;
        resource = builder.resource;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void subscribe(SingleEmitter<Bitmap> emitter) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Either callback ends the Single; RxJava ignores any later emitter calls.
                emitter.onSuccess(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                emitter.onError(e);
            }

            // Placeholders are not used, so nothing is emitted before the load ends.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds targets weakly; the emitter keeps this one until it is done.
        emitter.setCancellable(() -> picasso.cancelRequest(target));
        // uri wins whenever it is non-null, even if a resource was also set.
        RequestCreator request = uri != null ? picasso.load(uri) : picasso.load(resource);
        // into() runs inside subscribe, so the Single has to be subscribed on the main thread.
        request.into(target);
    }

    /**
     * Collects the three settings. Unset fields stay null or 0, and picasso must be set because
     * subscribe calls it directly.
     */
    public static final class Builder {
        private Picasso picasso;
        private String uri;
        private int resource;

        private Builder() {
        }

        public Builder picasso(Picasso picasso) {
            this.picasso = picasso;
            return this;
        }

        public Builder uri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder resource(int resource) {
            this.resource = resource;
            return this;
        }

        public ImageLoaderBuilder build() {
            return new ImageLoaderBuilder(this);
        }
    }
}
