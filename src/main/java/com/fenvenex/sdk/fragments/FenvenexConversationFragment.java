/*
 * Hosts a chat conversation as a support Fragment: a WebView shows the thread loaded from the
 * server, and a native text field with send and attach buttons sits below it. Messages typed or
 * uploaded are serialized with Gson and passed to the page's mobileViewControl script through
 * javascript: URLs. Picker and camera results flow through onActivityResult into uploadFile, and
 * the upload task reports back through this fragment's RequestListener methods, which post the
 * returned attachment as a message. A small state machine (setState) picks between the loaded page
 * and offline, checking or failed overlays. The instance is retained across configuration changes,
 * so views are rebuilt while fields such as the auth token and task references persist.
 */
package com.fenvenex.sdk.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvenex.sdk.R;
import com.fenvenex.sdk.exception.BaseException;
import com.fenvenex.sdk.fragments.dialog.FileDownloadProgressDialog;
import com.fenvenex.sdk.fragments.dialog.FileUploadProgressDialog;
import com.fenvenex.sdk.fragments.dialog.UploadSourceDialogFragment;
import com.fenvenex.sdk.io.FileUtil;
import com.fenvenex.sdk.io.HttpDownloadTask;
import com.fenvenex.sdk.io.HttpDownloadUtility;
import com.fenvenex.sdk.io.ReachabilityRequest;
import com.fenvenex.sdk.io.request.BaseRequest;
import com.fenvenex.sdk.io.response.BaseResponseHandler;
import com.fenvenex.sdk.io.response.UploadAttachmentResponseHandler;
import com.fenvenex.sdk.model.Attachment;
import com.fenvenex.sdk.task.RequestExecutorTask;
import com.fenvenex.sdk.task.UploadFileTask;
import com.fenvenex.sdk.util.RequestHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as click listener for the two buttons, request listener for upload tasks, download listener
 * for attachment downloads, and text watcher on the message field for the debug log panel.
 */
