/*
 * Fetches the server's map list, downloads one map's JSON into local storage and deletes stored
 * maps. list and downloadMap check the config and build a URL with url. They then fetch the bytes
 * with get on a new thread and hand the outcome to post, which runs it on the main looper for the
 * config's callback. getLocalConfigPathForMap fixes the on-disk layout of one folder per map id,
 * and both remove methods rely on it. release clears mConfig, which makes later requests return
 * false and drops results still on their way.
 */
package com.renlevex.VisioSample.Blocks;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Utils.InstallHelper;
import com.renlevex.libVisioMove.VgIApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the map server. The list is read from
 * {server}/{hash}/{hash slot index file} (the "/{hash}" part only when a hash is set), and a map
 * {name} from {server}/{hash}/{name}.json; a downloaded map is kept as {storage}/{name}/map.json.
 * Requests run on their own thread; the callback hears the results on the UI thread.
 */
public class VgMyRemoteMapManagerImpl implements VgMyRemoteMapManager {

    /**
     * Every stored map uses this name inside its own folder. removeLocalMaps treats only folders
     * holding it as maps.
     */
    private static final String MAP_FILE = "map.json";

    private Fragment mFragment;
    private VgMyRemoteMapManagerConfig mConfig;
    private final String mStoragePath;
    private final String mTempPath;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker thread
     * finished.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public VgMyRemoteMapManagerImpl(Fragment pFragment, VgIApplication pApplication, VgMyRemoteMapManagerConfig pConfig,
                                    String pStoragePath, String pTempPath) {
        mFragment = pFragment;
        mConfig = pConfig;
        mStoragePath = pStoragePath;
        mTempPath = pTempPath;
    }

    /**
     * Trailing slashes are stripped before joining. For example, base "srv//", hash "ab" and file
     * "x.json" give "srv/ab/x.json" rather than "srv///ab/x.json".
     */
    private String url(String pFile) {
        String lBase = mConfig.mServerURL;
        while (lBase.endsWith("/")) {
            lBase = lBase.substring(0, lBase.length() - 1);
        }
        // A null or empty hash leaves that path segment out, giving {server}/{file}.
        if (mConfig.mHash != null && !mConfig.mHash.isEmpty()) {
            lBase += "/" + mConfig.mHash;
        }
        return lBase + "/" + pFile;
    }

