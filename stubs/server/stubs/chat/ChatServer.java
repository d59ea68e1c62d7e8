// Stand-in for the chat service that com.fenvenex.sdk talks to: its protocol on one base URL (JDK HttpServer).
package stubs.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Serves: the reachability check (GET /), POST /authentications (checks the digest
 * SHA1(apiSecret + nonce + customerId)), DELETE of an authentication, POST /invited_users/_me,
 * POST /files (multipart part "file") and GET of a file, GET /conversations/_me with its unread
 * count, POST /conversations/_me/messages, and the conversation page
 * GET /android/{token}/{locale}/{utcOffset}. Authenticated calls carry Authentication-Token;
 * replies are gzipped when the request accepts it.
 */
public class ChatServer {

    private static class Session {
        String id;
        String token;
        String customerId;
    }

    private static class StoredFile {
        String name;
        String type;
        byte[] data;
    }

    private static class Conversation {
        final List<JsonObject> messages = new ArrayList<>();
        int read;
    }

    private final String apiKey;
    private final String apiSecret;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final List<StoredFile> files = new ArrayList<>();
    private HttpServer server;
    private String base;

    public ChatServer(String apiKey, String apiSecret) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The invited user's profile as the app last posted it, or null. */
    public synchronized JsonObject getUser(String customerId) {
        return users.get(customerId);
    }

    /** Whether a token is a live session. */
    public synchronized boolean isSignedIn(String token) {
        return sessions.containsKey(token);
    }

    /** A message from the business to the customer; unread until the customer opens the page. */
    public synchronized void reply(String customerId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("author", "business");
        message.addProperty("text", text);
        conversation(customerId).messages.add(message);
    }

    /** Keeps a file and gives its href. */
    public synchronized String addFile(String name, String type, byte[] data) {
        StoredFile file = new StoredFile();
        file.name = name;
        file.type = type;
        file.data = data;
        files.add(file);
        return base + "/files/" + files.size();
    }

