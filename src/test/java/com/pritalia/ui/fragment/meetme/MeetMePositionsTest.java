/*
 * A Robolectric test checks that the MeetMe screen receives a contact's position over a socket,
 * and that the user's own indoor position is sent back out. A second Socket.IO client plays the
 * contact, customer 1002, on its own phone and records every contact-positions event it gets. On
 * the app side, the permissions, the sign-in and the MeetMe preferences are all set before the
 * main screen opens.
 */
package com.pritalia.ui.fragment.meetme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class MeetMePositionsTest {
    /**
     * The contact's client. It is closed in tearDown before the backend stops, so a failed test
     * leaves no connection open.
     */
    private Socket contact;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        if (contact != null) contact.close();
        AppTestSupport.stopBackend();
    }

    @Test
    public void contactsPositionsReachMeetMeAndTheOwnPositionIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        AppTestSupport.signIn("1001");
        // These preferences are committed before the activity opens, so MeetMe opens straight on
        // its map without its acceptance screen.
        app.getSharedPreferences("appPreferences", 0).edit().putBoolean("mmDisclaimerAccepted", true)
                .putBoolean("mmLocalisationAccepted", true).putBoolean("mmVisibilityAuto", true).commit();
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment meetMe = AppTestSupport.openMenu(main, "meetMe");
        assertTrue(meetMe instanceof MeetMeFragment);
        TextView otherUsers = meetMe.getView().findViewById(R.id.toggle_other_users_text);

        // 1002, a contact of 1001, on its own phone
        IO.Options opts = new IO.Options();
        // Websocket only, so the client uses no other transport.
        opts.transports = new String[]{"websocket"};
        contact = IO.socket("http://127.0.0.1:8093?customerId=1002", opts);
        // Copy-on-write, because socket callbacks add to this list from another thread while the
        // test thread reads it.
        List<String> seen = new CopyOnWriteArrayList<>();
        contact.on("contact-positions", args -> seen.add(String.valueOf(args[0])));
        contact.connect();
        JSONObject position = new JSONObject().put("x", 2.3390).put("y", 48.8610).put("z", 0).put("precision", 3).put("active", true);
        // The position is emitted again on every poll, since a single emit could come before the
        // connection is up. Each round idles 300 so the main thread can process what arrived.
        assertTrue(AppTestSupport.waitFor(() -> {
            if (contact.connected()) contact.emit("position", position);
            AppTestSupport.idle(300);
            // on the map as a contact, or among the other users while the contact list is not loaded
            Location l = main.getListUserContactsWithLocation().get("1002");
            // Either condition passes: a location for 1002 whose longitude is within 1e-9 of
            // 2.3390, or the other-users counter reading one.
            return l != null && Math.abs(l.getLongitude() - 2.3390) < 1e-9
                    || otherUsers.getText().toString().equals(main.getString(R.string.meetmyfriends_map_filter_other_users, 1));
        }, 15000));

        // An indoor position at longitude 2.3381 is fed to the location client. The contact must
        // then see 2.3381 in the text of some contact-positions event.
        AppTestSupport.locationClient(INAOLocationClient.class).onNewLocation(new LocationFix(1000L, 2.3381, 48.8609, 0, 3, 0, true));
        assertTrue(AppTestSupport.waitFor(() -> seen.toString().contains("2.3381"), 5000));
    }
}
