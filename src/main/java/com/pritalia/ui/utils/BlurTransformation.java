/*
 * Glide transformation that box-blurs an image, first along each row and then along each column,
 * into a new ARGB_8888 bitmap. Each pass keeps running channel sums, so the cost per pixel does
 * not grow with the radius.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs the image with the given radius.
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output size hints are not used, so the result has the same size as the input.
        return blur(toTransform, radius);
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so images blurred at different radii are cached
        // separately.
        return "BlurTransformation(radius=" + radius + ")";
    }

    /**
     * A blurred copy of the bitmap: a horizontal then a vertical box blur of the given radius.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        // The whole image is held as packed ARGB ints, so memory use is width times height ints,
        // twice over when a blur runs.
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of 0 or less skips both passes, which gives an unblurred copy.
        if (radius > 0) {
            int[] tmp = new int[w * h];
            // The horizontal pass reads pixels into tmp, with len=w, count=h, step 1 and lines w
            // apart.
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours along one axis, with running sums: lines of length
     * len, count lines, step between neighbours, lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int len, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            int n = 0;
            // The window starts with pixels 0 to radius, or fewer if the line is shorter; for len
            // 5 and radius 1 it holds pixels 0 and 1, so n is 2.
            for (int k = 0; k <= Math.min(len - 1, radius); k++) {
                int p = in[base + k * step];
                // The ">>>" shift keeps alpha unsigned, and each channel is masked to 0 to 255.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                n++;
            }
            for (int i = 0; i < len; i++) {
                // Each output pixel is the window's per-channel mean; edge pixels average fewer
                // neighbours instead of padding, so with len 5 and radius 1 pixel 0 averages
                // pixels 0 and 1 and pixel 4 averages 3 and 4.
                out[base + i * step] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                // Before the next pixel, the right edge grows by one; for i=1, radius 1, pixel 3
                // joins and n becomes 4.
                int add = i + radius + 1;
                if (add < len) {
                    int p = in[base + add * step];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    n++;
                }
                // The left edge then drops the pixel that leaves the window; pixel 0 goes and n
                // returns to 3, giving pixels 1 to 3 for i=2.
                int drop = i - radius;
                if (drop >= 0) {
                    int p = in[base + drop * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    n--;
                }
            }
        }
    }
}
