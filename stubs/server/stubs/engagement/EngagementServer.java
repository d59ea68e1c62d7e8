// Stand-in for the engagement server (can't be had): serves log, token, rtloc, message and ip-to-country over HTTP and keeps what it receives.
package stubs.engagement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The engagement server on 127.0.0.1:8091. Every request must carry Basic credentials
 * "deviceId.appId:sdkKey", else 401. POST log takes the XML batch and keeps each element with the
 * device id it came from; POST token and rtloc keep their form fields; GET message?id= answers a
 * stored message as JSON (404 when unknown); GET ip-to-country answers the caller's address from
 * the country table (JSON null when not in it).
 */
public class EngagementServer
{
    public static final int PORT = 8091;

    /** One element of a log batch: its name, attributes and text (extras JSON or geoloc text). */
    public static class Element
    {
        public final String deviceId;
        public final String name;
        public final Map<String, String> attributes = new LinkedHashMap<>();
        public String text = "";

        Element(String deviceId, String name)
        {
            this.deviceId = deviceId;
            this.name = name;
        }
    }

    public final List<Element> elements = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> rtlocs = new CopyOnWriteArrayList<>();
    /** Message id to its JSON payload, served by GET message. */
    public final Map<String, String> messages = new ConcurrentHashMap<>();
    /** Caller IP address to country code, served by GET ip-to-country. */
    public final Map<String, String> countries = new ConcurrentHashMap<>();
    public final List<String> countryLookups = new CopyOnWriteArrayList<>();

    private HttpServer server;

    public void start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public void clear()
    {
        elements.clear();
        tokens.clear();
        rtlocs.clear();
        messages.clear();
        countries.clear();
        countryLookups.clear();
    }

    /** The elements received under one name, in arrival order. */
    public List<Element> elements(String name)
    {
        List<Element> found = new ArrayList<>();
        for (Element element : elements)
        {
            if (element.name.equals(name))
            {
                found.add(element);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String deviceId = deviceId(exchange.getRequestHeaders().getFirst("Authorization"));
            if (deviceId == null)
            {
                reply(exchange, 401, null, "unauthorized");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = read(exchange.getRequestBody());
            if ("POST".equals(method) && "/log".equals(path))
            {
                readLog(deviceId, body);
                reply(exchange, 200, null, "");
            }
            else if ("POST".equals(method) && "/token".equals(path))
            {
                tokens.add(form(body));
                reply(exchange, 200, null, "");
            }
            else if ("POST".equals(method) && "/rtloc".equals(path))
            {
                rtlocs.add(form(body));
                reply(exchange, 200, null, "");
            }
            else if ("GET".equals(method) && "/message".equals(path))
            {
                String payload = messages.get(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("id")));
                if (payload == null)
                {
                    reply(exchange, 404, null, "not found");
                }
                else
                {
                    reply(exchange, 200, "application/json", payload);
                }
            }
            else if ("GET".equals(method) && "/ip-to-country".equals(path))
            {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                countryLookups.add(address);
                String code = countries.get(address);
                reply(exchange, 200, "application/json", "{\"countryCode\":" + (code == null ? "null" : "\"" + code + "\"") + "}");
            }
            else
            {
                reply(exchange, 404, null, "not found");
            }
        }
        catch (Exception e)
        {
            reply(exchange, 400, null, String.valueOf(e));
        }
    }

    /** The device id of "Basic base64(deviceId.appId:sdkKey)", or null when the header is not of that form. */
    private static String deviceId(String authorization)
    {
        if (authorization == null || !authorization.startsWith("Basic "))
        {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int dot = credentials.indexOf('.');
        int colon = credentials.indexOf(':');
        if (dot <= 0 || colon < dot || colon == credentials.length() - 1)
        {
            return null;
        }
        return credentials.substring(0, dot);
    }

    /** Keeps each child of the log root, with its attributes and all the text inside it. */
    private void readLog(String deviceId, String xml) throws Exception
    {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
        List<Element> batch = new ArrayList<>();
        Element current = null;
        int depth = 0;
        while (reader.hasNext())
        {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT)
            {
                depth++;
                if (depth == 2)
                {
                    current = new Element(deviceId, reader.getLocalName());
                    for (int i = 0; i < reader.getAttributeCount(); i++)
                    {
                        current.attributes.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
                    }
                    batch.add(current);
                }
            }
            else if (event == XMLStreamConstants.END_ELEMENT)
            {
                depth--;
            }
            else if (event == XMLStreamConstants.CHARACTERS && current != null && depth >= 2)
            {
                current.text = (current.text + reader.getText()).trim();
            }
        }
        elements.addAll(batch);
    }

    private static Map<String, String> form(String text) throws IOException
    {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty())
        {
            for (String pair : text.split("&"))
            {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null)
        {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
