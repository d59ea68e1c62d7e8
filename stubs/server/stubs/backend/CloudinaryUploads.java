// Stand-in for Cloudinary's upload API, served by the back-end stand-in under /v1_1/<cloud>/image/upload:
// a signed multipart upload is decoded, kept in memory under its public id (converted to the format asked
// for) and described as Cloudinary does; GET on the returned URL gives the stored picture back.
package stubs.backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

class CloudinaryUploads {

    private final String base;
    private final Map<String, byte[]> stored = new HashMap<>();

    CloudinaryUploads(String base) {
        this.base = base;
    }

    /** POST /v1_1/{cloud}/image/upload, or GET of an upload's URL. */
    Object handle(String method, String path, String contentType, byte[] body) throws IOException {
        if ("GET".equals(method)) {
            byte[] picture = stored.get(path.substring(path.lastIndexOf('/') + 1));
            if (picture == null) throw new IllegalArgumentException("no such upload " + path);
            return picture;
        }
        String[] p = path.split("/");
        if (p.length != 5 || !"image".equals(p[3]) || !"upload".equals(p[4])) {
            throw new IllegalArgumentException("no such action " + path);
        }
        Map<String, byte[]> parts = parts(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        // Only the presence of api_key, timestamp and signature is checked here: the signature is
        // never compared with a hash of the other parameters, the key is not looked up and the
        // timestamp's age is not checked, unlike Cloudinary, which rejects an upload with a wrong
        // signature, an unknown key or a stale timestamp.
        for (String required : new String[]{"api_key", "timestamp", "signature", "file"}) {
            if (!parts.containsKey(required)) throw new IllegalArgumentException("Missing required parameter - " + required);
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(parts.get("file")));
        if (image == null) throw new IllegalArgumentException("Invalid image file");
        // When no format part is sent, this stub re-encodes the picture as PNG, unlike Cloudinary,
        // which keeps the uploaded file's own format.
        String format = parts.containsKey("format") ? text(parts, "format") : "png";
        ByteArrayOutputStream converted = new ByteArrayOutputStream();
        ImageIO.write(image, format, converted);
        String publicId = parts.containsKey("public_id") ? text(parts, "public_id") : Long.toHexString(System.nanoTime());
        long version = System.currentTimeMillis() / 1000;
        stored.put(publicId + "." + format, converted.toByteArray());

        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject out = new JsonObject();
        out.addProperty("public_id", publicId);
        out.addProperty("version", version);
        out.addProperty("signature", text(parts, "signature"));
        out.addProperty("width", image.getWidth());
        out.addProperty("height", image.getHeight());
        out.addProperty("format", format);
        out.addProperty("resource_type", "image");
        out.addProperty("created_at", iso.format(new Date(version * 1000)));
        out.addProperty("bytes", converted.size());
        out.addProperty("type", "upload");
        String url = base + "/v1_1/" + p[2] + "/image/upload/v" + version + "/" + publicId + "." + format;
        out.addProperty("url", url);
        out.addProperty("secure_url", url);
        return out;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return new String(parts.get(name), StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            byte[] content = new byte[next - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
