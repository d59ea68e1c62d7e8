/*
 * Glide transformation that returns a copy of each loaded bitmap with one colour painted over the
 * whole of it.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that lays a colour (ARGB, e.g. translucent black) over the image.
 */
public class ColorFilterTransformation extends BitmapTransformation {

    private final int color;

    public ColorFilterTransformation(Context context, int color) {
        super(context);
        this.color = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The mutable ARGB_8888 copy is drawn on, not toTransform; drawColor blends source-over,
        // so a translucent colour tints rather than hides.
        Bitmap out = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawColor(color);
        return out;
    }

    @Override
    public String getId() {
        // The colour in hex keeps each colour's results apart in Glide's cache.
        return "ColorFilterTransformation(color=" + Integer.toHexString(color) + ")";
    }
}
