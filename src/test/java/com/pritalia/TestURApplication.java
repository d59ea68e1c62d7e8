package com.pritalia;

import com.pritalia.host.HostServices;

/**
 * Robolectric runs the app with this class (Test + the manifest's application name): before the
 * app starts, the host does its part, as Android would, by creating the app's bound services.
 */
public class TestURApplication extends URApplication {

    @Override
    public void onCreate() {
        HostServices.bind(this);
        super.onCreate();
    }
}