public class FenvenexConversationFragment extends Fragment implements View.OnClickListener,
        RequestExecutorTask.RequestListener, HttpDownloadTask.OnDownloadFinishedListener, TextWatcher {

    /**
     * Argument keys: only the business id must be present for getInstance to accept the bundle;
     * the auth token, hint and prefill are read in onCreate and may come back null.
     */
    public static final String KEY_BUSINESS_ID = "com.fenvenex.sdk.business_id";
    public static final String KEY_AUTH_TOKEN = "com.fenvenex.sdk.auth_token";
    public static final String KEY_HINT = "com.fenvenex.sdk.hint";
    public static final String KEY_PREFILL = "com.fenvenex.sdk.prefill";

    public static final String TAG_CONVERSATION_FRAGMENT = "com.fenvenex.sdk.fragment_conversation";
    private static final String TAG_PROGRESS_DOWNLOAD = "com.fenvenex.sdk.progress_download";
    private static final String TAG_PROGRESS_UPLOAD = "com.fenvenex.sdk.progress_upload";

    /**
     * NORMAL hides the overlays and loads the page; OFFLINE, FAILED_TO_LOAD_WEBVIEW and
     * CHECKING_FOR_CONNECTION each show their own overlay view and hide the other two.
     */
    private enum State {
        NORMAL,
        CALIFORNIA,
        OFFLINE,
        CHECKING_FOR_CONNECTION,
        FAILED_TO_LOAD_WEBVIEW
    }

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_PICTURE_CAMERA = 0;
    private static final int REQUEST_PICTURE_GALLERY = 1;
    private static final int REQUEST_PICK_FILE = 2;

    /**
     * Absolute path of the camera output file, set in onCameraPressed and read back when the
     * camera returns, because the camera result carries no data of its own here.
     */
    private String fileName;

    private String authToken;

    private EditText etMessage;
    private ImageButton btSend;
    private ImageButton btAttach;
    private WebView webView;
    private TextView tvOffline;
    private TextView tvFailedToLoad;
    private View vCheckingConnection;
    private TextView tvDebug;

    /**
     * Kept so cancelUpload and cancelDownload can stop the running task; the download reference is
     * set to null by each download callback.
     */
    private UploadFileTask uploadFileTask;
    private HttpDownloadTask httpDownloadTask;

    /**
     * Null until onActivityCreated picks a first state; setState compares against it to skip
     * repeats.
     */
    private State state;

    private String prefilledMessage;
    private String hint;

    /**
     * Accumulates every console line the page logs; nothing here clears it, so it grows for the
     * life of the retained instance.
     */
    private StringBuffer jsLogBuffer = new StringBuffer();

    /**
     * Throws IllegalArgumentException for a null bundle or one without the business id key; the
     * bundle becomes the fragment's arguments, so the framework restores it on recreation.
     */
    public static final FenvenexConversationFragment getInstance(Bundle args) {
        if (args == null || !isValid(args)) {
            throw new IllegalArgumentException("Bundle is missing a key for fragment to be constructed.");
        }

        FenvenexConversationFragment fenvenexConversationFragment = new FenvenexConversationFragment();
        fenvenexConversationFragment.setArguments(args);
        return fenvenexConversationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        authToken = args.getString(KEY_AUTH_TOKEN);
        prefilledMessage = args.getString(KEY_PREFILL);
        hint = args.getString(KEY_HINT);

        // With a retained instance onCreate runs once, so the arguments are parsed once, while
        // onCreateView and onActivityCreated run again for each new view.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // this should only happen once
        if (savedInstanceState == null && prefilledMessage != null) {
            // On recreation savedInstanceState is non-null, so text the user edited and the
            // EditText restored is not overwritten by the prefill.
            etMessage.setText(prefilledMessage);
            // Puts the cursor after the prefilled text, e.g. a prefill of "Hi" gives selection
            // index 2.
            etMessage.setSelection(prefilledMessage.length());
            etMessage.requestFocus();
        }

        if (hint != null) {
            etMessage.setHint(hint);
        }

        // The watcher only serves the debug panel check in onTextChanged.
        etMessage.addTextChangedListener(this);

        // Despite its name this is the WebView, used as the reference view for measuring the
        // visible window.
        final View activityRootView = getView().findViewById(R.id.webview);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Root height minus visible frame height; e.g. root 1920 with a frame from
                        // 0 to 1100 gives 820, above the 100 px threshold, so the keyboard is
                        // treated as open and the page is scrolled down; no scroll is sent until
                        // onPageFinished clears isLoading.
                        final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 100 && !isLoading) {
                            // keyboard is open
                            scrollToBottom();
                        }
                    }
                });

        // A retained instance gets a new view here, so the state is entered afresh.
        state = null;
        // With ACCESS_NETWORK_STATE the ConnectivityManager answers at once; without it a
        // reachability request decides later, with the checking overlay shown meanwhile.
        if (hasNetworkStatePermission()) {
            if (isNetworkConnected()) {
                setState(State.NORMAL);
            } else {
                setState(State.OFFLINE);
            }
        } else {
            setState(State.CHECKING_FOR_CONNECTION);
            checkForNetworkConnectivityWithoutPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLoading stays true until the first onPageFinished, so no resume call reaches the page
        // before it has loaded.
        if (!isLoading) {
            webView.loadUrl("javascript:mobileViewControl.resume()");
        }
    }

    public void scrollToBottom() {
        // Only sent in NORMAL, the one state in which setState has loaded the conversation page.
        if (state == State.NORMAL) {
            webView.loadUrl("javascript:mobileViewControl.scrollBottom()");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before onActivityCreated, which relies on the views assigned here.
        View v = inflater.inflate(R.layout.fragment_conversation, container, false);
        etMessage = (EditText) v.findViewById(R.id.etMessage);
        btSend = (ImageButton) v.findViewById(R.id.btSend);
        btSend.setOnClickListener(this);

        btAttach = (ImageButton) v.findViewById(R.id.btAttachment);
        btAttach.setOnClickListener(this);

        webView = (WebView) v.findViewById(R.id.webview);

        // Pages are cached in the app cache directory and loaded with LOAD_DEFAULT at first;
        // onReceivedError treats LOAD_DEFAULT as the mark of a first failed attempt.
        webView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);

        tvOffline = (TextView) v.findViewById(R.id.tvOffline);
        tvFailedToLoad = (TextView) v.findViewById(R.id.tvFailedToLoad);
        vCheckingConnection = v.findViewById(R.id.vCheckingConnection);
        tvDebug = (TextView) v.findViewById(R.id.tvDebug);
        scrollViewDebug = (ScrollView) v.findViewById(R.id.scrollViewDebug);
        // Tapping the debug text hides the debug panel again.
        tvDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollViewDebug.setVisibility(View.GONE);
            }
        });
        return v;
    }

    private void setState(State state) {
        // Repeating the current state does nothing, which is why onActivityCreated resets state to
        // null first; each entry into NORMAL reloads getUrl and installs fresh web and chrome
        // clients.
        if (state != this.state) {
            this.state = state;

            if (state == State.NORMAL) {
                tvOffline.setVisibility(View.GONE);
                tvFailedToLoad.setVisibility(View.GONE);
                vCheckingConnection.setVisibility(View.GONE);
                webView.loadUrl(getUrl());
                webView.setWebViewClient(new FenvenexWebViewClient());
                webView.setWebChromeClient(new FenvenexChromeClient());
            } else if (state == State.OFFLINE) {
                tvOffline.setVisibility(View.VISIBLE);
                tvFailedToLoad.setVisibility(View.GONE);
                vCheckingConnection.setVisibility(View.GONE);
            } else if (state == State.FAILED_TO_LOAD_WEBVIEW) {
                tvFailedToLoad.setVisibility(View.VISIBLE);
                tvOffline.setVisibility(View.GONE);
                vCheckingConnection.setVisibility(View.GONE);
            } else if (state == State.CHECKING_FOR_CONNECTION) {
                vCheckingConnection.setVisibility(View.VISIBLE);
                tvFailedToLoad.setVisibility(View.GONE);
                tvOffline.setVisibility(View.GONE);
            }
        }
    }

    private static boolean isValid(Bundle args) {
        // Only the business id key is checked; the other keys are optional.
        return args.containsKey(KEY_BUSINESS_ID);
    }

    @Override
    public void onClick(View v) {
        if (v == btSend) {
            // The text is trimmed before checking and sending, e.g. "  hi " sends "hi", while a
            // field of only spaces shows the form error and sends nothing.
            if (etMessage.getText().toString().trim().length() > 0) {
                sendMessage(etMessage.getText().toString().trim(), null);
                etMessage.setText(null);
            } else {
                etMessage.setError(getResources().getString(R.string.conversation_form_error));
            }
        } else if (v == btAttach) {
            UploadSourceDialogFragment usdf = new UploadSourceDialogFragment();
            // Shows the upload source dialog under a fixed tag.
            usdf.show(getFragmentManager(), "com.fenvenex.sdk.fragment_upload_source");
        }
    }

    private void sendMessage(String messageStr, Attachment attachment) {
        Message message = new Message();
        message.text = messageStr;
        message.attachment = attachment;

        // Gson leaves out null fields by default, so a text message becomes {"text":"hi"} and an
        // attachment message carries no text key.
        Gson gson = new Gson();
        String json = gson.toJson(message);
        // The JSON is placed directly as the object argument of the page's postNewMessage call.
        webView.loadUrl("javascript:mobileViewControl.postNewMessage(" + json + ")");
    }

    @Override
    public void onDownloadFinished(HttpDownloadUtility.Download download) {
        if (download != null) {
            // Opens the downloaded file from the external storage root with the download's content
            // type; when download is null nothing is opened, but the task and dialog are still
            // cleared.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" +
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + download.getFileName()), download.getContentType());
            startActivity(i);
        }

        httpDownloadTask = null;
        dismissDownloadDialog();
    }

    @Override
    public void onDownloadFailed(String path) {
        Toast.makeText(getActivity(), R.string.common_download_failed, Toast.LENGTH_SHORT).show();
        httpDownloadTask = null;
        dismissDownloadDialog();
    }

    @Override
    public void onDownloadCancelled(String path) {
        // Only drops the task reference; cancelDownload dismisses the dialog itself.
        httpDownloadTask = null;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Any active network counts as connected; the NetworkInfo connection state is not
        // consulted.
        return ni != null;
    }

    private boolean hasNetworkStatePermission() {
        // Checks whether the manifest grants this package the permission, via PackageManager.
        PackageManager pm = getActivity().getPackageManager();
        int hasPerm = pm.checkPermission(
                Manifest.permission.ACCESS_NETWORK_STATE,
                getActivity().getPackageName());
        return hasPerm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the ACCESS_NETWORK_STATE permission is not granted, sends a
     * heartbeat request to check the connectivity status.
     */
    private void checkForNetworkConnectivityWithoutPermission() {
        // Any answer from the server, success or a failed response, means the server is reachable
        // and moves to NORMAL; only an exception moves to OFFLINE, and an unauthorized answer
        // leaves the checking overlay shown.
        ReachabilityRequest request = new ReachabilityRequest();
        BaseResponseHandler responseHandler = new BaseResponseHandler();
        request.setResponseHandler(responseHandler);
        RequestExecutorTask ret = new RequestExecutorTask(request, responseHandler);
        ret.addRequestListener(new RequestExecutorTask.RequestListener() {
            @Override
            public void onRequestStarted(BaseRequest request) {

            }

            @Override
            public void onSuccessfulRequest(BaseRequest request, BaseResponseHandler response) {
                setState(State.NORMAL);
            }

            @Override
            public void onUnauthorizedRequest(BaseRequest request, BaseResponseHandler response) {

            }

            @Override
            public void onFailedRequest(BaseRequest request, BaseResponseHandler response) {
                setState(State.NORMAL);
            }

            @Override
            public void onFailedRequestWithException(BaseRequest request, BaseException e) {
                setState(State.OFFLINE);
            }

            @Override
            public void onRequestProgress(BaseRequest request, double percentage) {

            }

            @Override
            public void onRequestCancelled(BaseRequest request) {

            }
        });
        // Runs the reachability check in parallel with other tasks.
        ret.executeParallel();
    }

    private String getUrl() {
        // Builds the page address, e.g. locale en_US and offset 120 give
        // serverUrl/android/<token>/en_US/120; shouldOverrideUrlLoading compares against this
        // exact string to keep the page in the WebView.
        String url = com.fenvenex.sdk.FenvenexSharedAPI.serverUrl + "/android/" + authToken + "/" + getLocale() + "/" + getUTCoffset();
        return url;
    }

    private int getUTCoffset() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // The offset at the current instant, daylight saving included, in milliseconds divided
        // into minutes: 7200000 gives 120, and zones west of UTC give negatives such as -300.
        return tz.getOffset(now.getTime()) / 60000;
    }

    private String getLocale() {
        // Locale.toString gives forms such as "en_US" or "fr".
        return Locale.getDefault().toString();
    }


    //****************************************************************************
    // INTERFACES AND CALLBACKS
    //****************************************************************************

    public void onPickGalleryPressed() {
        // Limits the picker to images; the result returns under REQUEST_PICTURE_GALLERY.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, REQUEST_PICTURE_GALLERY);
    }

    public void onPickFilePressed() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type; the result returns under REQUEST_PICK_FILE and is handled like the
        // gallery case.
        galleryIntent.setType("*/*");
        startActivityForResult(galleryIntent, REQUEST_PICK_FILE);
    }

    public void onCameraPressed() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The directory is created first so the camera has somewhere to write; the file is named
        // camera<millis>.jpg, and the full path is kept in fileName for onActivityResult.
        Environment.getExternalStoragePublicDirectory("/fenvenex").mkdirs();
        fileName = Environment.getExternalStoragePublicDirectory("/fenvenex")
                + "/camera"
                + Calendar.getInstance().getTimeInMillis()
                + ".jpg";
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning it
        // in the result intent.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        startActivityForResult(camera, REQUEST_PICTURE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri selectedImage;
        switch (requestCode) {
            case REQUEST_PICTURE_CAMERA:
                // Cancelled results are ignored; the camera file is uploaded under its full path
                // as the name, and a missing file is only printed.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        uploadFile(fileName, "image/jpeg", getActivity().getContentResolver().openInputStream(Uri.fromFile(new File(fileName))));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PICTURE_GALLERY:
            case REQUEST_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // Name and MIME type are resolved from the content URI by FileUtil; an
                    // IOException while opening the stream shows a generic error toast.
                    selectedImage = data.getData();
                    String fileName = FileUtil.getFileName(getActivity(), data.getData());
                    String mimeType = FileUtil.getMimeType(getActivity(), data.getData());
                    try {
                        uploadFile(fileName, mimeType, getActivity().getContentResolver().openInputStream(selectedImage));
                    } catch (IOException e) {
                        Toast.makeText(getActivity(), R.string.common_error_occured, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void uploadFile(String fileName, String mimeType, InputStream inputStream) {
        // Uploads to serverUrl + "/files" with this fragment as listener, so the result arrives in
        // onSuccessfulRequest and the other request callbacks; a new upload replaces the held task
        // reference.
        uploadFileTask = RequestHelper.getFileUploadTask(authToken, com.fenvenex.sdk.FenvenexSharedAPI.serverUrl + "/files", fileName, inputStream, mimeType, null, this);
        uploadFileTask.executeParallel();
        showUploadDialog();
    }

    private void showUploadDialog() {
        FileUploadProgressDialog fileUploadProgressDialog = new FileUploadProgressDialog();
        fileUploadProgressDialog.show(getFragmentManager(), TAG_PROGRESS_UPLOAD);
    }

    private void dismissUploadDialog() {
        // Found by tag, so a missing dialog is simply skipped; dismissAllowingStateLoss lets a
        // late callback dismiss it after state has been saved.
        DialogFragment progressDialog = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_PROGRESS_UPLOAD);
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    //****************************************************************************
    // REQUEST LISTENER
    //****************************************************************************
    @Override
    public void onRequestStarted(BaseRequest request) {

    }

    @Override
    public void onSuccessfulRequest(BaseRequest request, BaseResponseHandler response) {
        // The cast holds because this listener is registered only on upload tasks; the
        // reachability check uses its own anonymous listener. The uploaded attachment is posted as
        // a message without text.
        sendMessage(null, ((UploadAttachmentResponseHandler) response).getAttachment());
        dismissUploadDialog();
    }

    @Override
    public void onFailedRequest(BaseRequest request, BaseResponseHandler response) {
        dismissUploadDialog();
    }

    @Override
    public void onFailedRequestWithException(BaseRequest request, BaseException e) {
        dismissUploadDialog();
    }

    @Override
    public void onRequestProgress(BaseRequest request, double percentage) {

    }

    @Override
    public void onRequestCancelled(BaseRequest request) {

    }

    @Override
    public void onUnauthorizedRequest(BaseRequest request, BaseResponseHandler response) {
        // Shows a generic error and closes the upload dialog.
        Toast.makeText(getActivity(), R.string.common_error_occured, Toast.LENGTH_SHORT).show();
        dismissUploadDialog();
    }

    private void showDownloadDialog() {
        FileDownloadProgressDialog fileDownloadProgressDialog = new FileDownloadProgressDialog();
        fileDownloadProgressDialog.show(getFragmentManager(), TAG_PROGRESS_DOWNLOAD);
    }

    private void dismissDownloadDialog() {
        DialogFragment progressDialog = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_PROGRESS_DOWNLOAD);
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    public void cancelDownload() {
        // Cancels the task and also flags its download utility as cancelled; the dialog is
        // dismissed even when no task is running.
        if (httpDownloadTask != null) {
            httpDownloadTask.cancel(true);
            httpDownloadTask.getHttpDownloadUtility().setIsCancelled(true);
        }
        dismissDownloadDialog();
    }

    public void cancelUpload() {
        // Cancels the task and its request; the dialog is dismissed even when no upload is
        // running.
        if (uploadFileTask != null) {
            uploadFileTask.cancel(true);
            uploadFileTask.getRequest().cancel();
        }
        dismissUploadDialog();
    }

    // DEBUGGING PART
    private boolean isLoading = true;
    private ScrollView scrollViewDebug;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The panel opens only when the field's whole text equals the fixed debug string, and
        // shows a snapshot of the log taken at that moment rather than live updates.
        if (s != null && "fenvenex230508".equals(s.toString())) {
            tvDebug.setText(jsLogBuffer.toString());
            scrollViewDebug.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //****************************************************************************
    // INTERNAL CLASSES and MODELS
    //****************************************************************************
    private class FenvenexWebViewClient extends WebViewClient {
        /**
         * Three cases: the image prefix starts a download, any other address besides the
         * conversation URL opens outside the app, and the conversation URL itself stays in the
         * WebView. Returning true stops the WebView from loading the address itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean shouldOverride;
            if (url.startsWith("fenvenex://image:")) {
                url = url.replace("fenvenex://image:", "");
                httpDownloadTask = new HttpDownloadTask(url, FenvenexConversationFragment.this);
                httpDownloadTask.execute();
                showDownloadDialog();
                shouldOverride = true;
            } else if (!url.equals(getUrl())) {
                //this is required for external links
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app can open the link, so a generic error toast is shown.
                    Toast.makeText(getActivity(), R.string.common_error_occured, Toast.LENGTH_SHORT).show();
                }
                shouldOverride = true;
            } else {
                shouldOverride = false;
            }
            return shouldOverride;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The first error under LOAD_DEFAULT retries from the cache only; an error while
            // already cache-only shows the failed overlay. Nothing shown here sets the mode back
            // to LOAD_DEFAULT.
            if (webView.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                webView.reload();
            } else {
                setState(State.FAILED_TO_LOAD_WEBVIEW);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks that a load is in progress so onResume and the layout listener hold their
            // JavaScript calls until onPageFinished.
            isLoading = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isLoading = false;
            super.onPageFinished(view, url);
        }
    }

    private class FenvenexChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            boolean retVal = super.onConsoleMessage(consoleMessage);
            // Each line reads "[LEVEL time] message" and ends with CRLF; the superclass's return
            // value is passed through unchanged.
            jsLogBuffer.append("[" + consoleMessage.messageLevel() + " " + Calendar.getInstance().getTime() + "] "  + consoleMessage.message() + "\r\n");
            return retVal;
        }

    }

    /**
     * Gson serializes these fields under their names, "attachment" and "text", for the page's
     * postNewMessage.
     */
    private class Message {
        Attachment attachment;
        String text;
    }
}
