/*
 * Helpers shared by the SDK tests. hostNaoService creates TestNaoService and has Robolectric hand
 * back its binder on bindService, so any handle that binds TestNaoService.class connects to this
 * instance. engine() reaches the service's engine through the static
 * NaoServiceManager.getService(), so it fails until a binding has set that service. waitUntil
 * keeps the main looper moving so that these connections and listener callbacks arrive.
 */
package com.telmeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.engine.StandInEngine;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Hosts the SDK's service for the tests, as the app's NaoServiceManager subclass does. */
public final class NaoTestSupport {
    /**
     * An empty subclass; the handles under test are given this class as the service to bind.
     */
    public static class TestNaoService extends NaoServiceManager {
    }

    /**
     * A sensors listener that ignores every request, for tests that do not check sensor prompts.
     */
    public static final NAOSensorsListener NO_SENSORS = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { }
        @Override public void requiresWifiOn() { }
        @Override public void requiresBLEOn() { }
        @Override public void requiresLocationOn() { }
    };

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** bindService on TestNaoService then connects to it, as the OS does for a local service. */
    public static void hostNaoService() {
        TestNaoService service = Robolectric.setupService(TestNaoService.class);
        IBinder binder = service.onBind(new Intent(app(), TestNaoService.class));
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TestNaoService.class), binder);
    }

    public static StandInEngine engine() {
        // The cast throws ClassCastException if the context's service manager is not a
        // StandInEngine.
        return (StandInEngine) NaoServiceManager.getService().getNaoContext().serviceManager;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The wall-clock deadline is checked only between polls, so the condition is always tried
        // at least once and the timeout can be overrun by about one 20 ms step.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling first runs callbacks already posted to the main looper; the sleep then gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
