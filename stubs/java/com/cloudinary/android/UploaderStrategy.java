// Stand-in for cloudinary-android's uploader transport (not served on Maven Central): cloudinary-core picks it first.
// It signs the call as core asks and posts the parameters and the file (a stream, bytes, a file or a URL) as
// multipart/form-data to the configured upload URL with HttpURLConnection, as the Android transport does.
package com.cloudinary.android;

import com.cloudinary.ProgressCallback;
import com.cloudinary.Util;
import com.cloudinary.strategies.AbstractUploaderStrategy;
import com.cloudinary.utils.ObjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public class UploaderStrategy extends AbstractUploaderStrategy {

    @Override
    public Map callApi(String action, Map<String, Object> params, Map options, Object file,
                       ProgressCallback progressCallback) throws IOException {
        if (options == null) options = ObjectUtils.emptyMap();
        boolean returnError = ObjectUtils.asBoolean(options.get("return_error"), false);
        if (requiresSigning(action, options)) {
            uploader.signRequestParams(params, options);
        } else {
            Util.clearEmpty(params);
        }

        String boundary = "----cloudinary" + UUID.randomUUID();
        HttpURLConnection connection = (HttpURLConnection) new URL(buildUploadUrl(action, options)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("User-Agent", cloudinary().getUserAgent());
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() instanceof Collection) {
                    for (Object value : (Collection<?>) param.getValue()) {
                        part(out, boundary, param.getKey() + "[]", null, ObjectUtils.asString(value).getBytes(StandardCharsets.UTF_8));
                    }
                } else if (param.getValue() != null) {
                    part(out, boundary, param.getKey(), null, param.getValue().toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any String is uploaded here as a plain form field; the Android transport treats a
            // String that is not a remote URL as a local file path and uploads that file.
            if (file instanceof String) {
                part(out, boundary, "file", null, ((String) file).getBytes(StandardCharsets.UTF_8));
            } else if (file != null) {
                String name = ObjectUtils.asString(options.get("filename"), file instanceof File ? ((File) file).getName() : "file");
                part(out, boundary, "file", name, read(file));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }

        int code = connection.getResponseCode();
        InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String response = body == null ? "" : new String(read(body), StandardCharsets.UTF_8);
        connection.disconnect();
        return processResponse(returnError, code, response);
    }

    private static void part(OutputStream out, String boundary, String name, String fileName, byte[] content)
            throws IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(Object file) throws IOException {
        if (file instanceof byte[]) return (byte[]) file;
        try (InputStream in = file instanceof File ? new FileInputStream((File) file) : (InputStream) file) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
