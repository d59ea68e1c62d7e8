/*
 * Static helpers behind the screens' pictures: Glide loading into ImageViews, reading and
 * down-sampling user pictures through the content resolver, caching composed bitmaps as PNG files,
 * creating camera files and registering them with the gallery, and in-memory bitmap effects. The
 * short loading overloads chain into the longer ones, passing 0 for the resource ids they lack.
 * getreducedBitmapFromUri opens the Uri twice through getInputStreamFromUri, once for the size and
 * once for the pixels. Files written by getUriFromCachedBitmap stay under IMAGE_CACHE_DIR until
 * emptyImageCache deletes them, and showOverlayViewWithBlurredBackground builds on
 * blurImageWithEffect.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image loading (Glide), picture files, and the bitmap effects of the screens.
 */
public class ImageUtils {

    /** Cropped or composed pictures are cached here, under the cache directory. */
    private static final String IMAGE_CACHE_DIR = "images";

    /** Pictures read from the user are reduced so that their longer side is at most this. */
    private static final int MAX_PICTURE_SIZE = 1024;

    public static void loadImageIntoView(Context context, ImageView imageView, String url) {
        loadImageIntoView(context, imageView, url, 0, 0);
    }

    public static void loadImageIntoView(Context context, ImageView imageView, String url, int placeholderRes) {
        // The placeholder also serves as the error picture.
        loadImageIntoView(context, imageView, url, placeholderRes, placeholderRes);
    }

    /**
     * Loads the image at url into the view. A resource id of 0 means none.
     */
    public static void loadImageIntoView(Context context, ImageView imageView, String url, int placeholderRes,
                                         int errorRes) {
        // into(imageView) replaces any load still pending on the same view, so a recycled view
        // shows only its latest url.
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(imageView);
    }

