/*
 * Keeps two stores on disk: downloaded replies under file names made from their URLs, and a local
 * store of images and a serialized map of values. fetch decides freshness from the cache file's
 * modification time. On a fresh hit it posts onReady to the main looper; otherwise it hands a
 * DownloaderRequest to Downloader, whose listener runs onReady or onFailed. getFlux's onReady
 * passes the cache file name to a JSON AfterProcesser, and getImage's onReady decodes the file.
 * init must run before any path or store method, because until then the directories and sObjects
 * are null.
 */
package com.pritalia.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.Parser;
import com.pritalia.downloader.Downloader;
import com.pritalia.downloader.DownloaderRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's file cache: downloaded replies and images (in the cache directory, kept for the age
 * each caller gives), and a small local store of images and values (in the files directory).
 */
public class URCache {

    /**
     * Name of the single file, inside the store directory, that holds the serialized value map.
     */
    private static final String STORE_FILE = "values";

    /**
     * Assigned last in init, so a non-null value also means the store directory and value map are
     * set.
     */
    private static File sCacheDir;
    private static File sStoreDir;
    /**
     * Every access goes through a synchronized method, and every change is written straight back
     * by saveCache.
     */
    private static HashMap<String, Object> sObjects;

    /**
     * Sets the directories and reads the stored values; later calls change nothing.
     */
    public static synchronized void init(Context context) {
        // Guard for repeated calls; the method is synchronized, so only the first caller builds
        // the directories and reads the map.
        if (sCacheDir != null) {
            return;
        }
        // Prefers the application context, falling back to the given one when
        // getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File cacheDir = new File(app.getCacheDir(), "urcache");
        File storeDir = new File(app.getFilesDir(), "urcache");
        cacheDir.mkdirs();
        storeDir.mkdirs();
        // The values are loaded before sCacheDir is set, so init only reports itself done once the
        // map exists.
        sObjects = readObjects(new File(storeDir, STORE_FILE));
        sStoreDir = storeDir;
        sCacheDir = cacheDir;
    }

    /**
     * A file name for the reply of a URL: the MD5 of the URL in hex, so any URL (query, token)
     * gives a short, valid and distinct name.
     */
    public static String convertUrlToPath(String url) {
        try {
            // The 16-byte digest read as a positive BigInteger is zero-padded to exactly 32 hex
            // digits, even when the digest starts with zero bytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return url.replaceAll("[^A-Za-z0-9._-]", "_");
        }
    }

    /**
     * Resolves against sCacheDir, so it needs init first.
     */
    public static String getCachePathForFilename(String filename) {
        return new File(sCacheDir, filename).getAbsolutePath();
    }

    /**
     * Opens a cached reply by its file name, or by its full path as the downloader reports it.
     */
    public static InputStream getElementFromCache(String filename) throws FileNotFoundException {
        // An absolute path is opened as given; a bare name is looked up in the cache directory. A
        // missing file throws FileNotFoundException.
        File file = new File(filename);
        if (!file.isAbsolute()) {
            file = new File(getCachePathForFilename(filename));
        }
        return new FileInputStream(file);
    }

    /**
     * Parses the cached reply of the URL when it is younger than maxAgeMs and bypassCache is false,
     * else downloads it first. The callback is told on the main thread.
     */
    public static <T> void getFlux(Context ctx, String url, long maxAgeMs, boolean bypassCache,
                                   final DataCallback<T> callback, Parser<T> parser) {
        // The processer is built before fetch, so both outcomes share the same callback.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser<>(callback, parser);
        fetch(ctx, url, maxAgeMs, bypassCache, new Runnable() {
            @Override
            public void run() {
                // Passes the bare file name; getElementFromCache resolves it against the cache
                // directory.
                processer.doProcessing(convertUrlToPath(url));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A failed download reaches the callback through deliver, with no data and a
                // message naming the URL.
                AfterProcesser.deliver(callback, null, null, "download failed: " + url);
            }
        });
    }

    public static void getImage(Context ctx, String url, long maxAgeMs, DataCallback<Bitmap> callback) {
        // A view width of 0 skips the bounds pass in decode, so the image is decoded at full size.
        getImage(ctx, url, 0, maxAgeMs, callback);
    }

