package com.pritalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritalia.datas.bean.User;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GigyaManager;

import butterknife.internal.DebouncingOnClickListener;
import com.telmeno.naosdk.engine.StandInEngine;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import rx.Observable;
import rx.observers.TestSubscriber;
import stubs.backend.BackendServer;

/**
 * What the app's tests share: the back-end stand-in, a signed-in customer of its sample data, the
 * main screen, and waiting for the app's threads the way the host runs them (the main looper, and
 * the services the app starts, which Robolectric only records).
 */
public final class AppTestSupport {

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private AppTestSupport() {
    }

    /** The back-end stand-in on 127.0.0.1:8090, with fresh sample data; no one signed in, as on a new install. */
    public static void startBackend() throws Exception {
        BackendServer.start("stubs/data/backend", 8090);
        // The sign-in stand-in and the app's static state outlive a test in this JVM.
        for (Class<?> type : new Class<?>[]{GSAPI.class, GigyaManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
        // A click re-enables ButterKnife's clicks from the main looper: a test that ends before
        // that would leave every later click ignored.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /** The back-end stand-in restarted on a copy of its sample data, with one of its JSON files changed. */
    public static void startBackend(String file, Consumer<JsonObject> change) throws Exception {
        Path from = Paths.get("stubs/data/backend"), to = Files.createTempDirectory("backend");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths.skip(1)::iterator) Files.copy(p, to.resolve(from.relativize(p).toString()));
        }
        JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(to.resolve(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(json);
        Files.write(to.resolve(file), json.toString().getBytes(StandardCharsets.UTF_8));
        stopBackend();
        BackendServer.start(to.toString(), 8090);
    }

    public static void stopBackend() {
        resetLocation();
        BackendServer.stop();
        ContainerActivity.setUser(null); // the signed-in customer ends with the test's process
        // the socket.io server lets its port go a while after it stops
        waitFor(() -> {
            try (java.net.ServerSocket s = new java.net.ServerSocket()) {
                s.bind(new java.net.InetSocketAddress("127.0.0.1", 8093));
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 5000);
        // a service's timers would go on polling into the next tests; last, as the app runs in the
        // wait above and may start one (a download service left there, its download never run,
        // turned the next test's request for the same address away as already running)
        for (ServiceController<? extends Service> service : services.values()) {
            try {
                service.destroy();
            } catch (IllegalArgumentException alreadyGone) {
                // a receiver the host dropped with its bound services
            }
        }
        services.clear();
    }

    /**
     * The indoor-location engine stand-in, once a client of the app's SDK handles of that type has
     * registered with it (the engine is what calls them with fixes and alerts).
     */
    public static <T> T locationClient(Class<T> type) {
        if (!waitFor(() -> !locationClients(type).isEmpty(), 10000)) throw new AssertionError("no " + type.getSimpleName() + " registered");
        List<T> clients = locationClients(type);
        return clients.get(clients.size() - 1);
    }

    /** The clients of that type registered with the indoor-location engine stand-in, oldest first. */
    public static <T> List<T> locationClients(Class<T> type) {
        List<T> found = new ArrayList<>();
        if (NaoServiceManager.getService() == null) return found;
        for (Object c : ((StandInEngine) NaoServiceManager.getService().getNaoContext().serviceManager).getClients()) {
            if (type.isInstance(c)) found.add(type.cast(c));
        }
        return found;
    }

    /** A process ends with its test: the location singletons and the SDK's binding start again. */
    private static void resetLocation() {
        GeolocationService.getInstance().disconnectWebSocket();
        NaoServiceManager.stopService();
        try {
            Field geolocation = GeolocationService.class.getDeclaredField("instance");
            geolocation.setAccessible(true);
            geolocation.set(null, null);
            Constructor<NaoServiceProvider> c = NaoServiceProvider.class.getDeclaredConstructor();
            c.setAccessible(true);
            Field provider = NaoServiceProvider.class.getDeclaredField("instance");
            provider.setAccessible(true);
            provider.set(null, c.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in a customer of the sample data (1001-1003) as the login does: user, session token, sign-in session. */
    public static User signIn(String customerId) {
        User user = new User();
        user.setCustomerId(customerId);
        user.setCenterId(1);
        user.setNickname("customer" + customerId);
        ContainerActivity.setUser(user);
        ContainerActivity.setToken("Basic token-" + customerId);
        GSAPI.getInstance().setSession(new GSSession("gtoken-" + customerId, "gsecret-" + customerId));
        return user;
    }

    /** The main screen, created and shown, with its first screen loaded. */
    public static ActivityController<ContainerActivity> openMain() {
        return openMain(new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class));
    }

    public static ActivityController<ContainerActivity> openMain(Intent intent) {
        enableClicks();
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        idle(500);
        return controller;
    }

    /** A rotation re-creates the main screen from its saved state: the fragment of that type shown again. */
    public static <T extends Fragment> T rotate(ActivityController<ContainerActivity> main, Class<T> type) {
        main.recreate();
        idle(500);
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " after a rotation");
    }

    /** Opens a menu item by id through the main screen's in-app link, as the drawer does. */
    public static URFragment openMenu(ContainerActivity activity, String menuId) {
        activity.goToURL(activity.getString(R.string.app_scheme) + "://menu?target=" + menuId);
        idle(500);
        return activity.getCurrentFragment();
    }

    /**
     * A bound click turns clicks off until the main looper runs its "on again" task; a test that
     * ends first leaves them off for the next test (Robolectric drops the looper's tasks): on again.
     */
    private static void enableClicks() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app for a while: main looper, background threads, started services. */
    public static void idle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Runs the app until the condition holds; false when it still doesn't after the time given. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            runStartedServices();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Subscribes as a screen does and runs the app until the observable ends (or 10 s pass). */
    public static <T> TestSubscriber<T> await(Observable<T> observable) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        waitFor(() -> subscriber.getCompletions() > 0 || !subscriber.getOnErrorEvents().isEmpty(), 10000);
        return subscriber;
    }

    /** Android runs a started service; Robolectric records it: run the app's own ones, and end those stopped or stopping themselves. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) continue;
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // and ends the one the app stops
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            services.entrySet().removeIf(e -> {
                if (!e.getKey().getName().equals(name)) return false;
                e.getValue().destroy();
                return true;
            });
        }
        // and the one that stops itself: its next start creates it anew
        services.entrySet().removeIf(e -> {
            if (!shadowOf(e.getValue().get()).isStoppedBySelf()) return false;
            e.getValue().destroy();
            return true;
        });
    }

    /** A date field takes no typing: a tap opens its picker, where the date is picked and confirmed. */
    public static void pickDate(EditText field, int year, int month, int day) {
        if (shown(field).isFocusable()) throw new AssertionError("a keyboard can type into " + field);
        field.performClick();
        idle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The view, once checked to be on screen as a person would read it: shown, with a size. */
    public static <T extends android.view.View> T shown(T view) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("not on screen: " + view);
        }
        return view;
    }

    /** The activity the app started last, if any, built and shown. */
    public static Activity openStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
