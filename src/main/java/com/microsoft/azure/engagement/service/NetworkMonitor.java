/*
 * Sends HTTP requests to the configured endpoint on background AsyncTasks and retries failed ones
 * after randomized, growing delays. Each schedule method builds a RetryableRequest, adds it to
 * pendingRequests and starts it. executeRequest performs the call off the main thread, and
 * deliverResult either removes the request and hands the ResolveResponse to its callback, or posts
 * a retry on the shared handler. setConfiguration and setAppId have to be called before a request
 * runs, because executeRequest reads both for the URL and the Authorization header. cancelAll and
 * setEnabled(false) stop every pending task and retry.
 */
package com.microsoft.azure.engagement.service;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.microsoft.azure.engagement.EngagementNativePushToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitor
{
    /**
     * Outcome of one request, where each constructor sets one of three fields. body holds raw
     * text, json holds a parsed reply, and exception holds the failure. statusCode is the HTTP
     * status, -1 for a SecurityException, and 0 when no status was read or the reply was not valid
     * JSON.
     */
    public static class ResolveResponse
    {
        public int statusCode;
        public String body;
        public JSONObject json;
        public Exception exception;
        
        public ResolveResponse(int statusCode, String body)
        {
            this.statusCode = statusCode;
            this.body = body;
        }
        
        public ResolveResponse(int statusCode, JSONObject json)
        {
            this.statusCode = statusCode;
            this.json = json;
        }

        public ResolveResponse(int statusCode, Exception exception)
        {
            this.statusCode = statusCode;
            this.exception = exception;
        }
        
        /**
         * True only for a failed call whose status was 410; a 410 without an exception gives
         * false.
         */
        public boolean isGone()
        {
            return exception != null && statusCode == 410;
        }
    }

    public static interface ResolveCallback
    {
        public void onResponse(ResolveResponse response);
    }
    
    public static enum HttpMethod
    {
        GET, POST
    }
    
    private ServiceConfig configuration;
    private String appId;
    private boolean enabled = true;
    /**
     * Requests that are running or waiting for a retry, in scheduling order; a request leaves the
     * set when its final result is delivered or on cancelAll.
     */
    private final Set<RetryableRequest> pendingRequests = new LinkedHashSet<RetryableRequest>();
    private final EngagementLogger logger = new EngagementLogger();

    /**
     * Static handler shared by all instances, on which delayed retries are posted.
     */
    private static Handler handler = AppContextHolder.getHandler();
    private static final Random random = new Random();
    
    public void setAppId(String appId)
    {
        this.appId = appId;
    }
    
    /**
     * Once disabled, pending requests are dropped without their callbacks and new ones are refused.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!enabled)
        {
            cancelAll(false);
        }
    }

    public ServiceConfig getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(ServiceConfig configuration)
    {
        this.configuration = configuration;
    }

    /**
     * Cancels every task and pending retry, then empties the set. Callbacks are gathered first.
     * When notifyCallbacks is true, each gets status 0 with an IllegalStateException only after
     * the set is cleared, so a callback that schedules a new request does not touch the set being
     * iterated.
     */
    public void cancelAll(boolean notifyCallbacks)
    {
        List<ResolveCallback> callbacks = new ArrayList<ResolveCallback>(pendingRequests.size());
        for (RetryableRequest request : pendingRequests)
        {
            request.cancel();
            callbacks.add(request.callback);
        }
        pendingRequests.clear();

        if (notifyCallbacks)
        {
            for (ResolveCallback callback : callbacks)
            {
                callback.onResponse(new ResolveResponse(0, new IllegalStateException("closed")));
            }
        }
    }

    public void scheduleIpToCountry(ResolveCallback callback)
    {
        ServiceLog.debug("engagement-http", "Schedule ip-to-country");
        scheduleRequest(HttpMethod.GET, null, "ip-to-country", callback);
    }

    public void scheduleLog(LogMessage logMessage, ResolveCallback callback)
    {
        ServiceLog.debug("engagement-http", "Schedule log");
        // The log message's XML is the only param and is sent verbatim as the POST body.
        scheduleRequest(HttpMethod.POST, "application/xml", "log", callback, logMessage.toXml());
    }

    public void scheduleToken(EngagementNativePushToken token, ResolveCallback callback)
    {
        ServiceLog.debug("engagement-http", "Schedule token");
        String type = token.getType().toString();
        // Params are key/value pairs that appendParams form-encodes into the body as
        // type=...&token=....
        scheduleRequest(HttpMethod.POST, "application/x-www-form-urlencoded", "token", callback, "type", type, "token", token.getToken());
    }
    
    public void scheduleRtloc(JSONObject geoloc, long timeOffset, ResolveCallback callback)
    {
        ServiceLog.debug("engagement-http", "Schedule rtloc");
        // The location goes as a JSON string under geoloc, with the fix's age in milliseconds
        // under toffset.
        scheduleRequest(HttpMethod.POST, "application/x-www-form-urlencoded", "rtloc", callback, "geoloc", geoloc.toString(), "toffset", String.valueOf(timeOffset));
    }
    
    public void scheduleGetMessage(String messageId, ResolveCallback callback)
    {
        ServiceLog.debug("engagement-http", "Schedule get message " + messageId);
        scheduleRequest(HttpMethod.GET, null, "message", callback, "id", messageId);
    }
    
    private void scheduleRequest(HttpMethod method, String contentType, String path, ResolveCallback callback, String... params)
    {
        // When disabled, the request is dropped and its callback is never called.
        if (!enabled)
        {
            return;
        }
        RetryableRequest request = new RetryableRequest(method, contentType, path, callback, params);
        pendingRequests.add(request);
        request.start();
    }
    
    /**
     * Turns security, JSON and I/O failures into a ResolveResponse instead of throwing, so the
     * AsyncTask always has a result to deliver.
     */
    private ResolveResponse executeRequest(HttpMethod method, String contentType, String path, String... params)
    {
        ResolveResponse result = null;
        
        HttpURLConnection connection = null;
        try {
            String endpoint = configuration.getEndpoint();
            StringBuilder url = new StringBuilder(endpoint.startsWith("http") ? "" : "https://")
            .append(endpoint).append("/").append(path);
            
            if(method == HttpMethod.GET) {
                url.append("?");
                appendParams(url, params);
            }
            
            URL requestUrl = new URL(url.toString());
            ServiceLog.info("engagement-http", "Calling " + requestUrl + " ...");
            connection = (HttpURLConnection) requestUrl.openConnection();
            
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(20000);
            
            connection.setRequestMethod(method.toString());
            connection.setRequestProperty("Content-Type", contentType);
            // The Basic credentials are appId, a dot, the configuration's app id, a colon and the
            // SDK key. They are UTF-8 encoded and Base64'd without line breaks.
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(new StringBuilder(appId).append(".").append(configuration.getAppId()).append(":")
                            .append(configuration.getSdkKey()).toString().getBytes("UTF-8"), Base64.NO_WRAP));
            
            if(method == HttpMethod.POST) {
                connection.setDoOutput(true);
                
                String payload;
                // Form posts encode every param pair; any other content type sends params[0]
                // verbatim, as scheduleLog does with XML.
                if ("application/x-www-form-urlencoded".equals(contentType)) {
                    StringBuilder postBody = new StringBuilder();
                    appendParams(postBody, params);
                    payload = postBody.toString();
                } else {
                    payload = params[0];
                }
                
                ServiceLog.info("engagement-http", payload);
                
                byte[] buff = payload.getBytes("UTF-8");
                // The fixed length is the UTF-8 byte count, not the character count, so non-ASCII
                // payloads still match the bytes written.
                connection.setFixedLengthStreamingMode(buff.length);
                
                OutputStream output = connection.getOutputStream();
                output.write(buff);
                output.close();
            }
            
            int statusCode = connection.getResponseCode();
            // For error statuses HttpURLConnection throws IOException here, so those replies are
            // read in the IOException branch below.
            InputStream response = connection.getInputStream();
            
            String payload = readStream(connection, response);
            ServiceLog.info("engagement-http", path + " HTTP response status=" + statusCode + " payload=" + payload);
            
            String contentTypeHeader = connection.getHeaderField("Content-Type");
            
            // Only a Content-Type starting with application/json is parsed; anything else is kept
            // as raw text.
            result = (contentTypeHeader != null && contentTypeHeader.startsWith("application/json")) ? new ResolveResponse(statusCode, new JSONObject(payload)) : new ResolveResponse(statusCode, payload);
        } catch (SecurityException e) {
            ServiceLog.debug("engagement-http", method + " " + path + " failed : ", e);
            
            logger.error("android.permission.INTERNET permission is missing or denied by a custom/rooted firmware");
            
            // Status -1 marks the missing permission; deliverResult treats it as final and does
            // not retry.
            result = new ResolveResponse(-1, e);
        } catch (JSONException e) {
            ServiceLog.debug("engagement-http", method + " " + path + " failed : ", e);
            
            // Unparseable JSON yields status 0 with no body and no exception, which deliverResult
            // treats as final and passes to the callback.
            result = new ResolveResponse(0, (String)null);
        } catch (IOException e) {
            // When a connection exists, the status and error body are read so the callback sees
            // the real status along with the exception. Any failure while doing so falls through
            // to status 0.
            if (connection != null) {
                try {
                            int statusCode = connection.getResponseCode();
                            InputStream response = connection.getErrorStream();
                            String payload = readStream(connection, response);
                            ServiceLog.error("engagement-http", connection.getURL() + " failed : " + statusCode + " - " + payload);
                            
                            result = new ResolveResponse(statusCode, e);
                } catch (Exception ignored) {
                }
            }
            
            if(result == null) {
                ServiceLog.debug("engagement-http", method + " " + path + " failed : ", e);
                result = new ResolveResponse(0, e);
            }
        } finally {
            if (connection != null) {
                // disconnect runs on every path, whether the call succeeded or failed.
                connection.disconnect();
            }
        }
        
        return result;
    }

    private String readStream(URLConnection connection, InputStream response) throws IOException
    {
        // getContentLength returns -1 when the length is unknown, so the buffer starts at no fewer
        // than 16 characters.
        StringBuilder text = new StringBuilder(Math.max(connection.getContentLength(), 16));
        int read;
        InputStreamReader reader = new InputStreamReader(response, "UTF-8");
        char buff[] = new char[1024];
        // Reads until the reader reports end of stream, decoding as UTF-8 whatever charset the
        // server declared.
        while ((read = reader.read(buff)) > 0)
        {
            text.append(buff, 0, read);
        }
        
        return text.toString();
    }

    /**
     * Params must come in key/value pairs, since each pass consumes two and an odd count reads
     * past the array. For ("a","1","b","2") the output is a=1&b=2; with no params nothing is
     * appended.
     */
    private void appendParams(StringBuilder output, String... params) throws UnsupportedEncodingException
    {
        for(int i = 0; i < params.length;) {
            output.append(URLEncoder.encode(params[i++], "UTF-8")).append("=").append(URLEncoder.encode(params[i++], "UTF-8"));
            if(i < params.length) {
                output.append("&");
            }
        }
    }

    
    /**
     * One scheduled call and its retry state. The same instance is restarted for every attempt, so
     * retryDelay carries over from one failure to the next.
     */
    private class RetryableRequest
    {
        final HttpMethod method;
        final String contentType;
        final String path;
        final ResolveCallback callback;
        final String[] params;
        
        /**
         * The running task, null between attempts; retryRunnable is the posted retry, null when
         * none is waiting.
         */
        AsyncTask<Void, Void, ResolveResponse> task;
        
        Runnable retryRunnable;
        int retryDelay;
        
        RetryableRequest(HttpMethod method, String contentType, String path, ResolveCallback callback, String... params)
        {
            this.method = method;
            this.contentType = contentType;
            this.path = path;
            this.callback = callback;
            this.params = params;
        }

        @TargetApi(11)
        void start()
        {
            task = new AsyncTask<Void, Void, ResolveResponse>()
            {
                @Override
                protected ResolveResponse doInBackground(Void... args)
                {
                    return executeRequest(RetryableRequest.this.method, RetryableRequest.this.contentType,
                            RetryableRequest.this.path, RetryableRequest.this.params);
                }

                @Override
                protected void onPostExecute(ResolveResponse response)
                {
                    deliverResult(response);
                }
            };

            // From API 11, the thread pool executor lets requests run in parallel, where plain
            // execute() would run them one at a time.
            if (Build.VERSION.SDK_INT >= 11)
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                task.execute();
            }
        }
        
        void cancel()
        {
            // A cancelled AsyncTask does not call onPostExecute, so deliverResult is skipped for
            // it. A waiting retry is removed from the handler so start is not called again.
            if(task != null && !task.isCancelled()) {
                task.cancel(true);
                task = null;
            }
            
            if(retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
        }

        void deliverResult(ResolveResponse response) {
            task = null;
            
            // Final outcomes go to the callback: success, missing permission, and 3xx or 4xx other
            // than 408. Everything else, such as status 0 failures, 408 and 5xx, is retried.
            if(response.exception == null || response.statusCode == -1 || (response.statusCode >= 300 && response.statusCode < 500 && response.statusCode != 408 /* request timeout */)) {
                pendingRequests.remove(this);
                callback.onResponse(response);
            } else {
                boolean allowRetry = true;
                // The base delay starts at one minute and doubles after each failure, capped at
                // one hour.
                if(retryDelay == 0) {
                    retryDelay = 1000 * 60;
                } else if(retryDelay == 1000 * 60 * 60) {
                    allowRetry = false;
                } else {
                    retryDelay = Math.min(retryDelay * 2, 1000 * 60 * 60);
                }
                
                // Picks a delay in [delay/2, delay), so the first retry waits 30 to 60 seconds.
                // The randomized value is stored, so a stored 40000 ms doubles to 80000 next time
                // and becomes 40000 to 79999 ms.
                if(allowRetry) {
                    // randomize the retry delay between half and the full delay
                    retryDelay = retryDelay / 2 + random.nextInt(retryDelay / 2);
                }
                
                // Shows the delay as whole minutes and seconds; for example, 95000 ms prints as 1
                // minute(s) and 35 second(s).
                ServiceLog.info("engagement-http", "Retry " + path + " in " + (retryDelay / (60 * 1000)) + " minute(s) and " + ((retryDelay % (60 * 1000)) / 1000) + " second(s).");
                
                retryRunnable = new Runnable() {
                    @Override
                    public void run()
                    {
                        // The reference is cleared first because this retry is no longer waiting
                        // on the handler.
                        retryRunnable = null;
                        
                        start();
                    };
                };
                handler.postDelayed(retryRunnable, retryDelay);
            }
        }
    }

}
