/*
 * Tests the golden ticket screen. A typed code that fails the check gives an error toast, and a
 * scanned code comes back from the scanner activity into the input. A valid code then opens the
 * contest page only once the rules box is ticked. The scan is simulated end to end: the scanner's
 * preview surface gets a real Surface through a proxy holder, the scanner's camera is fed one
 * preview frame drawn from the code's EAN-13 bars, and the scanner's result intent is delivered
 * back to the main activity.
 */
package com.pritalia.ui.fragment.goldenTicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.webview.WebViewFragment;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoldenTicketJobTest {

    /**
     * The code drawn into the scanned frame, which is also expected in the contest URL.
     */
    private static final String CODE = "4006381333931";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** A camera frame (grey plane) showing the code's barcode. */
    private static byte[] frame(String code, int width, int height) throws Exception {
        // The bars take half the frame's height; the loop below reads the matrix only within its
        // own width and height.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width, height / 2);
        // Sized as a luminance plane of width × height bytes followed by half as much chroma,
        // which stays zero. For 640 × 480 that is 460800 bytes, of which the first 307200 are
        // written.
        byte[] grey = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The bars sit in the middle half of the frame: with a height of 480 they fill
                // rows 120 to 359, and every other pixel is white.
                boolean black = y >= height / 4 && y < height / 4 + bars.getHeight() && x < bars.getWidth() && bars.get(x, y - height / 4);
                grey[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return grey;
    }

    @Test
    public void typedOrScannedCodeIsCheckedThenOpensTheContest() throws Exception {
        ContainerActivity main = AppTestSupport.openMain().get();
        GoldenTicketFragment ticket = (GoldenTicketFragment) AppTestSupport.openMenu(main, "goldenTicket");
        EditText input = AppTestSupport.shown(ticket.getView().findViewById(R.id.input_golden_ticket));

        // Differs from CODE only in its last digit.
        input.setText("4006381333932");
        AppTestSupport.shown(ticket.getView().findViewById(R.id.btn_validate)).performClick();
        assertEquals(main.getString(R.string.golden_ticket_error_incorrect_code), ShadowToast.getTextOfLatestToast());

        // Scan: the camera's frame holds the ticket's barcode.
        AppTestSupport.shown(ticket.getView().findViewById(R.id.btn_camera)).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        GoldenTicketScannerActivity scanner = Robolectric.buildActivity(GoldenTicketScannerActivity.class, scan).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.golden_ticket_camera_preview)).getChildAt(0);
        // The host's surface: the preview's holder, with a surface to draw on.
        SurfaceHolder fake = preview.getHolder();
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        // Replays the surface lifecycle that the host would drive, created and then changed to 640
        // × 480, so the scanner opens its camera preview.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 640, 480);
        }
        // The scanner's camera is a private field, and its preview size sets the frame's
        // dimensions.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size preview_size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(CODE, preview_size.width, preview_size.height));
        // One decoded frame is enough for the scanner to set the value as its result and finish.
        assertTrue(scanner.isFinishing());
        assertEquals(CODE, shadowOf(scanner).getResultIntent().getStringExtra("value"));
        // receiveResult stands in for the system returning the scanner's result to the activity
        // that asked for it.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(CODE, input.getText().toString());

        ticket.getView().findViewById(R.id.btn_validate).performClick();
        // The correct code alone is refused until the rules checkbox is ticked.
        assertEquals(main.getString(R.string.golden_ticket_error_rules), ShadowToast.getTextOfLatestToast());
        AppTestSupport.shown((CheckBox) ticket.getView().findViewById(R.id.checkbox_golden_ticket)).setChecked(true);
        ticket.getView().findViewById(R.id.btn_validate).performClick();
        AppTestSupport.idle(300);
        WebViewFragment contest = (WebViewFragment) main.getCurrentFragment();
        // The contest page's URL carries the code as its e parameter.
        assertTrue(contest.getArguments().getString("URL").endsWith("e=" + CODE));
    }
}
