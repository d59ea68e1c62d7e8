/*
 * Copies the map asset out of the APK into the app's private files on a background thread and
 * records the copied file's path in the preferences. It then reports the result to the listener on
 * the main thread. startInstall starts the thread. copy does the byte copying and closes both
 * streams. The listener always receives RESULT_OK or RESULT_CANCELED together with the same intent
 * it was given, so callers can match the result to their request.
 */
package com.renlevex.VisioSample.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the map that ships with the app: the asset MAP_ASSET is copied into the app's files,
 * and its path is written under "vg_config_xml" in the preferences named by the intent's
 * "preferenceID" extra. The listener hears the result on the UI thread.
 */
public class InstallHelper {

    public static final String MAP_ASSET = "renlevex/map.json";

    public interface MapInstallListener {
        void installFinished(int pResult, Intent pData);
    }

    private final Activity mActivity;
    private final MapInstallListener mListener;

    public InstallHelper(Activity pActivity, MapInstallListener pListener) {
        mActivity = pActivity;
        mListener = pListener;
    }

    public void startInstall(final Intent pIntent) {
        final Context lContext = mActivity.getApplicationContext();
        // The "preferenceFile" preferences are used when the intent carries no "preferenceID"
        // extra.
        final String lPreferenceId = pIntent.hasExtra("preferenceID") ? pIntent.getStringExtra("preferenceID") : "preferenceFile";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result stays RESULT_CANCELED unless both the copy and the preference write
                // finish without an IOException.
                int lResult = Activity.RESULT_CANCELED;
                try {
                    // The asset path is kept below the files folder, so the copy lands in the
                    // subfolder of the same name, which copy creates.
                    File lFile = new File(lContext.getFilesDir(), MAP_ASSET);
                    copy(lContext.getAssets().open(MAP_ASSET), lFile);
                    lContext.getSharedPreferences(lPreferenceId, Context.MODE_PRIVATE).edit()
                            .putString("vg_config_xml", lFile.getAbsolutePath()).commit();
                    lResult = Activity.RESULT_OK;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final int lFinalResult = lResult;
                // A Handler on the main looper runs the callback on the UI thread whichever thread
                // did the copy, so the listener may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.installFinished(lFinalResult, pIntent);
                    }
                });
            }
        }, "InstallHelper").start();
    }

    /**
     * Copies the stream into the file, creating its folder; the stream is closed.
     */
    public static void copy(InputStream pIn, File pFile) throws IOException {
        // The parent folder must exist before FileOutputStream can create the file.
        pFile.getParentFile().mkdirs();
        try (InputStream lIn = pIn; OutputStream lOut = new FileOutputStream(pFile)) {
            byte[] lBuffer = new byte[8192];
            int lRead;
            // Each pass writes only the lRead bytes just read, so a partial last buffer is copied
            // without stale bytes.
            while ((lRead = lIn.read(lBuffer)) > 0) {
                lOut.write(lBuffer, 0, lRead);
            }
        }
    }
}
