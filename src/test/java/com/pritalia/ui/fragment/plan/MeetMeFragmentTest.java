/*
 * Drives the MeetMe flow end to end under Robolectric against a back end started for each test.
 * openTerms signs in as customer 1001, opens the map screen through the app's URL scheme, waits
 * for the map and taps the contacts button to reach the terms page. One test accepts the terms
 * while the back end is stopped and leaves at once, then checks that acceptance was never
 * recorded. The other accepts, has customer 1002 push a position over a websocket, and follows it
 * to an avatar, a contacts-page row, a bubble, camera follow and the profile. The contact socket
 * field is shared with tearDown, which closes it before the back end stops.
 */
package com.pritalia.ui.fragment.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.host.HostServices;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.meetme.MeetMeAcceptationFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.socket.client.IO;
import io.socket.client.Socket;
import stubs.backend.BackendServer;

/** MeetMe, from the main screen: terms, then the contacts' positions as avatars and their bubble. */
@RunWith(RobolectricTestRunner.class)
public class MeetMeFragmentTest {

    /**
     * Socket of the simulated contact. It stays null in tests that never open one, which is why
     * tearDown checks it before closing.
     */
    private Socket contact;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own back end; tearDown stops it again after closing any contact
        // socket.
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // The socket is closed before the server goes, so its connection does not carry over into
        // the next test.
        if (contact != null) contact.close();
        AppTestSupport.stopBackend();
    }

    /** MeetMe's terms, from its contacts button, for a signed-in customer who has not accepted them. */
    private static ContainerActivity openTerms() {
        // Customer 1001 is the signed-in user. The contact pushed in the second test is 1002, the
        // id the avatar lookup uses.
        AppTestSupport.signIn("1001");
        BluetoothAdapter.getDefaultAdapter().enable();
        ContainerActivity main = AppTestSupport.openMain().get();
        HostServices.bindLocationService(main.getApplication());
        // the sign-in's session, as the login sets it
        GigyaManager.getInstance(main).setSession("gigya-1001", "secret-1001");
        // executePendingTransactions commits the fragment swap at once. Without it,
        // getCurrentFragment could still return the previous screen and the cast would throw.
        main.goToURL("pritalia://menu?target=meetMe");
        main.getSupportFragmentManager().executePendingTransactions();
        MeetMeFragment meetMe = (MeetMeFragment) main.getCurrentFragment();
        // The contacts button is pressed only once the map reports loaded. waitFor polls for up to
        // 10 000 ms, and the assertion fails the test if the map never loads.
        assertTrue(AppTestSupport.waitFor(() -> meetMe.isMapLoaded, 10000));
        AppTestSupport.shown(main.findViewById(R.id.btn_contact)).performClick();
        AppTestSupport.idle(300);
        // The current fragment's string is the failure message, so a wrong screen names itself in
        // the report.
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof MeetMeAcceptationFragment);
        return main;
    }

    /**
     * Accepting while the server is down must fail, and the user leaves for the timeline before
     * that answer comes back. The test then only requires that, after a second of idling, the
     * acceptance flag is still false.
     */
    @Test
    public void acceptingThatFailsOnceTheUserHasLeftTheTermsIsQuiet() {
        ContainerActivity main = openTerms();
        // Stopping the server here, after the terms page is open, makes the accept request fail.
        BackendServer.stop();
        AppTestSupport.shown(main.findViewById(R.id.meetme_accept)).performClick();
        main.goToURL("pritalia://menu?target=timeline");   // before the answer
        main.getSupportFragmentManager().executePendingTransactions();
        // A second of idling lets the failed request come back and be handled after the terms page
        // has been replaced.
        AppTestSupport.idle(1000);
        assertFalse(main.getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getBoolean("mmDisclaimerAccepted", false));
    }

    @Test
    public void termsThenContactsAsAvatarsWithTheirBubble() throws Exception {
        ContainerActivity main = openTerms();
        AppTestSupport.shown(main.findViewById(R.id.meetme_accept)).performClick();
        // On success, the terms page gives way to the MeetMe fragment again, and the flag is
        // stored under mmDisclaimerAccepted.
        assertTrue("accepted", AppTestSupport.waitFor(() -> main.getCurrentFragment() instanceof MeetMeFragment, 10000));
        MeetMeFragment accepted = (MeetMeFragment) main.getCurrentFragment();
        assertTrue(main.getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getBoolean("mmDisclaimerAccepted", false));
        assertTrue(AppTestSupport.waitFor(() -> accepted.isMapLoaded, 10000));
        AppTestSupport.idle(1000);

        // contact 1002 (bruno) shares a position
        IO.Options options = new IO.Options();
        // Only the websocket transport is allowed, so the client connects directly instead of
        // starting with polling.
        options.transports = new String[]{"websocket"};
        // The customerId query parameter is what marks this socket as customer 1002.
        contact = IO.socket("http://127.0.0.1:8093?customerId=1002", options);
        contact.connect();
        // The wait's result is not asserted. If the socket never connects, the avatar wait below
        // fails instead.
        AppTestSupport.waitFor(contact::connected, 5000);
        // x 180 and y 140 are the map coordinates later compared with the avatar and the camera. z
        // 0 is the floor the contacts row shows.
        JSONObject position = new JSONObject().put("x", 180).put("y", 140).put("z", 0).put("precision", 3).put("active", true).put("onSocialMap", true);
        contact.emit("position", position);
        // The lookup is retried because the avatar appears only after the position has passed
        // through the back end. Its x must equal the 180 sent.
        assertTrue("avatar", AppTestSupport.waitFor(() -> avatar(accepted) != null && avatar(accepted).getPosition().getMXOrLongitude() == 180, 10000));

        // the contacts page names it, readably on the page's colour, with its time and floor
        AppTestSupport.shown(main.findViewById(R.id.btn_contact)).performClick();
        AppTestSupport.idle(500);
        View page = AppTestSupport.shown(main.findViewById(R.id.contacts));
        android.widget.ListView list = page.findViewById(R.id.meetme_contacts);
        View row = null;
        // The loop stops at the first row whose name matches. If none matches, row stays null and
        // the lookups below throw.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.contacts_name);
            if (name != null && "bruno".equals(name.getText().toString())) row = list.getChildAt(i);
        }
        // The page background is read as a ColorDrawable's colour. Each text colour must reach a
        // contrast of at least 3 against it.
        int background = ((android.graphics.drawable.ColorDrawable) page.getBackground()).getColor();
        for (int id : new int[]{R.id.contacts_name, R.id.contacts_view_account}) {
            assertTrue(contrast(AppTestSupport.shown((TextView) row.findViewById(id)).getCurrentTextColor(), background) >= 3);
        }
        // The z of 0 sent above is what the row's floor label shows.
        assertEquals("Niveau 0", AppTestSupport.shown((TextView) row.findViewById(R.id.contacts_floor)).getText().toString());
        AppTestSupport.shown(main.findViewById(R.id.close_contacts_page)).performClick();
        AppTestSupport.idle(300);

        // a tap on it: its bubble, then follow and profile
        tap(accepted.getSurfaceView(), avatar(accepted).getPosition());
        assertTrue("bubble", AppTestSupport.waitFor(() -> main.findViewById(R.id.textViewBubbleName) != null
                && main.findViewById(R.id.textViewBubbleName).isShown(), 5000));
        assertEquals("bruno", AppTestSupport.shown((TextView) main.findViewById(R.id.textViewBubbleName)).getText().toString());
        AppTestSupport.idle(500);
        // The follow and profile actions are found by their view tags inside the footer, not by
        // id.
        AppTestSupport.shown(main.findViewById(R.id.map_footer_contact_actions).findViewWithTag("suivre")).performClick();
        // the camera follows the contact
        assertTrue(AppTestSupport.waitFor(() -> {
            VgPosition camera = accepted.getSurfaceView().getApplication().editEngine().editCamera().getPosition();
            // Following counts as done once the camera is within 0.01 of the contact's 180, 140.
            return Math.abs(camera.getMXOrLongitude() - 180) < 0.01 && Math.abs(camera.getMYOrLatitude() - 140) < 0.01;
        }, 5000));
        AppTestSupport.shown(main.findViewById(R.id.map_footer_contact_actions).findViewWithTag("profil")).performClick();
        AppTestSupport.idle(500);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof AccountFragment);
    }

    /** The contrast ratio of two colours, as readability guidelines measure it. */
    private static double contrast(int a, int b) {
        // Color.luminance is in 0..1. Adding 0.05 to each and dividing the lighter by the darker
        // gives a ratio from 1 to 21. For example, black (0) on white (1) gives 1.05 / 0.05 = 21,
        // and two equal colours give 1.
        double la = android.graphics.Color.luminance(a) + 0.05, lb = android.graphics.Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    /** A finger on the map where the position shows. */
    static void tap(View surface, VgPosition at) {
        // Single-element arrays serve as out-parameters for projectOnScreen; the third one's value
        // is not used.
        double[] x = new double[1];
        double[] y = new double[1];
        ((VgMySurfaceView) surface).getApplication().editEngine().editCamera().projectOnScreen(at, x, y, new double[1]);
        // The projection is in 0..1 with y flipped against screen rows. For example, x 0.5 and y
        // 0.25 on a 1080 by 1920 view give 540 and (1 - 0.25) * 1920 = 1440.
        float sx = (float) (x[0] * surface.getWidth());
        float sy = (float) ((1 - y[0]) * surface.getHeight());
        // A down at time 0 and an up at 10 ms on the same point make a short tap with no movement.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sx, sy, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, sx, sy, 0));
    }

    /**
     * Looks up customer 1002's point among the map's avatars. It can be null while the position
     * has not arrived, which the waits above check.
     */
    static VgPointRefPtr avatar(PlanFragment map) {
        try {
            return PlanFragmentTest.avatars(map).get("1002");
        } catch (Exception e) {
            // Any checked exception from the lookup is rethrown unchecked, so the waitFor lambdas
            // can call avatar directly.
            throw new IllegalStateException(e);
        }
    }
}
