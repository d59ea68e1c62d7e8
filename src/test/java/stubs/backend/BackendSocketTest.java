package stubs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The socket.io position channel, reached as GeolocationService reaches it. */
public class BackendSocketTest {

    private Socket alice;
    private Socket bruno;

    @After
    public void tearDown() {
        if (alice != null) alice.disconnect();
        if (bruno != null) bruno.disconnect();
        BackendServer.stop();
    }

    private static Socket connect(String customerId) throws Exception {
        IO.Options opts = new IO.Options();
        opts.transports = new String[]{"websocket"};
        Socket socket = IO.socket("http://127.0.0.1:8093?customerId=" + customerId, opts);
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        socket.connect();
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        return socket;
    }

    @Test
    public void positionReachesConnectedContactsAndThePositionsEndpoint() throws Exception {
        BackendServer.start("stubs/data/backend", 8090);
        BlockingQueue<JSONObject> received = new ArrayBlockingQueue<>(4);
        bruno = connect("1002");
        bruno.on("contact-positions", args -> received.add((JSONObject) args[0]));
        alice = connect("1001");

        JSONObject position = new JSONObject().put("x", 2.3381).put("y", 48.8611).put("z", 1.0)
                .put("precision", 4.0f).put("active", true).put("onSocialMap", true);
        alice.emit("position", position);

        JSONObject pushed = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(pushed);
        assertEquals(1, pushed.getInt("total_count"));
        JSONObject mine = pushed.getJSONArray("positions").getJSONObject(0);
        assertEquals("1001", mine.getString("customerId"));
        assertEquals(2.3381, mine.getJSONObject("position").getDouble("x"), 1e-9);
        assertEquals(4, mine.getJSONObject("position").getLong("precision"));

        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/positions/1002/active").openConnection();
        c.setRequestProperty("Authorization", "Basic token-1002");
        JSONObject rest = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(mine.toString(), rest.getJSONArray("positions").getJSONObject(0).toString());
    }
}
