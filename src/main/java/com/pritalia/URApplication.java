/*
 * Sets up the process-wide state once, in onCreate. That state is the static instance, the
 * dependency graph, the centre's config and infos (taken from the injected DataManager), and the
 * engagement agent when the config has an endpoint. Order matters: injection must finish before
 * mDataManager is read, and the config must be stored before it is read back for the agent.
 * Analytics trackers are created lazily, one per TrackerName, and cached for the life of the
 * process.
 */
package com.pritalia;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementConfiguration;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.DataManager;
import com.pritalia.injection.component.ApplicationComponent;
import com.pritalia.injection.component.DaggerApplicationComponent;
import com.pritalia.injection.module.ApplicationModule;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The application: builds the injection graph, loads the centre's config and infos, configures the
 * engagement agent, and holds the analytics trackers.
 */
public class URApplication extends Application {

    /**
     * OLD_APP_TRACKER is the legacy screen tracker; the others are the modular trackers that
     * getGATrackers returns.
     */
    public enum TrackerName {
        OLD_APP_TRACKER, UNIQUE_APP_TRACKER, COUNTRY_APP_TRACKER, GLOBAL_APP_TRACKER, SAMPLING_APP_TRACKER
    }

    /**
     * Null until onCreate has run.
     */
    private static URApplication sInstance;

    private ApplicationComponent mApplicationComponent;
    /**
     * At most one tracker per name, filled by getTracker.
     */
    private final Map<TrackerName, Tracker> mTrackers = new EnumMap<>(TrackerName.class);

    @Inject
    DataManager mDataManager;

    public static URApplication getInstance() {
        return sInstance;
    }

    public static URApplication get(Context context) {
        // The cast throws ClassCastException if the manifest's application class is a different
        // one.
        return (URApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The HTTP clients send this as User-Agent; a JVM host does not set it.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Pritalia/" + BuildConfig.VERSION_NAME);
        }
        // URCache is initialised before any injected object is created.
        URCache.init(this);
        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        // Fills mDataManager. The following lines read it, so this call must come first.
        mApplicationComponent.inject(this);
        // The centre's config and infos: the copy saved from the server, else the assets. The
        // DataManagers injected from now on take the config from here.
        Centre.getInstance().setConfig(mDataManager.getMallConfig());
        Centre.getInstance().setInfos(mDataManager.getMallInfos());
        // The engagement agent sends to the centre's endpoint, when it has one.
        Config config = Centre.getInstance().getConfig();
        // A missing config or an empty endpoint leaves the agent uninitialised, and nothing else
        // is configured for it.
        if (config != null && StringUtils.isNotEmpty(config.getAzureEndpoint())) {
            EngagementConfiguration engagementConfiguration = new EngagementConfiguration();
            engagementConfiguration.setConnectionString(config.getAzureEndpoint());
            EngagementAgent.getInstance(this).init(engagementConfiguration);
        }
    }

    public ApplicationComponent getComponent() {
        return mApplicationComponent;
    }

    /**
     * Synchronized so that concurrent first calls for a name create only one tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        Tracker tracker = mTrackers.get(trackerName);
        if (tracker == null) {
            tracker = new Tracker(trackerName.name());
            mTrackers.put(trackerName, tracker);
        }
        return tracker;
    }

    /**
     * The modular trackers, each of which receives every screen view and event.
     */
    public List<Tracker> getGATrackers() {
        // A new list is built on each call from the cached trackers. OLD_APP_TRACKER is never
        // included.
        List<Tracker> trackers = new ArrayList<>();
        trackers.add(getTracker(TrackerName.UNIQUE_APP_TRACKER));
        trackers.add(getTracker(TrackerName.COUNTRY_APP_TRACKER));
        trackers.add(getTracker(TrackerName.GLOBAL_APP_TRACKER));
        trackers.add(getTracker(TrackerName.SAMPLING_APP_TRACKER));
        return trackers;
    }
}