    /** The bytes kept under an href, or null. */
    public synchronized byte[] getFile(String href) {
        StoredFile file = fileAt(href.substring(href.lastIndexOf('/') + 1));
        return file == null ? null : file.data;
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Session session = sessions.get(ex.getRequestHeaders().getFirst("Authentication-Token"));
        String[] parts = path.split("/");

        if (method.equals("GET") && (path.isEmpty() || path.equals("/"))) {
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/authentications")) {
            JsonObject invited = parse(body).getAsJsonObject().getAsJsonObject("invitedUser");
            String customerId = string(invited, "customerId");
            String expected = sha1(apiSecret + string(invited, "nonce") + customerId);
            if (!apiKey.equals(string(invited, "apiKey")) || !expected.equals(string(invited, "digest"))) {
                error(ex, 401, "wrong api key or digest");
                return;
            }
            Session s = new Session();
            s.id = UUID.randomUUID().toString();
            s.token = UUID.randomUUID().toString();
            s.customerId = customerId;
            sessions.put(s.token, s);
            JsonObject reply = new JsonObject();
            reply.addProperty("href", base + "/authentications/" + s.id);
            reply.addProperty("token", s.token);
            json(ex, 201, reply);
        } else if (session == null && !(method.equals("GET") && (path.startsWith("/files/") || path.startsWith("/android/")))) {
            error(ex, 401, "not authenticated");
        } else if (method.equals("DELETE") && path.startsWith("/authentications/")) {
            if (!path.endsWith("/" + session.id)) {
                error(ex, 403, "not your authentication");
                return;
            }
            sessions.remove(session.token);
            send(ex, 204, null, new byte[0]);
        } else if (method.equals("POST") && path.equals("/invited_users/_me")) {
            JsonObject user = users.computeIfAbsent(session.customerId, k -> new JsonObject());
            for (Map.Entry<String, JsonElement> e : parse(body).getAsJsonObject().entrySet()) {
                user.add(e.getKey(), e.getValue());
            }
            json(ex, 200, user);
        } else if (method.equals("POST") && path.equals("/files")) {
            upload(ex, body);
        } else if (method.equals("GET") && path.startsWith("/files/")) {
            StoredFile file = fileAt(parts[2]);
            if (file == null) {
                error(ex, 404, "no such file");
                return;
            }
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.name + "\"");
            send(ex, 200, file.type, file.data);
        } else if (method.equals("GET") && path.equals("/conversations/_me")) {
            Conversation c = conversation(session.customerId);
            JsonObject reply = new JsonObject();
            reply.addProperty("href", base + path);
            int unread = 0;
            for (int i = c.read; i < c.messages.size(); i++) {
                if ("business".equals(string(c.messages.get(i), "author"))) {
                    unread++;
                }
            }
            reply.addProperty("unreadCount", unread);
            JsonArray messages = new JsonArray();
            c.messages.forEach(messages::add);
            reply.add("messages", messages);
            json(ex, 200, reply);
        } else if (method.equals("POST") && path.equals("/conversations/_me/messages")) {
            JsonObject message = parse(body).getAsJsonObject();
            message.addProperty("author", "customer");
            conversation(session.customerId).messages.add(message);
            json(ex, 201, message);
        } else if (method.equals("GET") && path.startsWith("/android/") && parts.length == 5) {
            Session owner = sessions.get(parts[2]);
            if (owner == null) {
                send(ex, 401, "text/html; charset=utf-8", "<html><body>Signed out</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "text/html; charset=utf-8", page(owner).getBytes(StandardCharsets.UTF_8));
        } else {
            error(ex, 404, "no such resource");
        }
    }

    /** Keeps the "file" part of a multipart/form-data body. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            error(ex, 400, "multipart body expected");
            return;
        }
        byte[] delimiter = ("--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                // The part's data is followed by a line feed, and the last one by the footer's too.
                boolean last = next + delimiter.length + 1 < body.length && body[next + delimiter.length] == '-';
                int end = next - (last ? 4 : 2);
                String name = between(headers, "filename=\"", "\"");
                String type = between(headers, "Content-Type: ", "\r\n");
                String href = addFile(name == null ? "file" : name.substring(name.lastIndexOf('/') + 1),
                        type == null ? "application/octet-stream" : type,
                        Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end)));
                JsonObject reply = new JsonObject();
                reply.addProperty("href", href);
                reply.addProperty("name", name);
                reply.addProperty("contentType", type);
                json(ex, 201, reply);
                return;
            }
            at = next;
        }
        error(ex, 400, "no file part");
    }

    private String page(Session session) {
        Conversation c = conversation(session.customerId);
        c.read = c.messages.size();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><div id=\"messages\">");
        for (JsonObject m : c.messages) {
            html.append("<p class=\"").append(string(m, "author")).append("\">");
            if (m.has("text")) {
                html.append(escape(string(m, "text")));
            }
            if (m.has("attachment")) {
                String href = escape(string(m.getAsJsonObject("attachment"), "href"));
                html.append("<a href=\"fenvenex://image:").append(href).append("\"><img src=\"").append(href)
                        .append("\" width=\"160\"></a>");
            }
            html.append("</p>");
        }
        return html.append("</div><script>\nvar token = ").append(new Gson().toJson(session.token)).append(";\n"
                + "var mobileViewControl = {\n"
                + "  resume: function () { location.reload(); },\n"
                + "  scrollBottom: function () { window.scrollTo(0, document.body.scrollHeight); },\n"
                + "  postNewMessage: function (message) {\n"
                + "    var xhr = new XMLHttpRequest();\n"
                + "    xhr.open('POST', '/conversations/_me/messages');\n"
                + "    xhr.setRequestHeader('Content-Type', 'application/json');\n"
                + "    xhr.setRequestHeader('Authentication-Token', token);\n"
                + "    xhr.onload = function () { location.reload(); };\n"
                + "    xhr.send(JSON.stringify(message));\n"
                + "  }\n"
                + "};\n"
                + "mobileViewControl.scrollBottom();\n"
                + "</script></body></html>").toString();
    }

    private Conversation conversation(String customerId) {
        return conversations.computeIfAbsent(customerId, k -> new Conversation());
    }

    private StoredFile fileAt(String number) {
        try {
            int i = Integer.parseInt(number);
            return i >= 1 && i <= files.size() ? files.get(i - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", status);
        reply.addProperty("message", message);
        json(ex, status, reply);
    }

    private static void json(HttpExchange ex, int status, JsonObject reply) throws IOException {
        send(ex, status, "application/fenvenex-v2+json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (data.length > 0 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(data);
            }
            data = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static JsonElement parse(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String between(String s, String start, String end) {
        int a = s.indexOf(start);
        if (a < 0) {
            return null;
        }
        int z = s.indexOf(end, a + start.length());
        return z < 0 ? s.substring(a + start.length()) : s.substring(a + start.length(), z);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
