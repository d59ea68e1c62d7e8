package com.pritalia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.microsoft.azure.engagement.service.EngagementService;

import org.robolectric.Robolectric;

/**
 * The host's part of binding: Android creates a bound service and hands its binder to the app;
 * Robolectric hands nothing unless told, so the host creates the app's bound services.
 */
public class HostServices {

    public static void bind(Application app) {
        bind(app, EngagementService.class);
    }

    private static void bind(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
    }
}
