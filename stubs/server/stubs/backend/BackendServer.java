// Stand-in for the app's back-end servers (content proxy, customer orchestrator, search, product feeds,
// info-traffic, gift-card SOAP, selfie service, image host): one JDK HTTP server answering from a data folder,
// and the orchestrator's socket.io position channel (netty-socketio) on a port of its own.
package stubs.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gigya.socialize.android.GSAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Serves every path the app calls, on 127.0.0.1, from a data folder: content lists are read from its
 * JSON files, while customers, contacts, requests, notifications, preferences, likes, sessions and
 * selfie uploads live in memory from orchestrator.json and change with the calls. "${base}" in the
 * files stands for this server's own address. Over socket.io (websocket, "?customerId=" in the URL),
 * a "position" is kept as the customer's position and each connected contact gets "contact-positions",
 * as each client does every few seconds.
 */
public class BackendServer implements HttpHandler {

    private static BackendServer running;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final ObjectMapper JACKSON = new ObjectMapper();
    private static final List<String> CONTENT = Arrays.asList("config", "languages", "menu", "stores", "establishments",
            "restaurants", "services", "news", "couponingv2", "offers", "movies", "smartart", "parking");
    private static final String[] SEARCH_TYPES = {"", "Stores", "Events", "Offers", "Services", "Movies", "Restaurants"};
    private static final String[] SEARCH_FIELDS = {"name", "genericName", "content", "teaser", "head", "actors",
            "directors", "Display_Name", "Brand", "Description"};

