/*
 * Covers the last step of a cache download: the file is read back from URCache, parsed, and the
 * outcome handed to a DataCallback through deliver. JSONAfterProcesser uses a Parser, and
 * JSONObjectAfterProcesser builds a JSONObject. In both, the raw text is kept next to the result,
 * so that on failure deliver can prefer the server's own message over the exception text. Only an
 * error-aware callback sees a failure as one; a plain callback just receives null.
 */
package com.pritalia.cache;

import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a downloaded file of the cache into the callback's answer, on the calling (main) thread.
 */
public abstract class AfterProcesser {

    public abstract void doProcessing(String filename);

    /**
     * Hands the result on, or reports a failure: to dataLoadingFailed when the callback takes
     * errors, else as a null result. The message is the reply's own "error" or "message" when it
     * has one.
     */
    static <T> void deliver(DataCallback<T> callback, T result, String content, String error) {
        // With no callback there is no one to tell, so a null callback is allowed.
        if (callback == null) {
            return;
        }
        if (result != null) {
            callback.dataLoaded(result);
        } else if (callback instanceof DataAndErrorCallback) {
            // The cast is unchecked, but the check above ensures the callback is an error-aware
            // one.
            String serverMessage = getServerMessage(content);
            ((DataAndErrorCallback<T>) callback).dataLoadingFailed(true,
                    serverMessage != null ? serverMessage : error);
        } else {
            callback.dataLoaded(null);
        }
    }

    private static String getServerMessage(String content) {
        try {
            Object json = new JSONTokener(content).nextValue();
            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                // "error" wins when present. Otherwise "message" is used, and with neither the
                // result is null. An empty text also counts as no message.
                String message = object.optString("error", object.optString("message", null));
                return message != null && !message.isEmpty() ? message : null;
            }
        } catch (Exception e) {
            // not JSON: no message of the server's own
        }
        return null;
    }

    private static byte[] read(String filename) throws IOException {
        InputStream in = URCache.getElementFromCache(filename);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in blocks of 8192 bytes until end of stream. The stream is closed in every
            // case.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Parses the file with the given parser. The stream overload of Parser is used, since the
     * SOAP parsers read XML through it.
     */
    public static class JSONAfterProcesser<T> extends AfterProcesser {
        private final DataCallback<T> callback;
        private final Parser<T> parser;

        public JSONAfterProcesser(DataCallback<T> callback, Parser<T> parser) {
            this.callback = callback;
            this.parser = parser;
        }

        @Override
        public void doProcessing(String filename) {
            T result = null;
            String content = null;
            String error = null;
            try {
                // The bytes are read once and used twice: as text for a possible server message,
                // and as the stream the parser reads.
                byte[] bytes = read(filename);
                content = new String(bytes, "UTF-8");
                result = parser.parse(new ByteArrayInputStream(bytes));
            } catch (Exception e) {
                // An exception without a message gives the text "null". When the read fails,
                // content stays null.
                error = String.valueOf(e.getMessage());
            }
            // A parser that returns null without throwing is also reported as a failure, with a
            // null error text unless the reply carries a message.
            deliver(callback, result, content, error);
        }
    }

    /**
     * Hands the file on as a JSONObject.
     */
    public static class JSONObjectAfterProcesser extends AfterProcesser {
        private final DataAndErrorCallback<JSONObject> callback;

        public JSONObjectAfterProcesser(DataAndErrorCallback<JSONObject> callback) {
            this.callback = callback;
        }

        @Override
        public void doProcessing(String filename) {
            JSONObject result = null;
            String content = null;
            String error = null;
            try {
                content = new String(read(filename), "UTF-8");
                // Text that is not a JSON object throws here and leaves result null, so deliver
                // reports the failure.
                result = new JSONObject(content);
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            deliver(callback, result, content, error);
        }
    }
}
