/*
 * Bundles the values that Downloader copies into the service Intent. The URL, local path and
 * listener are fixed at construction. Method, headers and POST body can be changed by setters
 * before the request is handed over.
 */
package com.pritalia.downloader;

import java.util.Map;

/**
 * One download handed to DownloadService: where to fetch, where to write the reply, how, and who
 * to tell when it is done.
 */
public class DownloaderRequest {

    /**
     * Told on the main thread once the service has answered. The int is the HTTP status (-1 when
     * no reply came), the path is the local file the reply was written to.
     */
    public interface DownloadStateListener {
        void elementDownloaded(int id, String path);

        void elementNotChangedSinceLastDL(int id, String path);

        void elementFailed(int id, String path);
    }

    private final String url;
    private final String localPath;
    /**
     * May be null, in which case Downloader drops the answer without telling anyone.
     */
    private final DownloadStateListener listener;
    /**
     * Defaults to GET, so a request with no setMethod call is a GET.
     */
    private String method = DownloadService.METHOD_GET;
    /**
     * Null means no headers extra is put on the Intent.
     */
    private Map<String, String> extraHeaders;
    private String postData;

    public DownloaderRequest(String url, String localPath, int id, DownloadStateListener listener) {
        this.url = url;
        this.localPath = localPath;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public DownloadStateListener getListener() {
        return listener;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Read only when callRemoteDownloader builds the Intent. Setting the method, headers or body
     * after that has no effect on the download already started.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
