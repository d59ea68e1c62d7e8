/*
 * Keeps a static list of outstanding requests, each wrapped in a Handler on the main thread. For
 * each request it starts DownloadService with an Intent carrying the URL, target path, method,
 * body, headers and a Messenger for that Handler. When the service replies, the Handler takes
 * itself off the list and calls the request's listener with the outcome. An activity that goes
 * away calls removeListeners, which drops its entries so that a late reply is ignored. Every
 * access to the list is locked.
 */
package com.pritalia.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hands DownloaderRequests to DownloadService and brings its answers back to each request's
 * listener on the main thread.
 */
public class Downloader {

    private static final String MESSENGER_KEY = "MESSENGER_NAME";

    /** Requests still waiting for the service's answer. */
    private static final List<Pending> PENDING = new ArrayList<>();

    public static void callRemoteDownloader(Context context, DownloaderRequest request) {
        Pending pending = new Pending(context, request);
        // The request is added before startService, so the reply's handler always finds its entry.
        // The lock is needed because removeListeners and handleMessage touch the same list.
        synchronized (PENDING) {
            PENDING.add(pending);
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.URL_KEY, request.getUrl());
        intent.putExtra(DownloadService.PATH_KEY, request.getLocalPath());
        intent.putExtra(DownloadService.METHOD_KEY, request.getMethod());
        intent.putExtra(DownloadService.POST_DATA_KEY, request.getPostData());
        if (request.getExtraHeaders() != null) {
            // Copied into a HashMap because the Intent extra needs a Serializable value. The copy
            // also means later edits to the request's map don't reach the service.
            intent.putExtra(DownloadService.EXTRA_HEADERS_KEY, new HashMap<>(request.getExtraHeaders()));
        }
        // The service runs one download per URL at a time and answers every messenger registered
        // under the callback name of that download. The local path names the download, so a
        // second request for the same file shares the running one's answer, while two POSTs to
        // one URL with different target files (the SOAP calls) are answered apart.
        intent.putExtra(DownloadService.CALLBACK_KEY, request.getLocalPath());
        // The service replies through this Messenger, and the reply is delivered to the Pending
        // handler's handleMessage on the main looper.
        intent.putExtra(MESSENGER_KEY, new Messenger(pending));
        context.startService(intent);
    }

    /**
     * Forgets the listeners of the requests that this activity made, so that no answer reaches it
     * once it is finishing.
     */
    public static void removeListeners(Activity activity) {
        synchronized (PENDING) {
            // Iterates backwards so that each removal does not shift entries not yet visited.
            for (int i = PENDING.size() - 1; i >= 0; i--) {
                // Compares by identity, so only requests made with this exact activity are
                // dropped. Requests made with the application context stay.
                if (PENDING.get(i).context == activity) {
                    PENDING.remove(i);
                }
            }
        }
    }

    /**
     * Receives the service's answer for one request: succes with 304 means the local copy is
     * still good, succes alone a new copy, anything else a failure. The HTTP status is handed on
     * as the id, so callers can tell a 401 from other failures.
     */
    private static final class Pending extends Handler {
        private final Context context;
        private final DownloaderRequest request;

        Pending(Context context, DownloaderRequest request) {
            // Bound to the main looper, so listeners run on the main thread whichever thread
            // called callRemoteDownloader.
            super(Looper.getMainLooper());
            this.context = context;
            this.request = request;
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (PENDING) {
                // remove returns false when removeListeners has already dropped this request, and
                // the answer is then ignored. Removing first means each request is answered at
                // most once. The lock is released before the listener runs.
                if (!PENDING.remove(this) || request.getListener() == null) {
                    return;
                }
            }
            // The status is -1 when the reply carries no status code.
            int status = msg.getData().getInt(DownloadService.STATUSCODE_KEY, -1);
            // The key must match the one the service writes, spelled as it stands. A missing key
            // reads as false, which counts as a failure.
            boolean success = msg.getData().getBoolean("succes");
            String path = request.getLocalPath();
            // For example, success with 304 calls elementNotChangedSinceLastDL(304, path), success
            // with 200 calls elementDownloaded(200, path), and a failed reply with 401 calls
            // elementFailed(401, path).
            if (success && status == 304) {
                request.getListener().elementNotChangedSinceLastDL(status, path);
            } else if (success) {
                request.getListener().elementDownloaded(status, path);
            } else {
                request.getListener().elementFailed(status, path);
            }
        }
    }
}