    /**
     * Loads the image at url into the view, tells the listener (may be null) of the result and
     * applies the transformations in order.
     */
    @SafeVarargs
    public static void loadImageIntoView(Context context, ImageView imageView, String url, int placeholderRes,
                                         RequestListener<String, GlideDrawable> listener,
                                         Transformation<android.graphics.Bitmap>... transformations) {
        // Unlike the other overloads, no error picture is set here.
        DrawableRequestBuilder<String> request = Glide.with(context).load(url).placeholder(placeholderRes);
        // Null or empty transformations leave Glide's default handling; bitmapTransform gets the
        // whole array at once so they run in the given order.
        if (transformations != null && transformations.length > 0) {
            request = request.bitmapTransform(transformations);
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(imageView);
    }

    /**
     * The picture at the Uri, reduced by powers of two until both sides fit MAX_PICTURE_SIZE, or
     * null if it can't be read.
     */
    public static Bitmap getreducedBitmapFromUri(Uri uri, Context context) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions into bounds, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = getInputStreamFromUri(uri, context);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            // The bounds pass has consumed the stream, so it is closed and a fresh one is opened
            // for the real decode.
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubling until both sides fit: a 3000x2000 picture fails at 1 (3000) and 2 (1500)
            // and stops at 4, decoding about 750x500.
            while (bounds.outWidth / options.inSampleSize > MAX_PICTURE_SIZE
                    || bounds.outHeight / options.inSampleSize > MAX_PICTURE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getInputStreamFromUri(uri, context);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG under the name in the image cache, and gives its Uri (null if it
     * can't be written). A later bitmap of the same name replaces it.
     */
    public static Uri getUriFromCachedBitmap(Context context, String name, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
        // isDirectory is checked first, so mkdirs returning false for an existing directory is not
        // taken as a failure.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored; try-with-resources closes the
            // stream on every path.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * A stream on the content at the Uri, or null if it can't be opened.
     */
    public static InputStream getInputStreamFromUri(Uri uri, Context context) {
        try {
            // A FileNotFoundException becomes null; callers must check for it and close the stream
            // they get.
            return context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Deletes the pictures cached by getUriFromCachedBitmap.
     */
    public static void emptyImageCache(Context context) {
        // listFiles gives null when the directory does not exist, so an empty cache is a no-op;
        // the results of delete are not checked.
        File[] files = new File(context.getCacheDir(), IMAGE_CACHE_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Sets the view's height to keep the width:height ratio, from its width (or the screen's
     * while it has none). For example 640, 440 on a 320 px wide view gives 220 px.
     */
    public static void resizeImageViewHeight(ImageView imageView, int width, int height) {
        // Before layout the view's width is 0, hence the screen width as fallback, which suits a
        // full-width view.
        int viewWidth = imageView.getWidth() > 0 ? imageView.getWidth()
                : ScreenUtils.getScreenWidth(imageView.getContext());
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Integer arithmetic rounded down: 320 * 440 / 640 = 220; width must not be 0 or this
        // throws ArithmeticException.
        int newHeight = viewWidth * height / width;
        // A view not yet given params gets new ones: full parent width and the computed height.
        if (params == null) {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
        } else {
            params.height = newHeight;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * A new empty file for the camera's picture, in the app's pictures directory.
     */
    public static File createImageFile(Activity activity) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when shared storage is unavailable; the private files
        // directory is used instead.
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        // createTempFile adds random digits between prefix and suffix and creates the empty file,
        // so two calls in the same second still get distinct names.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
    }

    /**
     * Tells the media scanner of the picture so that the gallery shows it, and gives its Uri
     * (null when there is no picture).
     */
    public static Uri galleryAddPic(File picture, Activity activity) {
        // When the camera wrote nothing there is no file, and null comes back without a broadcast.
        if (picture == null || !picture.exists()) {
            return null;
        }
        Uri uri = Uri.fromFile(picture);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        activity.sendBroadcast(mediaScanIntent);
        return uri;
    }

    /**
     * Shows a blurred copy of the bitmap in the view.
     *
     * @param grey   whether the copy is turned to grey
     * @param radius the blur radius in pixels
     * @param darken whether a translucent black is laid over it
     */
    public static void blurImageWithEffect(boolean grey, int radius, boolean darken, Bitmap bitmap,
                                           ImageView imageView, Activity activity) {
        if (bitmap == null || imageView == null) {
            return;
        }
        // The blur is done on a reduced copy: the same look for far less work.
        int scale = Math.max(1, Math.min(radius / 4, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8));
        // scale is radius / 4, capped at an eighth of the shorter side and at least 1: radius 20
        // on 800x600 gives min(5, 75) = 5, so a 160x120 copy is blurred; a radius below 4 gives
        // scale 1 and no reduction.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale),
                Math.max(1, bitmap.getHeight() / scale), true);
        // The radius shrinks by the same factor so the blur covers the same share of the picture:
        // 20 / 5 = 4 here, never below 1.
        Bitmap blurred = BlurTransformation.blur(small, Math.max(1, radius / scale));
        // The grey and dark passes paint into blurred itself through this canvas, and blurred is
        // what the view shows.
        Canvas canvas = new Canvas(blurred);
        if (grey) {
            Paint paint = new Paint();
            android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
            matrix.setSaturation(0);
            paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(matrix));
            // The desaturating paint draws an immutable copy over the original, so the canvas
            // never reads from the bitmap it is writing to.
            canvas.drawBitmap(blurred.copy(Bitmap.Config.ARGB_8888, false), 0, 0, paint);
        }
        if (darken) {
            // Alpha 100 of 255 black, drawn source-over, darkens the picture without hiding it.
            canvas.drawColor(Color.argb(100, 0, 0, 0));
        }
        imageView.setImageBitmap(blurred);
    }

    /**
     * Shows a blurred, darkened copy of the bitmap behind the view's content.
     */
    public static void showOverlayViewWithBlurredBackground(Bitmap bitmap, View view, Activity activity) {
        if (bitmap == null || view == null) {
            return;
        }
        if (view instanceof ImageView) {
            // An ImageView gets the blurred copy as its picture rather than as its background.
            blurImageWithEffect(false, 20, true, bitmap, (ImageView) view, activity);
            return;
        }
        // Otherwise a throwaway ImageView carries the result: setImageBitmap wraps it in a
        // BitmapDrawable, whose bitmap then becomes the view's background.
        ImageView blurred = new ImageView(view.getContext());
        blurImageWithEffect(false, 20, true, bitmap, blurred, activity);
        view.setBackground(new BitmapDrawable(view.getResources(),
                ((BitmapDrawable) blurred.getDrawable()).getBitmap()));
    }

    /**
     * A round copy of the bitmap: the largest centred circle, the rest transparent.
     */
    public static Bitmap cutRoundBitmap(Bitmap bitmap) {
        // The diameter is the shorter side: 400x300 gives size 300, left 50 and top 0, so the
        // middle 300x300 square is used.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle must be drawn first: SRC_IN then keeps the bitmap only where the
        // circle already is, leaving the corners transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /**
     * A copy of the bitmap with the text cut out of its middle (the letters are transparent).
     */
    public static Bitmap cutStringFromBitmap(Bitmap bitmap, String text) {
        // A mutable ARGB_8888 copy gives an alpha channel for the holes and leaves the source
        // untouched.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR sets the pixels under the glyphs to transparent instead of painting a colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(out.getHeight() * 0.6f);
        // ascent is negative, so this baseline centres the glyphs' box vertically; the text is 60%
        // of the height and is not shrunk to fit the width.
        float y = out.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, out.getWidth() / 2f, y, paint);
        return out;
    }
}
