/*
 * Replaces MediaStore.Images.Media.getBitmap under Robolectric with a decode of whatever stream
 * the resolver opens for the Uri.
 */
package com.pritalia.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's picture store reads the picture at the Uri: Robolectric's own shadow gives a blank
 * 100x100 bitmap for any Uri, so the shared selfie showed none of the picture.
 */
@Implements(MediaStore.Images.Media.class)
public class RealImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed even when decoding throws, and an IOException from opening it
        // reaches the caller; data BitmapFactory cannot decode yields null.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
