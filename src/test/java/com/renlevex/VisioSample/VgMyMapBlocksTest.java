/*
 * Builds the map screen piece by piece in a Robolectric activity. InstallHelper installs the map,
 * the configuration it stored feeds a VgMyBasicApplicationController, and the engine setup runs on
 * the surface view's thread. A stacked layer handler and two event recorders are then attached.
 * The floor test checks the order in which listeners hear view and layer changes. The route test
 * wires routing, navigation and instruction display into the controller and follows
 * mController.mNavigation as route points change.
 */
package com.renlevex.VisioSample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyNavigationHelper;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.Utils.InstallHelper;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The map blocks as the map screen joins them: the embedded map is installed and loaded, floors
 * change, and a route between two places gives its navigation at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VgMyMapBlocksTest {

    private Activity mActivity;
    private VgMySurfaceView mSurfaceView;
    private VgMyBasicApplicationController mController;
    private VgMyStackedLayerAndCameraHandler mHandler;
    /**
     * One log shared by both recorders, so the order of deliveries across them can be compared;
     * each entry starts with the recorder's one-shot flag.
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener write the install result; 0 means no
        // answer yet.
        final int[] lResult = {0};
        new InstallHelper(mActivity, new InstallHelper.MapInstallListener() {
            @Override
            public void installFinished(int pResult, Intent pData) {
                lResult[0] = pResult;
            }
        }).startInstall(new Intent().putExtra("preferenceID", "preferenceFile"));
        // Polls at most 100 times, 20 ms apart (about 2 s), idling the main looper so posted
        // install work can run, and stops early once a result is set.
        for (int i = 0; i < 100 && lResult[0] == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, lResult[0]);

        mSurfaceView = new VgMySurfaceView(mActivity);
        mController = new VgMyBasicApplicationController(mActivity, mSurfaceView);
        // The install left the configuration XML in the "preferenceFile" preferences under
        // "vg_config_xml"; the default is null if it is absent.
        mController.setConfigurationFile(mActivity.getSharedPreferences("preferenceFile", Context.MODE_PRIVATE)
                .getString("vg_config_xml", null));
        // Passes only if setup ran on the engine thread within 5 s and the controller then reports
        // VisioMove as valid.
        assertTrue(onEngineThread(new Runnable() {
            @Override
            public void run() {
                mController.setup();
            }
        }) && mController.isVisioMoveValid());

        mHandler = new VgMyStackedLayerAndCameraHandler(mSurfaceView, mController, 100, 100);
        mController.setLayerAndCameraHandler(mHandler);
        // Registration order decides delivery order, so the lasting recorder (false) hears each
        // event before the one-shot one (true).
        mController.addLayerAndCameraListener(new Recorder(false));
        mController.addLayerAndCameraListener(new Recorder(true));
    }

    /** Records what it is told; a one-shot recorder removes itself once the view changed. */
    private class Recorder implements VgMyLayerAndCameraListener {
        private final boolean mOneShot;

        Recorder(boolean pOneShot) {
            mOneShot = pOneShot;
        }

        @Override
        public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
            mEvents.add(mOneShot + " will " + pLayerFrom + ">" + pLayerTo);
        }

        @Override
        public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
            mEvents.add(mOneShot + " did " + pLayerFrom + ">" + pLayerTo);
        }

        @Override
        public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pToDetailed) {
            mEvents.add(mOneShot + " view will " + pToDetailed);
        }

        @Override
        public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pToDetailed) {
            mEvents.add(mOneShot + " view did " + pToDetailed);
            // It removes itself inside the callback, so after the first view change only the
            // "false" recorder hears later events; this is why the layer events in the floor test
            // carry only "false".
            if (mOneShot) {
                mController.removeLayerAndCameraListener(this);
            }
        }
    }

    /**
     * The FutureTask returns true once the runnable has run on the surface view's event thread;
     * get throws TimeoutException after 5 s, which fails the calling test or setup.
     */
    private boolean onEngineThread(Runnable pRunnable) throws Exception {
        FutureTask<Boolean> lTask = new FutureTask<Boolean>(pRunnable, true);
        mSurfaceView.queueEvent(lTask);
        return lTask.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void floorsChangeFromTheLayerLeftToTheLayerReached() {
        // The installed map has three layers, and it starts in the global view.
        assertEquals(3, mSurfaceView.getApplication().editEngine().editLayerManager().editLayers().size());
        assertTrue(mController.isGlobalView());

        mController.switchToDetailedView(false);
        // The repeated switch adds no events: the expected log holds a single will/did pair of
        // view changes.
        mController.switchToDetailedView(false);
        mController.gotoLayer(2, true);
        // Index 7 produces no layer events, so the focus stays on "Niveau 2" until the next call
        // moves it by name.
        mController.gotoLayer(7, true);
        mController.gotoLayer("Niveau 1", false);

        assertFalse(mController.isGlobalView());
        assertEquals("Niveau 1", mController.getFocusedLayerName());
        // All "view will" calls come before the "view did" calls, each reaching both recorders in
        // registration order; the layer events follow and reach only the lasting recorder.
        assertEquals(java.util.Arrays.asList("false view will true", "true view will true", "false view did true", "true view did true",
                "false will Niveau 0>Niveau 2", "false did Niveau 0>Niveau 2",
                "false will Niveau 2>Niveau 1", "false did Niveau 2>Niveau 1"), mEvents);
    }

    @Test
    public void aRouteBetweenTwoPlacesGivesItsNavigationAtOnce() {
        VgMyTextureLoader lTextures = new VgMyTextureLoader(mActivity, mSurfaceView);
        // The controller's own mRouteCallback is passed in, so computed routes come back to the
        // controller.
        VgMyRoutingHelper lRouting = new VgMyRoutingHelper(mSurfaceView, lTextures, new VgMyGeometryManager(mSurfaceView),
                mController.mRouteCallback, mController);
        mController.setRouteCreator(lRouting);
        mController.addRouteDisplay(lRouting);
        mController.setNavigationCreator(new VgMyNavigationHelper(mActivity, mSurfaceView));
        VgMyInstructionView lInstructions = new VgMyInstructionView(mActivity, mController, mSurfaceView, new FrameLayout(mActivity));
        mController.addInstructionDisplay(lInstructions);

        // An unknown place name is refused, and computing with no valid ends leaves no navigation.
        assertFalse(lRouting.setRoutePoint(VgMyRouteCreator.RoutePoint.START, "no such place"));
        lRouting.computeRoute();
        assertNull(mController.mNavigation);

        // Set through the controller, the route is computed once both ends are set.
        assertTrue(mController.setRoutePoint(VgMyRouteCreator.RoutePoint.START, "L0-01"));
        assertNull(mController.mNavigation);
        // Setting END through the controller completes the pair, so the route and its navigation
        // are built at once: one instruction, on "Niveau 2".
        assertTrue(mController.setRoutePoint(VgMyRouteCreator.RoutePoint.END, "L2-06"));
        assertNotNull(mController.mNavigation);
        assertEquals(1, mController.mNavigation.getNumInstructions());
        assertEquals("Niveau 2", mController.mNavigation.getInstruction(0).getLayer());
        // The route's marker textures are read raw from the app's drawables.
        assertTrue(libVisioMove.castToIconMarkerDescriptor(lTextures.getMarker("start").get()).getMIcon().isValid());

        // A stop set on the helper directly needs an explicit computeRoute; the route then has two
        // instructions, and the first is on "Niveau 1".
        lRouting.setRoutePoint(VgMyRouteCreator.RoutePoint.STOP0, "L1-03");
        lRouting.computeRoute();
        assertEquals(2, mController.mNavigation.getNumInstructions());
        assertEquals("Niveau 1", mController.mNavigation.getInstruction(0).getLayer());
        // Lets the instruction view's main-thread work run before isVisible is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(lInstructions.isVisible());

        // Closing the instruction view also clears the controller's navigation.
        lInstructions.closeView();
        assertNull(mController.mNavigation);
        assertFalse(lInstructions.isVisible());
    }
}