    /**
     * Reads the whole response body into memory. Any status other than 200 becomes an IOException
     * naming the code and URL, so callers handle a single failure path. The connection is
     * disconnected in the finally block whether the read succeeds or fails.
     */
    private static byte[] get(String pUrl) throws IOException {
        HttpURLConnection lConnection = (HttpURLConnection) new URL(pUrl).openConnection();
        try {
            if (lConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + lConnection.getResponseCode() + " for " + pUrl);
            }
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            try (InputStream lIn = lConnection.getInputStream()) {
                byte[] lBuffer = new byte[8192];
                int lRead;
                // The loop ends at end of stream (-1), and also on a read of 0.
                while ((lRead = lIn.read(lBuffer)) > 0) {
                    lOut.write(lBuffer, 0, lRead);
                }
            }
            return lOut.toByteArray();
        } finally {
            lConnection.disconnect();
        }
    }

    /** Results reach the callback unless the manager was released meanwhile (its screen is gone). */
    private void post(final Runnable pRunnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConfig != null) {
                    pRunnable.run();
                }
            }
        });
    }

    @Override
    public boolean list() {
        // Returns false without starting a thread when there is no config, callback or server URL.
        // A true result only means the request started; the answer comes later through the
        // callback.
        if (mConfig == null || mConfig.mCallback == null || mConfig.mServerURL == null || mConfig.mServerURL.isEmpty()) {
            return false;
        }
        // The callback and URL are captured before the thread starts, so the request keeps its
        // target even if the config changes meanwhile.
        final VgMyRemoteMapManagerCallback lCallback = mConfig.mCallback;
        final String lUrl = url(mConfig.mHashSlotIndexFilename);
        new Thread(new Runnable() {
            @Override
            public void run() {
                VgMyMapManagerListParser lList = null;
                try {
                    // The body is decoded as UTF-8 before parsing. An IOException leaves lList
                    // null, which is reported as eFailed with a null list.
                    lList = new VgMyMapManagerListParser(new String(get(lUrl), "UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final VgMyMapManagerListParser lResult = lList;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (lResult == null) {
                            lCallback.listFinished(VgMyRemoteMapManagerImpl.this, VgMyRemoteMapManagerCallback.ErrorCode.eFailed, null);
                        } else {
                            lCallback.listFinished(VgMyRemoteMapManagerImpl.this, VgMyRemoteMapManagerCallback.ErrorCode.eSuccess, lResult);
                        }
                    }
                });
            }
        }, "VgMyRemoteMapManager list").start();
        return true;
    }

    @Override
    public boolean downloadMap(final VgMyMapManagerListParser.Entry pMapEntry) {
        // Entries the parser did not mark valid are rejected before any network work.
        if (mConfig == null || mConfig.mCallback == null || pMapEntry == null || !pMapEntry.mValid) {
            return false;
        }
        final VgMyRemoteMapManagerCallback lCallback = mConfig.mCallback;
        // The entry's name is used both as the remote file stem and as the local folder name.
        final String lUrl = url(pMapEntry.mName + ".json");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean lSuccess = false;
                try {
                    // Downloaded to the temporary folder first, so a failed download leaves the
                    // installed map as it was.
                    File lTemp = new File(mTempPath, pMapEntry.mName + ".json");
                    InstallHelper.copy(new java.io.ByteArrayInputStream(get(lUrl)), lTemp);
                    File lTarget = new File(getLocalConfigPathForMap(pMapEntry.mName));
                    // This creates {storage}/{name} on the first download. It returns false when
                    // the folder already exists, so the rename below decides success.
                    lTarget.getParentFile().mkdirs();
                    // If the first rename fails, for instance because a map is already installed
                    // there, the old file is deleted and the rename is tried once more. Success
                    // means the new file now sits at the target path.
                    lSuccess = lTemp.renameTo(lTarget) || (lTarget.delete() && lTemp.renameTo(lTarget));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final VgMyRemoteMapManagerCallback.ErrorCode lError = lSuccess
                        ? VgMyRemoteMapManagerCallback.ErrorCode.eSuccess : VgMyRemoteMapManagerCallback.ErrorCode.eFailed;
                post(new Runnable() {
                    @Override
                    public void run() {
                        lCallback.mapDownloadFinished(VgMyRemoteMapManagerImpl.this, lError, pMapEntry.mName);
                    }
                });
            }
        }, "VgMyRemoteMapManager download").start();
        return true;
    }

    @Override
    public boolean removeLocalMap(String pMapId) {
        // Deletes map.json and then its folder. File.delete removes only empty directories, so any
        // other file left in the folder makes this return false even though map.json is gone.
        File lFile = new File(getLocalConfigPathForMap(pMapId));
        return lFile.delete() && lFile.getParentFile().delete();
    }

    @Override
    public boolean removeLocalMaps() {
        // The &= keeps going after a failure so every map is tried. The result is true only if all
        // were removed, and also when nothing was found.
        boolean lResult = true;
        // listFiles returns null when the storage path is missing or is not a directory, which the
        // check below handles.
        File[] lMaps = new File(mStoragePath).listFiles();
        if (lMaps != null) {
            for (File lMap : lMaps) {
                if (new File(lMap, MAP_FILE).isFile()) {
                    lResult &= removeLocalMap(lMap.getName());
                }
            }
        }
        return lResult;
    }

    @Override
    public String getLocalConfigPathForMap(String pId) {
        // Only builds {storage}/{id}/map.json as an absolute path; whether the file exists is not
        // checked.
        return new File(new File(mStoragePath, pId), MAP_FILE).getAbsolutePath();
    }

    @Override
    public void release() {
        // With mConfig null, list and downloadMap return false and post discards pending results.
        mConfig = null;
        mFragment = null;
    }
}
