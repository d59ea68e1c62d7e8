/*
 * Makes Robolectric give the app real service binders. Each service is built, created and asked
 * for its binder once, and that binder is registered on the application's shadow for the service's
 * intent and component. bind(app) sets the property for real services and registers the engagement
 * service. bindLocationService is called later and registers MyNaoService's binder before the
 * service is created.
 */
package com.pritalia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.microsoft.azure.engagement.service.EngagementService;
import com.pritalia.service.telmeno.MyNaoService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of binding: Android creates a bound service and hands its binder to the app;
 * Robolectric hands nothing unless told, so the host creates the app's bound services: the
 * engagement service at once, the others (the indoor-location SDK's host, MyNaoService, which reads
 * the centre's config when it is created) at their first bind, from the manifest, as Android does.
 */
public class HostServices {

    public static void bind(Application app) {
        // The property is set before the first registration, so it already holds when the
        // engagement service is bound.
        System.setProperty("robolectric.bindRealServices", "true");
        bind(app, EngagementService.class);
    }

    private static void bind(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        // onBind is called on the instance returned after create, so the binder comes from a
        // service whose onCreate has already run.
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        // per service: Robolectric hands the last one set up to every other bind
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    /**
     * The location SDK's service needs the centre's settings when it is created, so a test binds it
     * once they are loaded; it binds itself in onCreate, so its binder (made with the service) is
     * handed out first.
     */
    public static void bindLocationService(Application app) {
        Intent intent = new Intent(app, MyNaoService.class);
        // The controller is built but not yet created, so get() yields the very instance that
        // create will later start.
        ServiceController<MyNaoService> service = Robolectric.buildService(MyNaoService.class, intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MyNaoService.class), service.get().onBind(intent));
        service.create();
    }
}
