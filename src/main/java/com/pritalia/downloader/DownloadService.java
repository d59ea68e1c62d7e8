/*
 * Runs HTTP requests described by start Intents, writes each response body to a file and reports
 * the outcome to Messengers registered under a callback name. onStartCommand either queues a
 * cancel that drops a callback's registrations, or registers the sender's Messenger and queues a
 * request, skipping a URL already in progress unless the method is POST. Each queued message gets
 * a new HandlerThread, whose ServiceHandler unpacks the bundle and calls downloadFile, which then
 * calls transmitCallbackToRequester. The static callback map, guarded by lock, and the in-progress
 * URL list, guarded by its own monitor, are shared across these threads.
 */
package com.pritalia.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadService extends Service
{
    /**
     * Bundle key for the request body, kept as a string and always sent with the JSON media type.
     */
    public static final String POST_DATA_KEY              = "postData";

    /**
     * Expects a Serializable Map of String to String; entries of other types are logged and
     * skipped in downloadFile.
     */
    public static final String EXTRA_HEADERS_KEY   = "headers";

    /**
     * When the key is absent, ServiceHandler uses GET; any name other than these five ends up as a
     * GET request.
     */
    public static final String METHOD_KEY          = "method";
    public static final String METHOD_GET          = "GET";
    public static final String METHOD_POST         = "POST";
    public static final String METHOD_PATCH        = "PATCH";
    public static final String METHOD_PUT          = "PUT";
    public static final String METHOD_DELETE       = "DELETE";

    public final static MediaType JSON_TYPE        = MediaType.parse("application/json; charset=utf-8");

    private final static String   IF_MODIFIED_HEADER = "If-Modified-Since";

    private final static int      buffer_size      = 1024 * 8;

    /**
     * Epoch milliseconds of the previous download; when absent it is 0, so If-Modified-Since
     * becomes "Thu, 01 Jan 1970 00:00:00 GMT".
     */
    public final static String    LASTDLDATE_KEY = "lastDLDate";

    /**
     * Together with a callback name, this key turns the Intent into a cancel that drops that
     * callback's Messengers instead of downloading.
     */
    public final static String    ACTION_KEY = "ACTION_KEY";

    /**
     * Carries the HTTP status in the result message, or -1 when no response arrived.
     */
    public final static String    STATUSCODE_KEY = "STATUSCODE_KEY";


    public final static String    PATH_KEY = "path";

    public final static String    URL_KEY = "url";

    public final static String    CALLBACK_KEY = "callbackName";

    private static Logger logger = Logger.getLogger(DownloadService.class);

    /**
     * The UK locale keeps English day and month names, as HTTP dates need; the time zone is set to
     * GMT before each format.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.UK);

    /**
     * Maps each callback name to the Messengers waiting for its result; it is static, so service
     * instances share it, and its lists are edited only under lock.
     */
    private static Map<String, ArrayList<Messenger>> _consumerMessengers = new ConcurrentHashMap<String, ArrayList<Messenger>>();

    private ArrayList<ServiceHandler> _serviceHandlers = new ArrayList<ServiceHandler>( );

    /**
     * Holds URLs that are queued or running, guarded by synchronizing on the list itself, so
     * duplicate non-POST requests can be dropped.
     */
    private ArrayList<String> _downloadingUrls = new ArrayList<>();

    public static Object lock = new Object();

    public DownloadService()
    {
    }

    /**
     * Runs on a ServiceHandler thread: it sends one blocking request, writes the body to fileName,
     * then clears fileURL from the in-progress list and notifies the callback. succed ends true
     * only for 304 or 200. For example, a 204 writes an empty file but reports false, a 404
     * reports false with status 404, and a failure before any response reports -1.
     */
    public void downloadFile(String fileURL, String fileName, String callbackName, long lastDownloadDate, String method, String requestBody, Map headers)
    {
        if(method == null)
        {
            method = METHOD_GET;
        }
        logger.d("method:" + method);
        if(requestBody != null)
        {
            logger.d("requestBody:" + requestBody);
        }
        if(headers!=null)
        {
            logger.d("headers:" + headers);
        }
        int status_code = -1;
        boolean succed = false;


        try {
            // A new client for each call; a connect or read timeout lands in the catch, leaving
            // status -1.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            String URL = getEncodedUrl(fileURL);
            // URLEncoder turns spaces in an encoded image file name into '+', so this replacement
            // only touches spaces elsewhere in the URL.
            URL = URL.replaceAll(" ", "%20");
            Response response = null;

            Request.Builder builder = new Request.Builder();

            builder = builder
                    .url(URL);

            String onehourago;
            // The format is shared and static while each request runs on its own thread: one at a
            // time (two at once corrupt it, and every later download then fails).
            synchronized (dateFormat) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                onehourago = dateFormat.format(new Date(lastDownloadDate));
            }
            // Always sent. For example, a lastDownloadDate of 0 yields "Thu, 01 Jan 1970 00:00:00
            // GMT".
            builder.header(IF_MODIFIED_HEADER, onehourago);

            if(headers!=null)
            {
                for (Object key : headers.keySet())
                {
                    try
                    {
                        // addHeader keeps earlier values for the same name; a non-String key or
                        // value throws ClassCastException, which skips only that entry.
                        builder.addHeader((String)key,(String)headers.get(key));
                    }catch(ClassCastException cce)
                    {
                        logger.e("ExtraHeaders incorrect, IL FAUT une map de STRING,STRING !",cce);
                    }
                }
            }
            if(requestBody != null)
            {

                RequestBody body = RequestBody.create(JSON_TYPE, requestBody);
                // With a body, only POST, PATCH and PUT send it; for GET, DELETE or unknown names
                // the builder stays GET and the body is dropped.
                if(METHOD_POST.equals(method))
                {
                    builder.post(body);
                }
                else if(METHOD_PATCH.equals(method))
                {
                    builder.patch(body);
                }
                else if(METHOD_PUT.equals(method))
                {
                    builder.put(body);
                }
            }
            else
            {
                // OkHttp requires a body for PUT, POST and PATCH, so an empty JSON body is sent
                // for them, while DELETE sends none.
                RequestBody body = RequestBody.create(JSON_TYPE, "");
                if(METHOD_DELETE.equals(method))
                {
                    builder.delete();
                }
                else if(METHOD_PUT.equals(method))
                {
                    builder.put(body);
                }
                else if(METHOD_POST.equals(method))
                {
                    builder.post(body);
                }
                else if(METHOD_PATCH.equals(method))
                {
                    builder.patch(body);
                }
            }

            Request request = builder.build();
            // execute blocks this handler thread until a response arrives or a timeout fires.
            response = client.newCall(request).execute();

            status_code = response.code();
            logger.d("status_code : " + status_code);

            // IL N'Y A PAS EU DE MODIFICATIONS
            // INUTILE DE RETELECHARGER ET ON NE RETOURNE RIEN
            if(304 == status_code)
            {
                // 304 means nothing changed since lastDownloadDate, so the existing file is left
                // untouched; the cleanup and callback are done here because the return skips the
                // shared ones below.
                succed = true;
                synchronized (_downloadingUrls)
                {
                    _downloadingUrls.remove(fileURL);
                }
                transmitCallbackToRequester(callbackName, status_code, fileURL, succed);
                return;
            }

            // status_code is already set, so after the catch the callback reports the real 4xx/5xx
            // code with succed false.
            if(status_code >= 400)
            {
                response.close();
                throw new IOException("HTTP status " + status_code);
            }

            ResponseBody result = response.body();
            InputStream resultStream = result.byteStream();

            File f = new File(fileName);

            // The mkdirs result is ignored; if directories can't be created, FileOutputStream
            // throws and the catch handles it.
            if(f.getParentFile() != null)
            {
                f.getParentFile().mkdirs();
            }
            logger.d("path:" + f.getPath());
            // The response body is written over any existing file, except for error codes; only a
            // 200 marks success.
            f.createNewFile();
            FileOutputStream os = new FileOutputStream(f);

            byte[] bytes = new byte[buffer_size];
            int count;

            // Copies in chunks of up to buffer_size bytes; read returns -1 at end of stream.
            while((count = resultStream.read(bytes, 0, buffer_size)) != -1)
            {
                os.write(bytes, 0, count);
            }
            resultStream.close();
            os.close();
            result.close();
            logger.d("result:"+ Utils.convertFileToString(fileName));

            if(status_code == 200)
            {
                succed = true;
            }

        }
        catch(Exception e)
        {
            logger.e(("Error when downloading " + fileURL),e);
        }

        // Reached after success and after any caught Exception, so the URL is freed and the
        // callback fires in both cases.
        synchronized (_downloadingUrls)
        {
            _downloadingUrls.remove(fileURL);
        }
        transmitCallbackToRequester(callbackName, status_code, fileURL, succed);
    }

    /**
     * Sends a copy of one status message to each Messenger registered under callbackName, then
     * removes the registration, so a registration gets at most one result. Receivers read the URL
     * under "downloaded" and the flag under "succes". It must run on a HandlerThread, because it
     * ends by quitting the current thread and the cast fails on any other thread.
     */
    private void transmitCallbackToRequester(String callbackName, int status_code, String fileURL, boolean succed)
    {
        if(callbackName != null)
        {
            Message mess = Message.obtain();
            mess.getData().putString(CALLBACK_KEY, callbackName);
            mess.getData().putInt(STATUSCODE_KEY, status_code);
            mess.getData().putString("downloaded", fileURL);
            mess.getData().putBoolean("succes", succed);

            try
            {
                synchronized (lock)
                {
                    List<Messenger> messengers = _consumerMessengers.get(callbackName);
                    if(messengers != null)
                    {
                        for(Messenger messenger : messengers)
                        {
                            // Each send gets its own copy, since a single Message instance can't
                            // be enqueued more than once.
                            messenger.send(Message.obtain(mess));
                        }
                    }
                    // The entry is removed even when no Messengers were found, so a later request
                    // under the same name must register again.
                    _consumerMessengers.remove(callbackName);
                }
            } catch(Exception e)
            {
                // An exception, for example a RemoteException from a dead receiver, skips the
                // remaining Messengers and the removal above.
                e.printStackTrace();
            }

        }

        ((HandlerThread)Thread.currentThread()).quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null && intent.getExtras() != null)
        {
            Bundle bundle = intent.getExtras();
            String callback_name = null;

            if(bundle.containsKey(CALLBACK_KEY))
            {
                callback_name = bundle.getString(CALLBACK_KEY);
            }
            String action = null;

            if(bundle.containsKey(ACTION_KEY))
            {
                action = bundle.getString(ACTION_KEY);
            }

            // A cancel is queued like a download; ServiceHandler drops the callback's Messengers
            // on its own thread and downloads nothing.
            if(callback_name != null && action != null)
            {
                synchronized (lock)
                {
                    ServiceHandler handler = getAvailableServiceHandler();
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();

                    data.putString(CALLBACK_KEY, callback_name);
                    data.putString(ACTION_KEY, action);

                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            else
            {
                // Registration happens even when the request below is skipped as a duplicate, so
                // this Messenger can still receive the result of the download already running
                // under that callback name.
                if(callback_name != null && intent.getParcelableExtra("MESSENGER_NAME") != null)
                {
                    synchronized(lock)
                    {
                        if(!_consumerMessengers.containsKey(callback_name))
                        {
                            _consumerMessengers.put(callback_name, new ArrayList<>());
                        }

                        _consumerMessengers.get(callback_name).add((Messenger) intent.getParcelableExtra("MESSENGER_NAME"));
                    }
                }

                boolean isDownloading;
                synchronized (_downloadingUrls)
                {
                    isDownloading = _downloadingUrls.contains(bundle.getString(URL_KEY));
                }

                // Two GET Intents for the same URL yield one request, while every POST Intent is
                // run.
                if(!isDownloading || METHOD_POST.equals(bundle.getString(METHOD_KEY)))
                {
                    synchronized (_downloadingUrls)
                    {
                        // The URL is added before queueing so that an Intent arriving right after
                        // sees it as in progress.
                        _downloadingUrls.add(bundle.getString(URL_KEY));
                    }

                    ServiceHandler handler = getAvailableServiceHandler();
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();

                    data.putString(URL_KEY, bundle.getString(URL_KEY));
                    data.putString(PATH_KEY, bundle.getString(PATH_KEY));
                    data.putString(METHOD_KEY, bundle.getString(METHOD_KEY));
                    data.putString(POST_DATA_KEY, bundle.getString(POST_DATA_KEY));
                    data.putSerializable(EXTRA_HEADERS_KEY, bundle.getSerializable(EXTRA_HEADERS_KEY));

                    if(callback_name != null)
                    {
                        data.putString(CALLBACK_KEY, bundle.getString(CALLBACK_KEY));
                    }

                    // Left out when absent, so ServiceHandler falls back to 0.
                    if(bundle.containsKey(LASTDLDATE_KEY))
                    {
                        data.putLong(LASTDLDATE_KEY, bundle.getLong(LASTDLDATE_KEY));
                    }

                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }

        return START_STICKY;
    }

    /**
     * Starts a new HandlerThread with the given priority for every message; each thread quits
     * after its single message.
     */
    private ServiceHandler getAvailableServiceHandler( )
    {
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
        thread.start();
        ServiceHandler handler = new ServiceHandler(thread.getLooper());
        _serviceHandlers.add(handler);
        return handler;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    /**
     * Handles exactly one message and then quits its looper, so each request or cancel has its own
     * thread.
     */
    private final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            String callback_name = null;
            if(msg.getData().containsKey(CALLBACK_KEY))
            {
                callback_name = msg.getData().getString(CALLBACK_KEY);
            }

            if(msg.getData().containsKey(ACTION_KEY))
            {
                _consumerMessengers.remove(callback_name);
            }
            else
            {
                String url = null;
                if(msg.getData().containsKey(URL_KEY))
                {
                    url = msg.getData().getString(URL_KEY);
                }
                String filename = null;
                if(msg.getData().containsKey(PATH_KEY))
                {
                    filename = msg.getData().getString(PATH_KEY);
                }
                // Defaults used when a key is missing: a last download date of 0 and the GET
                // method.
                long lastDLDate = 0;
                if(msg.getData().containsKey(LASTDLDATE_KEY) )
                {
                    lastDLDate = msg.getData().getLong(LASTDLDATE_KEY);
                }
                String method = METHOD_GET;
                if(msg.getData().containsKey(METHOD_KEY))
                {
                    method = msg.getData().getString(METHOD_KEY);
                }
                String requestBody = null;
                if(msg.getData().containsKey(POST_DATA_KEY))
                {
                    requestBody = msg.getData().getString(POST_DATA_KEY);
                }

                Map headers = null;
                if(msg.getData().containsKey(EXTRA_HEADERS_KEY))
                {
                    headers = (Map) msg.getData().getSerializable(EXTRA_HEADERS_KEY);
                }

                // Without both a URL and a path nothing is requested and no callback is sent.
                if(url != null && filename != null)
                {
                    downloadFile(url, filename, callback_name, lastDLDate, method, requestBody, headers);
                }
            }
            // Ends this thread after one message; after a download, transmitCallbackToRequester
            // has already asked the same looper to quit.
            getLooper().quit();
        }

    }
    /**
     * Encodes the file name part of an image URL (chars such as é)
     *
     * @param url : The url to encode
     * @return : the url encoded
     */
    private String getEncodedUrl(String url)
    {
        // récupération de la fin de l'url
        int index = 0;
        String partToEncode = null;
        String urlEncoded = url;
        // Only URLs that contain .jpg, .jpeg or .png anywhere and don't end in '/' are touched.
        // Everything after the last '/' is UTF-8 percent-encoded, for example "h/img/café.jpg"
        // becomes "h/img/caf%C3%A9.jpg".
        if((url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) && (index = url.lastIndexOf("/")) != url.length() - 1)
        {
            partToEncode = url.substring(index + 1); // on enleve le "/"
            try
            {
                partToEncode = URLEncoder.encode(partToEncode, "UTF-8");
                // replace substitutes every occurrence of that tail text in url, not only the last
                // one; if encoding fails, url is returned unchanged.
                urlEncoded = url.replace(url.substring(index + 1), partToEncode);
            }
            catch(Exception e)
            {

            }
        }
        return urlEncoded;
    }
}
