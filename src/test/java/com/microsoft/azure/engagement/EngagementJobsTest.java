/*
 * Exercises the engagement SDK end to end under Robolectric. An EngagementService is created in
 * setUp, and its binder is handed to every bindService call, so the agent talks to it in-process
 * while its engine sends named elements to one EngagementServer shared by all tests. Each test
 * clears the server and the static agent and context singletons, so every test starts
 * unconfigured. await polls the server for up to about five seconds, idling the main looper each
 * round. settle idles for a fixed second, for tests that must show nothing arrived or that need
 * pending answers processed.
 */
package com.microsoft.azure.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.microsoft.azure.engagement.activity.EngagementActivity;
import com.microsoft.azure.engagement.service.AppContextHolder;
import com.microsoft.azure.engagement.service.EngagementService;
import com.microsoft.azure.engagement.service.StringHasher;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.engagement.EngagementServer;

/**
 * The engagement jobs, from the agent through the service and its engine to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngagementJobsTest
{
    /**
     * Endpoint, AppId and SdkKey pointing at the local server;
     * invalidConnectionStringConfiguresNothing drops SdkKey to show that the agent then stays
     * unconfigured.
     */
    private static final String CONNECTION = "Endpoint=http://127.0.0.1:" + EngagementServer.PORT + ";AppId=pritalia;SdkKey=key";
    /**
     * Started once for the whole class; setUp clears what it recorded between tests.
     */
    private static EngagementServer server;

    private Application app;
    private ServiceController<EngagementService> service;
    private IBinder binder;
    private ConnectivityManager connectivity;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new EngagementServer();
        server.start();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Before
    public void setUp() throws Exception
    {
        // Forgets the elements recorded by earlier tests.
        server.clear();
        // process-wide state of the previous test's application
        clearStatic(AppContextHolder.class, "appContext");
        // Resetting the agent singleton makes getInstance build a fresh, unconfigured agent for
        // this test's application.
        clearStatic(EngagementAgent.class, "instance");
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts online, on a connected mobile network whose type name the engine reports in info
        // elements.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        // the host creates the service and hands its binder to whoever binds it
        Intent intent = new Intent(app, EngagementService.class);
        // Only create() runs. onBind is then called directly so that one binder serves both
        // bindService callers and tests that call its interface.
        service = Robolectric.buildService(EngagementService.class, intent).create();
        binder = service.get().onBind(intent);
        // Any bindService call for EngagementService now receives this binder without a real
        // service connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngagementService.class), binder);
    }

    /**
     * Sets a static field to null by reflection, private ones included; it throws if the field
     * does not exist.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Builds a connected NetworkInfo of the given type.
     */
    private static NetworkInfo network(int type, String name)
    {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection because newInstance takes none; tests compare it to
        // networkType in info elements, such as "WIFI".
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** What the application does at start with the centre's endpoint. */
    private EngagementAgent configuredAgent()
    {
        // Until init runs, the agent stays unconfigured: deviceIdIsAnsweredOnceConfigured shows
        // that getDeviceId delivers nothing before it.
        EngagementAgent agent = EngagementAgent.getInstance(app);
        EngagementConfiguration configuration = new EngagementConfiguration();
        configuration.setConnectionString(CONNECTION);
        agent.init(configuration);
        return agent;
    }

    /**
     * Up to 200 rounds of 25 ms, about five seconds; each round idles the main looper before
     * checking, so main-thread callbacks have run.
     */
    private static void await(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the answers of requests already made come back. */
    private static void settle() throws Exception
    {
        // A fixed 40 rounds of 25 ms, about one second, with no condition; used where the outcome
        // is that something did not happen.
        for (int i = 0; i < 40; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * The condition holds once the server has recorded at least one element with that name.
     */
    private static Callable<Boolean> received(final String name)
    {
        return new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !server.elements(name).isEmpty();
            }
        };
    }

    @Test
    public void screenVisitSendsSessionActivityAndSessionEnd() throws Exception
    {
        configuredAgent();
        // setup drives the activity through create, start and resume, which opens a session and
        // reports the activity.
        ActivityController<EngagementActivity> screen = Robolectric.buildActivity(EngagementActivity.class).setup();
        await(received("activity"));
        EngagementServer.Element activity = server.elements("activity").get(0);
        assertEquals("EngagementActivity", activity.attributes.get("name"));
        // The activity and startSession elements share the same session id.
        assertEquals(activity.attributes.get("sid"), server.elements("startSession").get(0).attributes.get("sid"));

        // After pausing, endSession is awaited only once every scheduled alarm has been fired, so
        // firing the alarms is what lets the session end go out.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            alarms.fireAlarm(alarm);
        }
        await(received("endSession"));
        // The session end reports the same sid as the activity did.
        assertEquals(activity.attributes.get("sid"), server.elements("endSession").get(0).attributes.get("sid"));
    }

    @Test
    public void eventWithExtrasReachesServer() throws Exception
    {
        Bundle dimensions = new Bundle();
        dimensions.putString("store", "Zara");
        // The Bundle's extras travel as the element's JSON text.
        configuredAgent().sendEvent("Store_click", dimensions);
        await(received("event"));
        EngagementServer.Element event = server.elements("event").get(0);
        assertEquals("Store_click", event.attributes.get("name"));
        assertEquals("{\"store\":\"Zara\"}", event.text);
    }

    @Test
    public void appInfoAndJobReachServer() throws Exception
    {
        EngagementAgent agent = configuredAgent();
        Bundle info = new Bundle();
        info.putString("gender", "f");
        agent.sendAppInfo(info);
        // The start and end of the same job are matched by the jobid attribute assigned on the
        // start.
        agent.startJob("Styling", null);
        agent.endJob("Styling");
        // Only endJob is awaited; appInfo and startJob are then read without waiting, which relies
        // on their being sent before it.
        await(received("endJob"));
        assertEquals("{\"gender\":\"f\"}", server.elements("appInfo").get(0).text);
        String jobId = server.elements("startJob").get(0).attributes.get("jobid");
        assertEquals("Styling", server.elements("startJob").get(0).attributes.get("name"));
        assertEquals(jobId, server.elements("endJob").get(0).attributes.get("jobid"));
    }

    @Test
    public void deviceIdIsAnsweredOnceConfigured() throws Exception
    {
        final String[] deviceId = new String[1];
        EngagementAgent agent = EngagementAgent.getInstance(app);
        agent.getDeviceId(new EngagementAgent.Callback<String>()
        {
            @Override
            public void onResult(String result)
            {
                deviceId[0] = result;
            }
        });
        // Before configuration, no device id has been delivered to the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(deviceId[0]);

        configuredAgent();
        await(received("info"));
        // Once configured, the pending callback receives a 32-character lowercase hex id, the same
        // one the info element carries.
        assertTrue(deviceId[0].matches("[a-f0-9]{32}"));
        assertEquals(deviceId[0], server.elements("info").get(0).deviceId);
    }

    @Test
    public void elementsQueuedOfflineAreSentWhenOnline() throws Exception
    {
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Goes offline: there is no active network, and the broadcast tells the engine that
        // connectivity changed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        configuredAgent().sendEvent("Offline_click", null);
        // settle gives the event time to be sent if it were going to be; none may arrive while
        // offline.
        settle();
        assertTrue(server.elements("event").isEmpty());

        // Restoring the network and broadcasting again sends the event queued while offline.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(received("event"));
        assertEquals("Offline_click", server.elements("event").get(0).attributes.get("name"));
    }

    @Test
    public void crashSentToServiceReachesServer() throws Exception
    {
        configuredAgent();
        // Lets the agent's startup work run before the crash intent arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Intent crash = new Intent(app, EngagementService.class);
        crash.putExtra("com.microsoft.azure.engagement.intent.extra.CRASH_TYPE", "java.lang.NullPointerException");
        crash.putExtra("com.microsoft.azure.engagement.intent.extra.CRASH_LOCATION", "SplashActivity");
        crash.putExtra("com.microsoft.azure.engagement.intent.extra.CRASH_STACK_TRACE", "at SplashActivity.onCreate");
        // startCommand delivers the crash intent to the same service instance the agent is bound
        // to, as a startService call would.
        service.withIntent(crash).startCommand(0, 1);
        await(received("crash"));
        // The stack trace extra becomes the crash element's text.
        assertEquals("at SplashActivity.onCreate", server.elements("crash").get(0).text);
    }

    @Test
    public void pushMessageFetchedByIdIsBroadcast() throws Exception
    {
        // The server will answer a request for id m42 with this payload.
        server.messages.put("m42", "{\"title\":\"Sales\"}");
        final Intent[] message = new Intent[1];
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                message[0] = intent;
            }
        }, new IntentFilter("com.microsoft.azure.engagement.intent.action.MESSAGE"));
        configuredAgent();
        // Calls getMessage through the proxy over the binder that setUp gave to bindService, just
        // as a separate client would.
        IEngagementService.Stub.asInterface(binder).getMessage("m42");
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return message[0] != null;
            }
        });
        // The fetched message is broadcast again with its id and payload as extras.
        assertEquals("m42", message[0].getStringExtra("id"));
        assertEquals("{\"title\":\"Sales\"}", message[0].getStringExtra("payload"));
    }

    @Test
    public void connectivityChangeAndShutdownReachEngine() throws Exception
    {
        EngagementAgent agent = configuredAgent();
        agent.startJob("Visit", null);
        await(received("startJob"));
        // Switching to Wi-Fi makes the engine send a fresh info element naming the new network
        // type.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                List<EngagementServer.Element> infos = server.elements("info");
                // Only the latest info element is checked, because earlier ones still name MOBILE.
                return !infos.isEmpty() && infos.get(infos.size() - 1).text.contains("\"networkType\":\"WIFI\"");
            }
        });

        // On system shutdown the engine ends running jobs, so Visit's endJob goes out with the
        // same jobid as its start.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        await(received("endJob"));
        assertEquals(server.elements("startJob").get(0).attributes.get("jobid"), server.elements("endJob").get(0).attributes.get("jobid"));
    }

    @Test
    public void countryLookupIsTriedAgainAfterAnUnresolvedAnswer() throws Exception
    {
        EngagementAgent agent = configuredAgent();
        // Configuration triggers one country lookup, which the server cannot resolve yet because
        // no country is mapped.
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return server.countryLookups.size() == 1;
            }
        });
        // Lets the unresolved answer be processed before a country is mapped.
        settle();
        // Maps the value recorded by the first lookup to FR, so that the next lookup resolves.
        server.countries.put(server.countryLookups.get(0), "FR");
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        // The connectivity change is what makes the engine try the lookup again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return server.countryLookups.size() == 2;
            }
        });
        settle();
        agent.sendEvent("Map_open", null);
        await(received("event"));
        // The event carries the hashed country as locid, showing the second lookup's answer was
        // kept.
        assertEquals(StringHasher.hash("FR"), server.elements("event").get(0).attributes.get("locid"));
    }

    @Test
    public void invalidConnectionStringConfiguresNothing() throws Exception
    {
        final String[] deviceId = new String[1];
        EngagementAgent agent = EngagementAgent.getInstance(app);
        EngagementConfiguration configuration = new EngagementConfiguration();
        // The connection string has no SdkKey.
        configuration.setConnectionString("Endpoint=http://127.0.0.1:" + EngagementServer.PORT + ";AppId=pritalia");
        agent.init(configuration);
        agent.getDeviceId(new EngagementAgent.Callback<String>()
        {
            @Override
            public void onResult(String result)
            {
                deviceId[0] = result;
            }
        });
        agent.sendEvent("Store_click", null);
        settle();
        // Even after settling, no device id was delivered and the server recorded no element of
        // any name.
        assertNull(deviceId[0]);
        assertTrue(server.elements.isEmpty());
    }
}