    private final HttpServer server;
    private final SocketIOServer socket;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "contact positions");
        t.setDaemon(true);
        return t;
    });
    private final File dataDir;
    private final String base;
    private final JsonObject centre;
    private final JsonObject orchestrator;
    private final JsonArray customers;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> selfieTokens = new HashMap<>();
    private final List<File> selfies = new ArrayList<>();
    private final CloudinaryUploads uploads;

    /** args: data folder (default stubs/data/backend), port (default 8090), socket.io port (default 8093). */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/data/backend", args.length > 1 ? Integer.parseInt(args[1]) : 8090,
                args.length > 2 ? Integer.parseInt(args[2]) : 8093);
        System.out.println("back-end stand-in on " + running.base);
    }

    /** Starts the server, with socket.io on 8093. */
    public static void start(String dataDir, int port) throws IOException {
        start(dataDir, port, 8093);
    }

    /** Starts the server with fresh state from the data folder, unless one already runs. */
    public static synchronized void start(String dataDir, int port, int socketPort) throws IOException {
        if (running == null) {
            running = new BackendServer(new File(dataDir), port, socketPort);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            BackendServer stopping = running;
            running = null; // a next start runs a new server even if this one fails to stop
            stopping.server.stop(0);
            stopping.socket.stop();
            stopping.ticker.shutdownNow();
        }
    }

    private BackendServer(File dataDir, int port, int socketPort) throws IOException {
        this.dataDir = dataDir;
        this.base = "http://127.0.0.1:" + port;
        uploads = new CloudinaryUploads(base);
        centre = file("centre.json").getAsJsonObject();
        orchestrator = file("orchestrator.json").getAsJsonObject();
        customers = orchestrator.getAsJsonArray("customers");
        for (JsonElement c : customers) {
            JsonObject o = c.getAsJsonObject();
            if (o.has("token")) {
                tokens.put(o.get("token").getAsString(), str(o, "customerId"));
            }
        }
        for (JsonElement p : orchestrator.getAsJsonArray("positions")) {
            if (!p.getAsJsonObject().has("lastUpdated")) {
                p.getAsJsonObject().addProperty("lastUpdated", System.currentTimeMillis());
            }
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        // a restart binds again while the last run's closed connections still wait
        config.getSocketConfig().setReuseAddress(true);
        config.setAuthorizationListener(data -> {
            synchronized (this) {
                return customer(data.getSingleUrlParam("customerId")) != null;
            }
        });
        socket = new SocketIOServer(config);
        socket.addEventListener("position", Map.class, (client, data, ack) -> position(customerId(client), data));
        socket.start();
        // the contacts' phones keep sending: each client is told the positions it may see every few seconds
        ticker.scheduleWithFixedDelay(() -> socket.getAllClients().forEach(this::sendPositions), 1, 3, TimeUnit.SECONDS);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    private static String customerId(SocketIOClient client) {
        return client.getHandshakeData().getSingleUrlParam("customerId");
    }

    /** Keeps me's position, then sends each connected contact of me the positions it may see. */
    private synchronized void position(String me, Map<?, ?> in) throws IOException {
        JsonObject sent = GSON.toJsonTree(in).getAsJsonObject();
        JsonObject position = new JsonObject();
        for (String key : new String[]{"x", "y", "z", "precision"}) {
            position.add(key, sent.get(key));
        }
        for (Iterator<JsonElement> it = list("positions").iterator(); it.hasNext(); ) {
            if (me.equals(str(it.next().getAsJsonObject(), "customerId"))) it.remove();
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("customerId", me);
        entry.addProperty("lastUpdated", System.currentTimeMillis());
        entry.add("position", position);
        list("positions").add(entry);
        for (SocketIOClient client : socket.getAllClients()) {
            String id = customerId(client);
            if (isContact(me, id)) sendPositions(client);
        }
    }

    /** Tells a client the positions of its visible contacts. */
    private synchronized void sendPositions(SocketIOClient client) {
        try {
            client.sendEvent("contact-positions", JACKSON.readTree(activePositions(customerId(client)).toString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An answer other than 200: the status and its body. */
    private static class Failure extends RuntimeException {
        final int status;
        final String body;

        Failure(int status, String message) {
            super(message);
            this.status = status;
            JsonObject error = new JsonObject();
            error.addProperty("status", status);
            error.addProperty("message", message);
            error.addProperty("error", message);
            this.body = error.toString();
        }

        Failure(int status, String message, String body) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object result;
            synchronized (this) {
                result = route(ex);
            }
            if (result instanceof byte[]) {
                String path = ex.getRequestURI().getPath();
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
                        : "application/octet-stream";
                out = (byte[]) result;
            } else if (result instanceof JsonElement) {
                out = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            } else {
                String text = (String) result;
                type = text.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8";
                out = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            type = f.body.startsWith("<") ? "text/xml; charset=utf-8" : type;
            out = f.body.getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = new Failure(400, "bad request: " + e).body.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // One exchange per connection: the app's downloader builds a client per request, whose idle
        // connection (a socket and a pool thread) would otherwise stay open for minutes.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Object route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if (ex.getRequestURI().getPath().startsWith("/v1_1/")) {
            return uploads.handle(method, ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("Content-Type"),
                    readAll(ex.getRequestBody()));
        }
        String[] p = ex.getRequestURI().getPath().split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String first = p.length > 1 ? p[1] : "";
        switch (first) {
            case "rest":
                if (p.length < 5 || !"center".equals(p[3])) throw new Failure(404, "no such path");
                return proxy(p[4], p.length > 5 ? p[5] : null);
            case "espaceservice":
                checkCentre(p.length > 2 ? p[2] : "");
                return file("servicesspace.json");
            case "image":
                return served("media", ex.getRequestURI().getPath().substring("/image/".length()));
            case "renlevex":
                // the map server: a hash slot's list of maps (renlevex.json form) and its map files
                return served("renlevex", ex.getRequestURI().getPath().substring("/renlevex/".length()));
            case "api":
                return search(p.length > 3 ? p[3] : "", q);
            case "cardi":
                return cardi(q);
            case "infotrafic":
                if (!("UNI" + str(centre, "siteId")).equals(q.get("Id"))) throw new Failure(404, "unknown site");
                return file("infotrafic.json");
            case "giftcard":
                return soap(ex.getRequestHeaders().getFirst("SOAPAction"), body);
            case "headoo":
                return selfie(p.length > 2 ? p[2] : "", ex.getRequestHeaders().getFirst("Authorization"), body);
            default:
                return orchestrator(method, p, q, body, ex);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Content proxy

    private void checkCentre(String scheme) {
        if (!scheme.equals(str(centre, "id"))) throw new Failure(404, "unknown centre " + scheme);
    }

    private JsonElement proxy(String scheme, String name) {
        checkCentre(scheme);
        if (name == null) return centre;
        if (!CONTENT.contains(name)) {
            throw new Failure(404, "no such list " + name);
        }
        JsonElement data = file(name + ".json");
        if ("news".equals(name) || "couponingv2".equals(name)) {
            current(data.getAsJsonObject());
        } else if ("offers".equals(name)) {
            for (JsonElement operation : data.getAsJsonObject().getAsJsonArray("items")) {
                current(operation.getAsJsonObject());
            }
        } else if ("movies".equals(name)) {
            for (JsonElement movie : data.getAsJsonObject().getAsJsonArray("movies")) {
                JsonObject m = movie.getAsJsonObject();
                m.add("schedules", schedules(m.remove("showtimes").getAsJsonArray()));
            }
        }
        return data;
    }

    /** Drops the items of a list whose validity has ended, and their ids from its categories. */
    private static void current(JsonObject list) {
        String now = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date());
        for (Iterator<JsonElement> it = list.getAsJsonArray("items").iterator(); it.hasNext(); ) {
            JsonObject item = it.next().getAsJsonObject();
            String to = str(item, "validityTo");
            if (to != null && to.compareTo(now) < 0) {
                it.remove();
                if (list.has("categories")) {
                    for (JsonElement category : list.getAsJsonArray("categories")) {
                        category.getAsJsonObject().getAsJsonArray("items").remove(item.get("id"));
                    }
                }
            }
        }
    }

    /** The showtimes ("HH:mm") of the seven days from today, as ISO 8601 dates. */
    private static JsonArray schedules(JsonArray showtimes) {
        JsonArray out = new JsonArray();
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
        for (int day = 0; day < 7; day++) {
            for (JsonElement time : showtimes) {
                out.add(LocalDate.now().plusDays(day).atTime(LocalTime.parse(time.getAsString()))
                        .atZone(ZoneId.systemDefault()).format(iso));
            }
        }
        return out;
    }

    /** A file of a folder of the data folder. */
    private byte[] served(String folder, String name) throws IOException {
        File images = new File(dataDir, folder);
        File f = new File(images, name);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(images.getCanonicalPath() + File.separator)) {
            throw new Failure(404, "no such file " + name);
        }
        return Files.readAllBytes(f.toPath());
    }

    // ---------------------------------------------------------------------------------------------
    // Search

    private JsonElement search(String type, Map<String, String> q) {
        String term = q.containsKey("SearchTerm") ? q.get("SearchTerm") : "";
        JsonArray out = new JsonArray();
        if ("SearchSummary".equals(type)) {
            for (int code = 0; code < SEARCH_TYPES.length; code++) {
                JsonObject summary = new JsonObject();
                summary.addProperty("SearchCategory", code);
                summary.addProperty("NumberOfItemsFound", matching(SEARCH_TYPES[code], term).size());
                out.add(summary);
            }
        } else if ("Products".equals(type)) {
            int start = Integer.parseInt(q.containsKey("startrow") ? q.get("startrow") : "0");
            int rows = Integer.parseInt(q.containsKey("numberrows") ? q.get("numberrows") : "20");
            Map<String, JsonArray> byStore = new LinkedHashMap<>();
            for (JsonObject product : matching("", term)) {
                String store = str(product, "StoreItemId");
                if (q.get("storeid") == null || q.get("storeid").equals(store)) {
                    byStore.computeIfAbsent(store, k -> new JsonArray()).add(product);
                }
            }
            for (Map.Entry<String, JsonArray> entry : byStore.entrySet()) {
                JsonObject result = new JsonObject();
                result.addProperty("StoreItemId", entry.getKey());
                result.addProperty("NumberOfProducts", entry.getValue().size());
                JsonArray page = new JsonArray();
                for (int i = start; i < Math.min(start + rows, entry.getValue().size()); i++) {
                    page.add(entry.getValue().get(i));
                }
                result.add("Products", page);
                out.add(result);
            }
        } else {
            boolean known = false;
            for (String t : SEARCH_TYPES) known |= t.equals(type);
            if (!known) throw new Failure(404, "no such search " + type);
            for (JsonObject item : matching(type, term)) {
                out.add(item.get(type.isEmpty() ? "ProductID" : "id"));
            }
        }
        return out;
    }

    /** The items of a search type whose text fields hold the term ("*" matches all). */
    private List<JsonObject> matching(String type, String term) {
        List<JsonElement> items = new ArrayList<>();
        switch (type) {
            case "": addAll(items, file("products.json").getAsJsonArray()); break;
            case "Stores": addAll(items, proxy(str(centre, "id"), "stores").getAsJsonObject().getAsJsonArray("items")); break;
            case "Events": addAll(items, proxy(str(centre, "id"), "news").getAsJsonObject().getAsJsonArray("items")); break;
            case "Services": addAll(items, proxy(str(centre, "id"), "services").getAsJsonObject().getAsJsonArray("items")); break;
            case "Restaurants": addAll(items, proxy(str(centre, "id"), "restaurants").getAsJsonObject().getAsJsonArray("items")); break;
            case "Movies": addAll(items, proxy(str(centre, "id"), "movies").getAsJsonObject().getAsJsonArray("movies")); break;
            case "Offers":
                for (JsonElement operation : proxy(str(centre, "id"), "offers").getAsJsonObject().getAsJsonArray("items")) {
                    addAll(items, operation.getAsJsonObject().getAsJsonArray("items"));
                }
                break;
            default:
        }
        List<JsonObject> out = new ArrayList<>();
        String lower = term.trim().toLowerCase(Locale.ROOT);
        for (JsonElement e : items) {
            boolean match = "*".equals(lower);
            for (String field : SEARCH_FIELDS) {
                String value = str(e.getAsJsonObject(), field);
                match |= !lower.isEmpty() && value != null && value.toLowerCase(Locale.ROOT).contains(lower);
            }
            if (match) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static void addAll(List<JsonElement> list, JsonArray array) {
        for (JsonElement e : array) list.add(e);
    }

    // ---------------------------------------------------------------------------------------------
    // Product feeds, gift card SOAP, selfie

    private JsonElement cardi(Map<String, String> q) {
        if (!str(centre, "siteId").equals(q.get("siteId"))) throw new Failure(404, "unknown site");
        if ("iphoneGetMEAProduits".equals(q.get("reqCode"))) return file("mea.json");
        if ("getStyling".equals(q.get("reqCode"))) return file("styling.json");
        throw new Failure(400, "unknown reqCode");
    }

    private String soap(String action, String body) {
        Matcher number = Pattern.compile("<cardNumber>([^<]*)</cardNumber>").matcher(body);
        String cardNumber = number.find() ? number.group(1).trim().replace("&amp;", "&") : "";
        JsonObject card = null;
        for (JsonElement c : file("giftcards.json").getAsJsonArray()) {
            if (cardNumber.equals(str(c.getAsJsonObject(), "cardNumber"))) card = c.getAsJsonObject();
        }
        if (card == null) {
            throw new Failure(500, "unknown card", "<Envelope><Body><Fault><faultcode>Client</faultcode>"
                    + "<faultstring>unknown card " + xml(cardNumber) + "</faultstring></Fault></Body></Envelope>");
        }
        StringBuilder out = new StringBuilder("<Envelope><Body>");
        if (action != null && action.replace("\"", "").endsWith("consultHistory")) {
            String begin = tag(body, "beginDate");
            String end = tag(body, "endDate");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            out.append("<consultHistoryResponse>");
            for (JsonElement m : card.getAsJsonArray("history")) {
                JsonObject move = m.getAsJsonObject();
                String date = format.format(new Date(System.currentTimeMillis() - move.get("daysAgo").getAsLong() * 86400000L));
                String day = date.substring(0, 10);
                if ((begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                    out.append("<history><movementLabel>").append(xml(str(move, "movementLabel")))
                            .append("</movementLabel><serverDate>").append(date)
                            .append("</serverDate><euroAmount>").append(xml(str(move, "euroAmount")))
                            .append("</euroAmount><movementType>").append(xml(str(move, "movementType")))
                            .append("</movementType><returnCode>").append(xml(str(move, "returnCode")))
                            .append("</returnCode><movementStatus>").append(xml(str(move, "movementStatus")))
                            .append("</movementStatus></history>");
                }
            }
            out.append("</consultHistoryResponse>");
        } else if (action != null && action.replace("\"", "").endsWith("consultCardInfo")) {
            out.append("<consultCardInfoResponse><cardNumber>").append(xml(cardNumber))
                    .append("</cardNumber><cardExpiryDate>").append(xml(str(card, "cardExpiryDate")))
                    .append("</cardExpiryDate><realTimeBalance>").append(xml(str(card, "realTimeBalance")))
                    .append("</realTimeBalance><cardStatus><activated>").append(str(card, "activated"))
                    .append("</activated><blocked>").append(str(card, "blocked"))
                    .append("</blocked></cardStatus></consultCardInfoResponse>");
        } else {
            throw new Failure(500, "unknown action", "<Envelope><Body><Fault><faultcode>Client</faultcode>"
                    + "<faultstring>unknown action</faultstring></Fault></Body></Envelope>");
        }
        return out.append("</Body></Envelope>").toString();
    }

    private static String tag(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JsonElement selfie(String action, String authorization, String body) throws IOException {
        JsonObject in = new JsonParser().parse(body).getAsJsonObject();
        JsonObject out = new JsonObject();
        if ("login_check".equals(action)) {
            for (JsonElement u : file("headoo.json").getAsJsonObject().getAsJsonArray("users")) {
                if (str(u.getAsJsonObject(), "username").equals(str(in, "_username"))
                        && str(u.getAsJsonObject(), "password").equals(str(in, "_password"))) {
                    String token = UUID.randomUUID().toString();
                    selfieTokens.put(token, str(in, "_username"));
                    out.addProperty("token", token);
                    return out;
                }
            }
            throw new Failure(401, "Bad credentials");
        }
        if (!"photos".equals(action)) throw new Failure(404, "no such path");
        if (authorization == null || !selfieTokens.containsKey(authorization.replaceFirst("^Bearer ", ""))) {
            throw new Failure(401, "invalid token");
        }
        String media = str(in, "media");
        if (media == null || !media.startsWith("data:image/") || !media.contains(";base64,")) {
            throw new Failure(400, "media must be a base64 data URI");
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "backend-selfies");
        dir.mkdirs();
        File photo = new File(dir, (selfies.size() + 1) + "-" + str(in, "establishment_id") + ".jpg");
        Files.write(photo.toPath(), Base64.getMimeDecoder().decode(media.substring(media.indexOf(',') + 1)));
        selfies.add(photo);
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(selfies.size()));
        out.add("data", data);
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Orchestrator: customers, sessions, contacts, preferences, positions, likes, cards

    private Object orchestrator(String method, String[] p, Map<String, String> q, String body, HttpExchange ex) {
        String path = String.join("/", p);
        Matcher m;
        if ((m = match("/ws/customer/(register|socialConnect/register|cardRecognition/register)", path)) != null && "POST".equals(method)) {
            return register(m.group(1), ex.getRequestHeaders().getFirst("gigyaToken"),
                    ex.getRequestHeaders().getFirst("gigyaSecret"), new JsonParser().parse(body).getAsJsonObject());
        }
        if ((m = match("/ws/customer/([^/]+)/login/([^/]+)", path)) != null) {
            return login(m.group(1), m.group(2), ex.getRequestHeaders().getFirst("gigyaToken"),
                    ex.getRequestHeaders().getFirst("gigyaSecret"), q.get("pushId"));
        }
        if ((m = match("/ws/card/([^/]+)/check", path)) != null) {
            return String.valueOf(byCard(m.group(1)) != null);
        }
        if ((m = match("/ws/card/basics/([^/]+)", path)) != null) {
            JsonObject c = byCard(m.group(1));
            if (c == null) throw new Failure(404, "unknown card");
            JsonObject out = new JsonObject();
            for (String key : new String[]{"isVIP", "gender", "firstName", "lastName"}) {
                if (c.has(key)) out.add(key, c.get(key));
            }
            return out;
        }
        if ((m = match("/ws/card/details/([^/]+)", path)) != null) {
            JsonObject in = new JsonParser().parse(body).getAsJsonObject();
            JsonObject c = byCard(m.group(1));
            String birth = str(in, "birthDate");
            if (c == null || !String.valueOf(str(c, "email")).equalsIgnoreCase(str(in, "email")) || birth == null
                    || str(c, "birthDate") == null || !str(c, "birthDate").startsWith(birth.substring(0, Math.min(10, birth.length())))) {
                throw new Failure(404, "no card with these details");
            }
            return full(c);
        }
        if (match("/companies", path) != null) {
            JsonArray out = new JsonArray();
            for (JsonElement company : orchestrator.getAsJsonArray("companies")) {
                if (str(company.getAsJsonObject(), "centerId").equals(q.get("centerId"))) {
                    JsonObject c = new JsonObject();
                    c.add("name", company.getAsJsonObject().get("name"));
                    out.add(c);
                }
            }
            return out;
        }
        if (match("/tokens", path) != null) {
            JsonObject c = customer(q.get("customerId"));
            if (c == null || isEmpty(q.get("gigya_token"))) throw new Failure(401, "invalid credentials");
            JsonObject out = new JsonObject();
            out.addProperty("token", newToken(str(c, "customerId")));
            return out;
        }

        // Everything below needs a session: Authorization "Basic <token>".
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String me = auth == null ? null : tokens.get(auth.replaceFirst("^Basic ", ""));
        if (me == null || customer(me) == null) throw new Failure(401, "invalid or expired token");

        if ((m = match("/ws/customer/([^/]+)", path)) != null) {
            JsonObject c = existing(m.group(1));
            if (!"GET".equals(method) && !me.equals(m.group(1))) throw new Failure(403, "not your account");
            if ("PATCH".equals(method)) {
                patch(c, new JsonParser().parse(body).getAsJsonObject());
            } else if ("DELETE".equals(method)) {
                delete(me);
            }
            return full(c);
        }
        if (match("/profiles", path) != null) {
            return searchUsers(me, q);
        }
        if ((m = match("/profiles/([^/]+)", path)) != null) {
            JsonObject c = existing(m.group(1));
            return q.containsKey("include_data") ? brief(c, me) : full(c);
        }
        if ((m = match("/profiles/([^/]+)/contacts", path)) != null) {
            existing(m.group(1));
            JsonArray objects = new JsonArray();
            for (JsonElement e : list("contacts")) {
                JsonObject pair = e.getAsJsonObject();
                if (m.group(1).equals(str(pair, "customer")) || m.group(1).equals(str(pair, "target"))) {
                    JsonObject o = new JsonObject();
                    o.add("customer", card(customer(str(pair, "customer"))));
                    o.add("target", card(customer(str(pair, "target"))));
                    o.add("since", pair.get("since"));
                    objects.add(o);
                }
            }
            return objects("objects", objects);
        }
        if ((m = match("/profiles/([^/]+)/contact_requests/(incoming|outgoing)", path)) != null && "GET".equals(method)) {
            mine(me, m.group(1));
            boolean incoming = "incoming".equals(m.group(2));
            JsonArray objects = new JsonArray();
            for (JsonElement e : list("contactRequests")) {
                JsonObject r = e.getAsJsonObject();
                if (me.equals(str(r, incoming ? "to" : "from"))) {
                    JsonObject o = card(customer(str(r, incoming ? "from" : "to")));
                    o.add("since", r.get("since"));
                    objects.add(o);
                }
            }
            return objects("objects", objects);
        }
        if ((m = match("/profiles/([^/]+)/contact_requests/(outgoing|accept|deny)/([^/]+)", path)) != null) {
            mine(me, m.group(1));
            existing(m.group(3));
            return contactAction(me, m.group(2), m.group(3));
        }
        if ((m = match("/profiles/([^/]+)/notifs", path)) != null) {
            mine(me, m.group(1));
            JsonArray objects = new JsonArray();
            for (JsonElement e : list("notifs")) {
                JsonObject n = e.getAsJsonObject();
                String other = me.equals(str(n, "senderId")) ? str(n, "receiverId") : me.equals(str(n, "receiverId")) ? str(n, "senderId") : null;
                if (other != null && customer(other) != null) {
                    JsonObject o = new JsonObject();
                    o.add("type", n.get("type"));
                    o.add("senderId", number(str(n, "senderId")));
                    o.add("receiverId", number(str(n, "receiverId")));
                    o.add("created", n.get("created"));
                    JsonObject content = new JsonObject();
                    content.add("nickname", customer(other).get("nickname"));
                    if (customer(other).has("profilePicture")) content.add("avatar", customer(other).get("profilePicture"));
                    o.add("content", content);
                    objects.add(o);
                }
            }
            return objects("objects", objects);
        }
        if ((m = match("/profiles/([^/]+)/likes", path)) != null) {
            JsonArray objects = new JsonArray();
            for (JsonElement e : list("likes")) {
                JsonObject like = e.getAsJsonObject();
                if (m.group(1).equals(str(like, "customerId")) && (q.get("type") == null || q.get("type").equals(str(like, "type")))) {
                    objects.add(like);
                }
            }
            return objects("objects", objects);
        }
        if ((m = match("/friends/([^/]+)", path)) != null) {
            mine(me, m.group(1));
            JsonArray friends = new JsonArray();
            JsonElement ids = orchestrator.getAsJsonObject("socialFriends").get(me);
            for (JsonElement id : ids == null ? new JsonArray() : ids.getAsJsonArray()) {
                if (customer(id.getAsString()) != null) {
                    JsonObject friend = new JsonObject();
                    friend.add("profile", brief(customer(id.getAsString()), me));
                    friends.add(friend);
                }
            }
            return objects("friends", friends);
        }
        if ((m = match("/preferences/([^/]+)", path)) != null) {
            mine(me, m.group(1));
            return preferences(me, "PUT".equals(method) ? new JsonParser().parse(body).getAsJsonObject() : null);
        }
        if ((m = match("/positions/([^/]+)/active", path)) != null) {
            mine(me, m.group(1));
            return activePositions(me);
        }
        if ((m = match("/retailers/(\\d+)(?:/products/(\\d+))?/(like|unlike)", path)) != null && "POST".equals(method)) {
            JsonObject like = new JsonObject();
            like.addProperty("type", m.group(2) == null ? "RetailerLike" : "ProductLike");
            like.addProperty("customerId", me);
            like.addProperty("retailerId", Integer.parseInt(m.group(1)));
            if (m.group(2) != null) like.addProperty("productRef", Integer.parseInt(m.group(2)));
            list("likes").remove(like);
            if ("like".equals(m.group(3))) list("likes").add(like);
            return new JsonObject();
        }
        throw new Failure(404, "no such path " + path);
    }

    /** The positions of me's visible contacts. */
    private JsonObject activePositions(String me) {
        JsonArray positions = new JsonArray();
        for (JsonElement e : list("positions")) {
            String id = str(e.getAsJsonObject(), "customerId");
            if (isContact(me, id) && visible(id)) positions.add(e);
        }
        JsonObject out = objects("positions", positions);
        out.addProperty("total_count", positions.size());
        return out;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex + "/?").matcher(path);
        return m.matches() ? m : null;
    }

    private JsonArray list(String name) {
        return orchestrator.getAsJsonArray(name);
    }

    private JsonObject customer(String id) {
        for (JsonElement c : customers) {
            if (str(c.getAsJsonObject(), "customerId").equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    private JsonObject existing(String id) {
        JsonObject c = customer(id);
        if (c == null) throw new Failure(404, "unknown customer " + id);
        return c;
    }

    private static void mine(String me, String id) {
        if (!me.equals(id)) throw new Failure(403, "not your account");
    }

    private JsonObject byCard(String number) {
        for (JsonElement c : customers) {
            if (number.equals(str(c.getAsJsonObject(), "barCode"))) return c.getAsJsonObject();
        }
        return null;
    }

    private String newToken(String customerId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, customerId);
        return token;
    }

    /** register, socialConnect/register or cardRecognition/register: stores the customer, opens a session. */
    private JsonObject register(String kind, String gigyaToken, String gigyaSecret, JsonObject in) {
        JsonObject c;
        if (kind.startsWith("socialConnect") && isEmpty(gigyaToken)) throw new Failure(401, "social sign-in session missing");
        if (kind.startsWith("socialConnect") && isEmpty(str(in, "gigyaId"))) throw new Failure(400, "gigyaId is required");
        for (JsonElement e : customers) {
            JsonObject other = e.getAsJsonObject();
            if (!str(other, "customerId").equals(str(in, "customerId")) && str(in, "email") != null
                    && str(in, "email").equalsIgnoreCase(str(other, "email"))) {
                throw new Failure(409, "email already registered");
            }
            if (str(in, "gigyaId") != null && !str(in, "gigyaId").isEmpty() && str(in, "gigyaId").equals(str(other, "gigyaId"))) {
                throw new Failure(409, "account already registered");
            }
        }
        if (kind.startsWith("cardRecognition")) {
            c = existing(str(in, "customerId"));
            if (!isEmpty(str(c, "gigyaId"))) throw new Failure(409, "card already registered");
        } else {
            if (isEmpty(str(in, "email")) || (kind.equals("register") && isEmpty(str(in, "password")))) {
                throw new Failure(400, "email and password are required");
            }
            int id = 1000;
            for (JsonElement e : customers) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            c = new JsonObject();
            c.addProperty("id", id + 1);
            c.addProperty("customerId", String.valueOf(id + 1));
            c.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date()));
            customers.add(c);
        }
        patch(c, in);
        if (isEmpty(str(c, "gigyaId"))) c.addProperty("gigyaId", "uid-" + str(c, "customerId"));
        String centerId = str(in, "centerID") != null && !"0".equals(str(in, "centerID")) ? str(in, "centerID")
                : str(file("config.json").getAsJsonObject(), "fidCentreId");
        c.addProperty("centerId", Integer.parseInt(centerId));
        c.addProperty("centerID", Integer.parseInt(centerId));
        if (!c.has("barCode")) {
            c.addProperty("barCode", ean13(String.format("%04d%08d", Integer.parseInt(centerId), c.get("id").getAsInt())));
        }
        if (in.has("password")) c.add("password", in.get("password"));
        if (isEmpty(gigyaToken)) {
            // the sign-in service makes the customer's account (e-mail, password, sign-in id) and opens its session
            gigyaToken = UUID.randomUUID().toString();
            GSAPI.registerAccount(c.toString(), gigyaToken);
        }
        return session(c, gigyaToken, isEmpty(gigyaSecret) ? UUID.randomUUID().toString() : gigyaSecret);
    }

    private JsonObject login(String centerId, String uid, String gigyaToken, String gigyaSecret, String pushId) {
        if (isEmpty(gigyaToken)) throw new Failure(401, "sign-in session missing");
        for (JsonElement e : customers) {
            JsonObject c = e.getAsJsonObject();
            if (uid.equals(str(c, "gigyaId")) && centerId.equals(str(c, "centerId"))) {
                if (!isEmpty(pushId)) c.addProperty("pushId", pushId);
                return session(c, gigyaToken, gigyaSecret);
            }
        }
        // A sign-in account that is no customer yet (a first social login): a customer with no id, and the
        // app offers the sign-up form; it carries the provider's profile picture, which this server serves.
        JsonObject newcomer = new JsonObject();
        newcomer.addProperty("gigyaId", uid);
        JsonObject picture = new JsonObject();
        picture.addProperty("url", base + "/image/avatar.png");
        newcomer.add("originalPicture", picture);
        JsonObject out = new JsonObject();
        out.add("customer", newcomer);
        out.add("session", new JsonObject());
        return out;
    }

    private JsonObject session(JsonObject c, String gtoken, String gsecret) {
        JsonObject session = new JsonObject();
        session.addProperty("authorization", "Basic " + newToken(str(c, "customerId")));
        session.addProperty("gtoken", gtoken);
        session.addProperty("gsecret", gsecret);
        JsonObject out = new JsonObject();
        out.add("customer", full(c));
        out.add("session", session);
        return out;
    }

    /** Copies the changed fields, in the orchestrator's keys (the app's User field names map onto them). */
    private static void patch(JsonObject c, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String key = e.getKey();
            if (key.equals("id") || key.equals("customerId") || key.equals("barCode") || key.equals("password")
                    || key.startsWith("center") || e.getValue().isJsonNull()) {
                continue;
            }
            switch (key) {
                case "VIP": key = "isVIP"; break;
                case "city": case "street":
                    JsonObject address = c.has("address") ? c.getAsJsonObject("address") : new JsonObject();
                    address.add(key.equals("city") ? "city" : "street1", e.getValue());
                    c.add("address", address);
                    continue;
                case "gender": // kept as "F" or "M", as the account screen reads it; the sign-up form sends "f" or "m"
                    c.addProperty(key, e.getValue().getAsString().toUpperCase());
                    continue;
                default:
            }
            c.add(key, e.getValue());
        }
        c.addProperty("lastModified", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date()));
    }

    private void delete(String id) {
        customers.remove(customer(id));
        tokens.values().removeIf(id::equals);
        for (String name : new String[]{"contacts", "contactRequests", "notifs", "positions", "likes"}) {
            for (Iterator<JsonElement> it = list(name).iterator(); it.hasNext(); ) {
                if (it.next().toString().contains("\"" + id + "\"")) it.remove();
            }
        }
        orchestrator.getAsJsonObject("preferences").remove(id);
    }

    /** The whole customer record, as the orchestrator's full form, without password or token. */
    private static JsonObject full(JsonObject c) {
        JsonObject out = new JsonParser().parse(c.toString()).getAsJsonObject();
        out.remove("password");
        out.remove("token");
        if (out.has("isVIP")) out.add("VIP", out.get("isVIP"));
        if (out.has("address")) {
            out.add("city", out.getAsJsonObject("address").get("city"));
            out.add("street", out.getAsJsonObject("address").get("street1"));
        }
        return out;
    }

    /** A customer as another one sees it (the short form, with the relation flags). */
    private JsonObject brief(JsonObject c, String viewer) {
        JsonObject out = card(c);
        String id = str(c, "customerId");
        out.add("centerId", c.get("centerId"));
        out.add("gigyaId", c.get("gigyaId"));
        out.add("pushId", c.has("pushId") ? c.get("pushId") : new JsonPrimitive(""));
        out.addProperty("isPositionAvailable", visible(id) && isContact(viewer, id));
        out.addProperty("isContact", isContact(viewer, id));
        out.addProperty("isPendingContactRequest", request(viewer, id) != null || request(id, viewer) != null);
        return out;
    }

    /** customerId, nickname and picture, as contacts and requests carry them. */
    private static JsonObject card(JsonObject c) {
        JsonObject out = new JsonObject();
        out.add("customerId", c.get("customerId"));
        out.add("nickname", c.has("nickname") ? c.get("nickname") : new JsonPrimitive(""));
        if (c.has("profilePicture")) out.add("profilePicture", c.get("profilePicture"));
        return out;
    }

    private JsonObject searchUsers(String me, Map<String, String> q) {
        String search = q.containsKey("search") ? q.get("search") : "";
        Pattern pattern;
        try {
            pattern = Pattern.compile(search, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            pattern = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : customers) {
            JsonObject c = e.getAsJsonObject();
            String names = String.join(" ", String.valueOf(str(c, "nickname")), String.valueOf(str(c, "firstName")),
                    String.valueOf(str(c, "lastName"))).replace("null", "");
            if (!me.equals(str(c, "customerId")) && str(c, "centerId").equals(q.get("centerId"))
                    && !search.isEmpty() && pattern.matcher(names).find()) {
                found.add(brief(c, me));
            }
        }
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : found.size();
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) page.add(found.get(i));
        JsonObject out = objects("objects", page);
        out.add("next", offset + limit < found.size() ? new JsonPrimitive(String.valueOf(offset + limit)) : JsonNull.INSTANCE);
        out.addProperty("total_count", found.size());
        return out;
    }

    private boolean isContact(String a, String b) {
        for (JsonElement e : list("contacts")) {
            JsonObject pair = e.getAsJsonObject();
            if ((a.equals(str(pair, "customer")) && b.equals(str(pair, "target")))
                    || (b.equals(str(pair, "customer")) && a.equals(str(pair, "target")))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject request(String from, String to) {
        for (JsonElement e : list("contactRequests")) {
            if (from.equals(str(e.getAsJsonObject(), "from")) && to.equals(str(e.getAsJsonObject(), "to"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** outgoing: ask c; accept: take c's request; deny: refuse c's request, or withdraw or end a contact. */
    /** The request's state after the action, as the app reads it: "accepted" after a request, "denied" after a denial. */
    private JsonObject contactAction(String me, String action, String c) {
        JsonObject state = new JsonObject();
        long now = System.currentTimeMillis();
        if ("outgoing".equals(action)) {
            if (me.equals(c) || isContact(me, c)) throw new Failure(409, "already a contact");
            if (request(c, me) != null) {
                action = "accept";
            } else if (request(me, c) == null) {
                JsonObject r = new JsonObject();
                r.addProperty("from", me);
                r.addProperty("to", c);
                r.addProperty("since", now);
                list("contactRequests").add(r);
                state.addProperty("accepted", false);
                return state;
            } else {
                state.addProperty("accepted", false);
                return state;
            }
        }
        if ("accept".equals(action)) {
            JsonObject r = request(c, me);
            if (r == null) throw new Failure(404, "no request from " + c);
            list("contactRequests").remove(r);
            JsonObject pair = new JsonObject();
            pair.addProperty("customer", c);
            pair.addProperty("target", me);
            pair.addProperty("since", now);
            list("contacts").add(pair);
            JsonObject notif = new JsonObject();
            notif.addProperty("type", "contactAccepted");
            notif.addProperty("senderId", c);
            notif.addProperty("receiverId", me);
            notif.addProperty("created", now);
            list("notifs").add(notif);
            state.addProperty("accepted", true);
            return state;
        }
        boolean removed = list("contactRequests").remove(request(c, me)) | list("contactRequests").remove(request(me, c));
        for (Iterator<JsonElement> it = list("contacts").iterator(); it.hasNext(); ) {
            JsonObject pair = it.next().getAsJsonObject();
            if ((me.equals(str(pair, "customer")) && c.equals(str(pair, "target")))
                    || (c.equals(str(pair, "customer")) && me.equals(str(pair, "target")))) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) throw new Failure(404, "nothing to deny with " + c);
        state.addProperty("denied", true);
        return state;
    }

    private JsonObject preferences(String id, JsonObject in) {
        JsonObject all = orchestrator.getAsJsonObject("preferences");
        JsonObject prefs = all.has(id) ? all.getAsJsonObject(id) : new JsonObject();
        String before = prefs.toString();
        for (String key : new String[]{"mmDisclaimerAccepted", "mmLocalisationAccepted", "mmVisibilityAuto"}) {
            if (in != null && in.has(key)) {
                prefs.addProperty(key, Boolean.parseBoolean(in.get(key).getAsString()));
            } else if (!prefs.has(key)) {
                prefs.addProperty(key, false);
            }
        }
        all.add(id, prefs);
        JsonObject out = new JsonParser().parse(prefs.toString()).getAsJsonObject();
        out.addProperty("message", in == null || !before.equals(prefs.toString()) ? "ok" : "unchanged");
        return out;
    }

    /** A customer shows on the map when they accepted localisation and visibility. */
    private boolean visible(String id) {
        JsonElement prefs = orchestrator.getAsJsonObject("preferences").get(id);
        return prefs != null && prefs.getAsJsonObject().get("mmLocalisationAccepted").getAsBoolean()
                && prefs.getAsJsonObject().get("mmVisibilityAuto").getAsBoolean();
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private static JsonObject objects(String key, JsonArray array) {
        JsonObject out = new JsonObject();
        out.add(key, array);
        return out;
    }

    private static JsonElement number(String id) {
        return id != null && id.matches("\\d+") ? new JsonPrimitive(Long.parseLong(id)) : new JsonPrimitive(String.valueOf(id));
    }

    private static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return twelve + (10 - sum % 10) % 10;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A data file, read afresh, with "${base}" set to this server's address. */
    private JsonElement file(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
            return new JsonParser().parse(text.replace("${base}", base));
        } catch (IOException e) {
            throw new Failure(404, "no data file " + name);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