    /**
     * Loads an image through the cache; with a view width, it is decoded at the smallest power of
     * two scale that stays at least that wide. A failure gives null.
     */
    public static void getImage(Context ctx, String url, final int viewWidth, long maxAgeMs,
                                final DataCallback<Bitmap> callback) {
        // init must come before the path is built, since the path depends on sCacheDir.
        init(ctx);
        // The same path that fetch checks and downloads to, so decode reads the file fetch made
        // ready.
        final String path = getCachePathForFilename(convertUrlToPath(url));
        fetch(ctx, url, maxAgeMs, false, new Runnable() {
            @Override
            public void run() {
                // decode returns null when the file cannot be decoded, so the callback may get
                // null even on success.
                callback.dataLoaded(decode(path, viewWidth));
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.dataLoaded(null);
            }
        });
    }

    /**
     * Fresh means existing and younger than maxAgeMs. For example, a file written 10 minutes ago
     * with a one-hour limit gives 600000 < 3600000, a hit. A maxAgeMs of 0 or less always
     * downloads.
     */
    private static void fetch(Context ctx, String url, long maxAgeMs, boolean bypassCache,
                              final Runnable onReady, final Runnable onFailed) {
        init(ctx);
        final File file = new File(getCachePathForFilename(convertUrlToPath(url)));
        if (!bypassCache && file.exists() && System.currentTimeMillis() - file.lastModified() < maxAgeMs) {
            // Posted rather than run, so even a cache hit reaches onReady after fetch returns, on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(onReady);
            return;
        }
        DownloaderRequest request = new DownloaderRequest(url, file.getAbsolutePath(), -1,
                new DownloaderRequest.DownloadStateListener() {
                    @Override
                    public void elementDownloaded(int id, String path) {
                        onReady.run();
                    }

                    @Override
                    public void elementNotChangedSinceLastDL(int id, String path) {
                        // Touching the file restarts its age, so an unchanged reply counts as
                        // fresh for another maxAgeMs.
                        file.setLastModified(System.currentTimeMillis());
                        onReady.run();
                    }

                    @Override
                    public void elementFailed(int id, String path) {
                        // A download that failed while writing leaves part of a reply: drop it, so
                        // it is not taken for a fresh copy later. An error status writes nothing.
                        if (id < 400) {
                            file.delete();
                        }
                        onFailed.run();
                    }
                });
        // From here the outcome arrives only through the listener above.
        Downloader.callRemoteDownloader(ctx, request);
    }

    /**
     * Picks the smallest power-of-two sample whose result is still at least viewWidth wide. For
     * example, width 1000 and view 300: 1000/2=500 ≥ 300 gives 2, then 1000/4=250 < 300 stops, so
     * the image decodes about 500 wide.
     */
    private static Bitmap decode(String path, int viewWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (viewWidth > 0) {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds this call reads only the size into outWidth and returns no
            // pixels.
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= viewWidth) {
                sample *= 2;
            }
            // A fresh Options clears inJustDecodeBounds so the second call returns a bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Lets the requests of a finishing activity end without calling back into it.
     */
    public static void removeDownloadListener(Activity activity) {
        // Only a finishing activity drops its listeners; one that is not finishing keeps them.
        if (activity != null && activity.isFinishing()) {
            Downloader.removeListeners(activity);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Local store

    public static Bitmap getImage(String name) {
        File file = new File(sStoreDir, name);
        // Returns null both for a missing name and for a file BitmapFactory cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void saveImage(String name, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(new File(sStoreDir, name));
            // PNG is lossless, so the quality value has no effect; any exception is printed, not
            // thrown.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeImage(String name) {
        new File(sStoreDir, name).delete();
    }

    /**
     * A stored value: a String or a Set of Strings.
     */
    public static synchronized Object getObject(String key) {
        // Returns null for a key never stored.
        return sObjects.get(key);
    }

    public static synchronized void putObject(String key, Object value) {
        if (value instanceof Set) {
            // Stores its own HashSet copy, so later changes to the caller's set don't alter the
            // stored value.
            value = new HashSet<>((Set<?>) value);
        }
        sObjects.put(key, value);
        // Each put or remove rewrites the whole value file.
        saveCache();
    }

    public static synchronized void removeObject(String key) {
        sObjects.remove(key);
        saveCache();
    }

    /**
     * Writes the stored values to disk.
     */
    public static synchronized void saveCache() {
        // Before init there is no directory, so nothing is written.
        if (sStoreDir == null) {
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(sStoreDir, STORE_FILE)));
            out.writeObject(sObjects);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> readObjects(File file) {
        // A missing, unreadable or mistyped file gives an empty map, so init always leaves
        // sObjects non-null.
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    return (HashMap<String, Object>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>();
    }
}
