package app.image;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a given height, keeping its aspect ratio. ChannelObj uses it for favicons.
 */
public final class BitmapScaler {
    private BitmapScaler() {
    }

    // The width follows the height's ratio and is at least 1 pixel.
    public static Bitmap scale(Bitmap bitmap, int height) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
