/*
 * Multiplies a bitmap by a colour into a new ARGB_8888 copy and extracts a Palette from the
 * result, all inside a lazy Single.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.palette.graphics.Palette;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Tints a bitmap with a colour and takes the palette of the result.
 */
public class BitmapTinter {

    public static SingleSource<Palette> tint(Bitmap bitmap, int color) {
        // fromCallable defers the drawing until subscription, so the caller picks the thread with
        // subscribeOn. The source bitmap is only read, never changed.
        return Single.fromCallable(() -> {
            Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // MULTIPLY scales each channel of the pixel by the colour's channel. For example, a
            // grey pixel (128,128,128) tinted with pure red becomes (128,0,0); white takes the
            // full colour and black stays black.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
            return Palette.from(tinted).generate();
        });
    }
}
