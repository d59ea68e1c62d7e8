/*
 * Implements the engagement service binder. Client API calls for activities, jobs, events, errors,
 * app info and reach feedback are validated on the main-thread handler, built into XmlElement
 * messages and passed to the ConnectionTracker channel. A current ServiceState object decides what
 * intent registration, channel flush, network updates, location changes and kill do, and each
 * handler returns the next state. Sessions are tracked by sessionId, with idle and end timers
 * scheduled through AlarmScheduler, and jobs persist in the "engagement.jobs" preferences as name
 * to job id. Configuration comes from init, or from a saved configuration reloaded when the engine
 * becomes bound. It sets the device id, connection and location reporting, after which sendInfo
 * reports device info deduplicated by hash and ReportThrottle.
 */
package com.microsoft.azure.engagement.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.microsoft.azure.engagement.EngagementConfiguration;
import com.microsoft.azure.engagement.EngagementNativePushToken;
import com.microsoft.azure.engagement.IEngagementDeviceIdCallback;
import com.microsoft.azure.engagement.IEngagementService;
import com.microsoft.azure.engagement.utils.EngagementBundleToJSON;
import com.microsoft.azure.engagement.utils.EngagementUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import junit.framework.Assert;

public class EngagementEngine extends IEngagementService.Stub implements EngagementBinder {
    /**
     * Device ids passed to init must be exactly 32 lowercase hex characters. A null id is accepted
     * and means DeviceIdProvider supplies one in applyConfiguration.
     */
    private static final Pattern deviceIdPattern = Pattern.compile("[a-f0-9]{32}");
    /**
     * Created lazily under the class lock by generateId, only after UUID.randomUUID throws
     * SecurityException, and reused from then on.
     */
    private static Random random; // fallback only, used when UUID is unusable
    /**
     * Shared by every engine; the delayed unbindTask and the posts made by runOnHandler go through
     * it.
     */
    private static final Handler handler = AppContextHolder.getHandler();

    private AlarmScheduler alarmScheduler;
    private final SharedPreferences configPrefs;
    private final SharedPreferences jobsPrefs;
    /**
     * Throttle over the "engagement.ids" store, keyed by app id and a key name. Location and info
     * messages ask it whether a value may be reported again within 86400000 ms, that is 24 hours.
     */
    private final ReportThrottle idStore;
    /**
     * Replaced by setDeviceInfo and merged over baseBundle in sendInfo; its networkType and
     * networkSubtype values also form the throttle key there.
     */
    private Bundle extraBundle;
    private final Bundle baseBundle;
    /**
     * Boxed, so it stays null until loadPackageMetadata assigns it; sendInfo unboxes it into the
     * info bundle.
     */
    private Integer versionCode;
    private String versionName;
    private EngagementLogger eventLog;

    // Engagement service collaborators
    private ConnectionTracker channel;
    private EngagementListener registry;

    /**
     * Starts in unboundState rather than initialState, so the first handleIntent goes through
     * unboundState.onIntentRegistered, which requires exactly one registered intent. The engine
     * registers itself as the tracker's listener so that flush callbacks arrive at
     * onChannelFlushed.
     */
    public EngagementEngine(Bundle baseBundle, Bundle extraBundle, ConnectionTracker connectionTracker, EngagementListener registry) {
        eventLog = new EngagementLogger();
        this.registry = registry;
        currentState = unboundState;
        this.baseBundle = baseBundle;
        this.extraBundle = extraBundle;
        Context ctx = AppContextHolder.getContext();
        alarmScheduler = new AlarmScheduler(ctx);
        configPrefs = ctx.getSharedPreferences("engagement.conf", Context.MODE_PRIVATE);
        jobsPrefs = ctx.getSharedPreferences("engagement.jobs", Context.MODE_PRIVATE);
        idStore = new ReportThrottle(ctx, "engagement.ids");
        channel = connectionTracker;
        connectionTracker.setListener(this);
    }

    /**
     * Fires 1000 ms after startIdleTimers. It only sends "idle" while the session still exists and
     * is still idle, so a startActivity that resumes the session first suppresses it. Setting
     * activityName to "" rather than null makes the next startActivity always resend its activity:
     * a null name compares as "null", and checkName rejects "".
     */
    private final ScheduledTask idleTimer = new ScheduledTask() {
        @Override
        public void run() {
            if (!sessionIdle || sessionId == null)
                return;
            ServiceLog.log("engagement-service", "Idle timeout");

            activityName = "";
            activityExtras = null;
            XmlElement xml = new XmlElement("idle");
            xml.setAttribute("id", generateId());
            xml.setAttribute("sid", sessionId);
            eventLog.info("Session idled");
            channel.send(xml);
        }
    };

    /**
     * Fires sessionTimeout ms after startIdleTimers unless startActivity cancels it. endSession
     * then sends endSession and clears the session fields.
     */
    private final ScheduledTask sessionTimer = new ScheduledTask() {
        @Override
        public void run() {
            if (sessionId == null)
                return;
            ServiceLog.log("engagement-service", "Session timeout");
            endSession();
        }
    };

    private ServiceConfig connectionString;
    private EngagementConfiguration configuration;
    /**
     * Evaluates to 10000 ms. It is replaced by setSessionTimeout each time loadPackageMetadata
     * gets past the package lookup.
     */
    private long sessionTimeout = Math.max(10000L, 1000L);
    /**
     * infoId holds the hash computed by the last sendInfo and tags crash, session start, job,
     * event and error messages.
     */
    private String activityName, sessionId, deviceId, infoId;
    private Bundle activityExtras;
    /**
     * True from startIdleTimers until startActivity resumes the session or clearSession resets it.
     * The sessionId is kept while idle, so the session still counts as started.
     */
    private boolean sessionIdle = false;
    private boolean locationReportEnabled;
    /**
     * location and locationId come from setGeoResult. pendingLocation comes from setIpGeoResult
     * and is used by attachLocation only when no reportable location is set.
     */
    private GeoPlace location, pendingLocation;
    private String locationId, pendingLocationId;

    /**
     * Each transition stores the handler's return value here. enterUnbound also assigns it before
     * returning, so the stored value matches either way.
     */
    private ServiceState currentState;

    /**
     * Returned by enterClosed once collaborators are released; its behaviour is the
     * DefaultServiceState default.
     */
    private final ServiceState initialState = new DefaultServiceState();

    /**
     * Reached after the channel flush completes a close. Registering a new intent reopens the
     * channel and goes back to bound.
     */
    private final ServiceState closedState = new DefaultServiceState() {
        @Override
        public String toString() {
            return "Closed";
        }

        @Override
        public ServiceState onIntentRegistered() {
            return enterUnbound();
        }

        @Override
        public ServiceState onIntentUnregistered() {
            // Assert.fail throws AssertionFailedError, so the return is only there to satisfy the
            // compiler; unregistering in this state is treated as a programming error.
            Assert.fail("Cannot unregister intent when binder closed");
            return this;
        }

        @Override
        public ServiceState kill() {
            // The registry was already notified when closing finished, so kill here only releases
            // collaborators.
            return enterClosed();
        }
    };

    /**
     * Entered by unbindTask while the channel closes. It waits for onChannelFlushed before telling
     * the registry the engine is closed.
     */
    private final ServiceState closingState = new DefaultServiceState() {
        @Override
        public String toString() {
            return "Closing";
        }

        @Override
        public ServiceState onIntentRegistered() {
            return enterUnbound();
        }

        @Override
        public ServiceState onIntentUnregistered() {
            Assert.fail("Cannot unregister intent when binder closing");
            return this;
        }

        @Override
        public ServiceState onChannelFlushed() {
            // enterClosing notifies the registry and returns closedState, so the flush completes
            // the close.
            return enterClosing();
        }

        @Override
        public ServiceState kill() {
            // kill does not wait for the flush: it notifies the registry and releases
            // collaborators at once.
            return closeBinder();
        }
    };

    /**
     * Active while at least one intent is registered; network updates and location changes only
     * produce messages in this state.
     */
    private final ServiceState boundState = new DefaultServiceState() {
        @Override
        public String toString() {
            return "Bound";
        }

        @Override
        public ServiceState onIntentUnregistered() {
            // releaseIntent has already removed the intent before this runs, so an empty set means
            // the last client left.
            ServiceState next = this;
            // the last registered intent is gone: close the binder later
            if (intents.isEmpty()) {
                // Closing is deferred through unbindTask, and a running session is moved to idle
                // so it can end on its own timeout while the engine waits.
                scheduleBinderClose();
                if (sessionId != null && !sessionIdle) {
                    startIdleTimers();
                }
                // With other intents still registered, the engine stays bound.
                next = unboundState;
            }
            return next;
        }

        @Override
        public ServiceState onNetworkStateUpdated() {
            sendInfo();
            return this;
        }

        @Override
        public ServiceState onLocationChanged(GeoPlace geoloc, String locid) {
            triggerLocationEvent(geoloc, locid);
            return this;
        }

        @Override
        public ServiceState kill() {
            return closeBinder();
        }
    };

    /**
     * The state after construction, and the state waiting for unbindTask after the last intent has
     * been released.
     */
    private final ServiceState unboundState = new DefaultServiceState() {
        @Override
        public String toString() {
            return "Unbound";
        }

        @Override
        public ServiceState onIntentRegistered() {
            // Precondition: the intent just added by handleIntent is the only one, because the set
            // is only empty when this state is entered.
            Assert.assertEquals(1, intents.size());
            // Cancels a pending close, so a quick re-registration keeps the channel and the
            // session alive.
            handler.removeCallbacks(unbindTask);
            return enterUnbound();
        }

        @Override
        public ServiceState onIntentUnregistered() {
            Assert.fail("Cannot unregister intent when binder unbound.");
            return this;
        }

        @Override
        public ServiceState kill() {
            return closeBinder();
        }
    };

    // Incoming commands

    public void handleIntent(final Intent intent) {
        ServiceLog.trace("engagement-service", "Binder " + currentState + ".onIntentRegistered()");
        // The set holds IntentWrapper objects, so duplicates are judged by IntentWrapper equality.
        // A duplicate add leaves the set unchanged but still runs the state transition.
        intents.add(new IntentWrapper(intent));
        currentState = currentState.onIntentRegistered();
    }

    public void releaseIntent(final Intent intent) {
        ServiceLog.trace("engagement-service", "Binder " + currentState + ".onIntentUnregistered()");
        intents.remove(new IntentWrapper(intent));
        currentState = currentState.onIntentUnregistered();
    }

    public boolean shouldReportLocation() {return locationReportEnabled;}

    public void setGeoResult(final GeoPlace geoloc, final String locID) {
        // Stored even while reporting is disabled, so setLocationReportEnabled or
        // applyConfiguration can replay it once reporting is enabled.
        location = geoloc; // possibly null
        locationId = locID; // possibly null
        if (locationReportEnabled) {
            onLocationChanged2(location, locationId);
        }
    }

    public void setIpGeoResult(GeoPlace loc, String locid) {
        // Only stored here; attachLocation uses it as a fallback when no reportable precise
        // location exists.
        pendingLocation = loc;
        pendingLocationId = locid;
    }

    private void onLocationChanged2(final GeoPlace geoloc, final String locID) {
        ServiceLog.trace("engagement-service", "Binder " + currentState + ".onLocationChanged()");
        // Only boundState sends anything on a location change; the other states use the
        // DefaultServiceState handler.
        currentState = currentState.onLocationChanged(geoloc, locID);
    }

    /**
     * Sends at most one location message per app id and locid every 24 hours, as judged by
     * idStore, and only while location reporting is enabled.
     */
    private void triggerLocationEvent(final GeoPlace geoloc, final String locid) {
        if (!locationReportEnabled) return;
        String appId = getAppId();
        if (idStore.shouldReport(appId, "locid", locid, 86400000L)) {
            XmlElement xml = new XmlElement("location");
            xml.setAttribute("id", generateId());
            xml.setAttribute("locid", locid);
            xml.setGeoloc(geoloc);
            if (EngagementLogger.testLogEnabled) {
                // geoloc is only read for the log line when test logging is enabled.
                String msg = "Location triggered" + ": countryCode=" + geoloc.getCountryCode() + " region=" + geoloc.getRegion() + " locality=" + geoloc.getLocality();
                eventLog.info(msg);
            }
            channel.send(xml);
        }
    }

    /**
     * Chooses the locid for an outgoing message. When reporting is enabled and a location is
     * known, it uses locationId. Otherwise it uses the pending IP-based location, which is also
     * pushed through the state machine as a location change. With neither available, no locid is
     * added.
     */
    private void attachLocation(final XmlElement xml) {
        if (location == null || !locationReportEnabled) {
            if (pendingLocation != null) {
                onLocationChanged2(pendingLocation, pendingLocationId);
                xml.setAttribute("locid", pendingLocationId);
            }
        } else {
            xml.setAttribute("locid", locationId);
        }
    }

    public void reportCrash(final String appId, final String className, final String stack) {
        // Hashing appId plus className groups crashes of the same class under one crash id;
        // without a class name only appId is hashed.
        String crashId = StringHasher.hash(className != null ? (appId + className) : appId);
        String log = stack;
        // Caps the log at 4096 characters: a 5000-character stack keeps its first 4093 characters
        // plus "...", which totals exactly 4096.
        if (log.length() > 4096) {
            log = log.substring(0, 4096 - 3) + "...";
        }
        XmlElement xml = new XmlElement("crash");
        xml.setAttribute("id", generateId());
        xml.setAttribute("infoid", infoId);
        xml.setAttribute("sid", sessionId);
        xml.setAttribute("crashid", crashId);
        xml.setText(log, false);
        eventLog.info("Crash triggered:\n" + log);
        channel.send(xml);
        // An active, non-idle session starts its idle and end timers after a crash report, just as
        // endActivity would.
        if (sessionId != null && (!sessionIdle))
            startIdleTimers();
    }

    /**
     * Runs after the delay from scheduleBinderClose. It acts only if the engine is still unbound,
     * because a new intent would have moved it to bound and removed this callback. It switches to
     * closingState, ends any session and closes the channel; the later flush moves closing to
     * closed.
     */
    private final Runnable unbindTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == unboundState) {
                ServiceLog.trace("engagement-service", "Unbind timeout, closing...");
                currentState = closingState;
                if (sessionId != null)
                    endSession();
                channel.close();
            }
        }
    };

    /**
     * Registered intents; an empty set after a release starts the delayed unbind.
     */
    private final Set<IntentWrapper> intents = new HashSet<IntentWrapper>();
    /**
     * Callers that asked for the device id before configuration. applyConfiguration answers and
     * clears them, and enterClosed clears them too.
     */
    private final Set<IEngagementDeviceIdCallback> deviceIdCallbacks = new HashSet<IEngagementDeviceIdCallback>();


    /**
     * Waits at least 30000 ms, or sessionTimeout when a session exists and that is longer. A 60000
     * ms timeout gives 60000 ms; a 10000 ms timeout gives 30000 ms.
     */
    private void scheduleBinderClose() {
        long timeout = 30000L;
        if (sessionId != null) {
            timeout = Math.max(30000L, sessionTimeout);
        }
        ServiceLog.trace("engagement-service", "Binder will be closed in " + timeout + "ms");
        handler.postDelayed(unbindTask, timeout);
    }

    // Internal lifecycle
    public void stop() {
        ServiceLog.trace("engagement-service", "Binder " + currentState + ".kill()");
        currentState = currentState.kill();
    }

    /**
     * Notifies the registry and returns closedState without releasing any collaborator.
     */
    private ServiceState enterClosing() {
        registry.onEngineClosed(this);
        return closedState;
    }

    /**
     * Releases the registry, channel and alarm scheduler, drops pending device id callbacks,
     * cancels the session timers and returns initialState.
     */
    private ServiceState enterClosed() {
        registry = null;
        channel = null;
        alarmScheduler = null;
        deviceIdCallbacks.clear();
        cancelIdleTimers();
        return initialState;
    }

    // on kill
    private ServiceState closeBinder() {
        enterClosing();
        return enterClosed();
    }

    // switches to the bound state and reloads package metadata
    private ServiceState enterUnbound() {
        // Assigned before loadPackageMetadata because that can reach applyConfiguration, whose
        // location replay goes through currentState. Only boundState turns that replay into a
        // location message.
        currentState = boundState;
        channel.open();
        loadPackageMetadata();
        return currentState;
    }

    private void sendSessionStart() {
        // Carries no id attribute; the sid identifies the session.
        XmlElement xml = new XmlElement("startSession");
        xml.setAttribute("infoid", infoId);
        xml.setAttribute("sid", sessionId);
        channel.send(xml);
    }

    private void sendActivityStart() {
        XmlElement xml = new XmlElement("activity");
        xml.setAttribute("id", generateId());
        xml.setAttribute("sid", sessionId);
        xml.setAttribute("name", activityName);
        // Extras keys are validated before being attached, and the 1024 value is passed to
        // setExtras as its limit.
        addValidatedExtras("startActivity", xml, activityExtras);
        channel.send(xml);
    }

    /**
     * Callers check that sessionId is non-null first. The message is tagged with location before
     * clearSession resets the fields.
     */
    private void endSession() {
        ServiceLog.log("engagement-service", "Actually ending session");
        XmlElement xml = new XmlElement("endSession");
        xml.setAttribute("sid", sessionId);
        attachLocation(xml);
        eventLog.info("Session ended");
        channel.send(xml);
        clearSession();
    }

    private void clearSession() {
        // Pairs with enterForeground in startActivity, so the locator is told that the session has
        // ended.
        RealTimeLocator.getInstance().exitForeground();
        sessionId = null;
        activityName = null;
        activityExtras = null;
        sessionIdle = false;
    }

    private void sendJobEnd(String jobid) {
        XmlElement xml = new XmlElement("endJob");
        xml.setAttribute("jobid", jobid);
        attachLocation(xml);
        channel.send(xml);
    }

    /**
     * Runs on shutdown. It ends an active session at once, cancelling its timers, then sends
     * endJob for every persisted job and empties the job store.
     */
    private void endAllJobs() {
        if (sessionId != null) {
            cancelIdleTimers();
            endSession();
        }
        for (Map.Entry<String, ?> entry : jobsPrefs.getAll().entrySet()) {
            eventLog.info("Job " + entry.getKey() + " ended");
            // Each value is the job id that startJob stored under the job name.
            sendJobEnd(entry.getValue().toString());
        }
        jobsPrefs.edit().clear().apply();
    }

    private void cancelIdleTimers() {
        ServiceLog.log("engagement-service", "Cancel idle alarms");
        if (idleTimer.isScheduled())
            idleTimer.cancel();
        if (sessionTimer.isScheduled())
            sessionTimer.cancel();
    }

    /**
     * Returns the 32 hex digits of a random UUID without dashes. If UUID generation throws
     * SecurityException, it hex-encodes 16 bytes from the shared Random instead.
     */
    static private String generateId() {
        String id;
        try {
            id = UUID.randomUUID().toString().replaceAll("-", "");
        } catch (SecurityException ex) {
            // The class lock ensures only one Random is created and the fallback is logged once,
            // even across threads.
            synchronized (EngagementEngine.class) {
                if (random == null) {
                    ServiceLog.logException("engagement-service", "Cannot use UUID on this device, falling back to Random", ex);
                    random = new Random();
                }
            }
            byte[] u = new byte[16];
            random.nextBytes(u);
            id = HexEncoder.encode(u, u.length);
        }
        return id;
    }

    private static void checkName(String name, String where) {
        checkName(name, where, true);
    }

    /**
     * A null name is allowed only when mandatory is false, which startActivity uses for the
     * default activity. A non-null name must have 1 to 64 characters, so a 65-character name
     * throws.
     */
    private static void checkName(String name, String where, boolean mandatory) {
        if (name == null) {
            if (mandatory) {
                throw new IllegalArgumentException(where + ": name cannot be null");
            }
        } else {
            int nameLength = name.length();
            if (nameLength == 0) {
                throw new IllegalArgumentException(where + ": name cannot be empty");
            }
            if (nameLength > 64L) {
                throw new IllegalArgumentException(where + ": name cannot exceed 64 characters");
            }
        }
    }

    /**
     * Each key must start with an ASCII letter, followed only by letters, digits or underscores.
     * "user_id2" passes, while "2user" or "user-id" throws; null extras pass.
     */
    private static void checkKeys(String name, Bundle extras) {
        if (extras == null)
            return;
        for (String key : extras.keySet()) {
            if (!key.matches("^[a-zA-Z][a-zA-Z_0-9]*$")) {
                throw new IllegalArgumentException(name + ": invalid key '" + key + "', keys must match '^[a-zA-Z][a-zA-Z_0-9]*$'");
            }
        }
    }

    private static void addValidatedExtras(String where, XmlElement xml, Bundle extras) {
        checkKeys(where, extras);
        xml.setExtras(extras, 1024);
    }

    // Engagement Service Implementation (IEngagementService)

    private void runOnHandler(final Runnable task) {
        // Engagement Exceptions should never crash clients but be reported as Engagement event error.
        try {
            // On the main thread the task runs inline; calls from other threads are posted to the
            // main handler, so engine state is only touched on that thread. RuntimeExceptions,
            // including the validation errors thrown by the tasks, are logged and sent to eventLog
            // instead of reaching the caller, whether the task runs inline or posted.
            if (Thread.currentThread() == AppContextHolder.getMainThread()) {
                task.run();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (RuntimeException ex) {
                            ServiceLog.logException("engagement-service", "Cannot call API:", ex);
                            eventLog.error(ex.getMessage());
                        }
                    }
                });
            }
        } catch (RuntimeException ex) {
            ServiceLog.logException("engagement-service", "Cannot call API:", ex);
            eventLog.error(ex.getMessage());
        }
    }

    @Override
    public void startActivity(final String name, final Bundle extras) {
        // Resumes an idle session, starts a session if none exists, then sends an activity message
        // only when the name or the extras JSON differ from the current ones.
        runOnHandler(new Runnable() {
            public void run() {
                checkName(name, "startActivity", false);
                // The idle message may already have been sent if idleTimer fired. Resuming cancels
                // both timers, and the same sessionId continues.
                if (sessionIdle) {
                    ServiceLog.log("engagement-service", "Session resumed");
                    eventLog.debug("Session resumed");
                    if (idleTimer.isScheduled())
                        idleTimer.cancel();
                    sessionTimer.cancel();
                    sessionIdle = false;
                }

                if (sessionId == null) {
                    sessionId = generateId();
                    sendSessionStart();
                    if (name == null) {
                        eventLog.info("Session started (default activity)");
                    } else {
                        eventLog.info("Session started");
                    }
                    RealTimeLocator.getInstance().enterForeground();
                }

                String oldExtra = activityExtras == null ? null : EngagementBundleToJSON.toString(activityExtras);
                String newExtra = extras == null ? null : EngagementBundleToJSON.toString(extras);
                // String.valueOf turns null into "null", so two null names or two null extras
                // compare equal. Calling startActivity("home", null) twice therefore sends only
                // one activity message.
                if (!String.valueOf(name).equals(String.valueOf(activityName)) || !String.valueOf(newExtra).equals(String.valueOf(oldExtra))) {
                    activityName = name;
                    activityExtras = extras;
                    sendActivityStart();
                    eventLog.info("Activity '" + (name == null ? "default" : name) + "' started");
                }
            }
        });
    }

    @Override
    public void endActivity() {
        // Sends nothing itself: it only schedules the idle message after 1000 ms and the session
        // end after sessionTimeout.
        runOnHandler(new Runnable() {
            public void run() {
                if (sessionId == null) {
                    throw new IllegalStateException("Cannot end activity, no activity started");
                }
                if (sessionIdle) {
                    throw new IllegalStateException("Activity already ended (session is idle), this is not an error if you see this when leaving a tab activity.");
                }
                startIdleTimers();
            }
        });
    }

    private void startIdleTimers() {
        ServiceLog.log("engagement-service", "Ending session in " + sessionTimeout + " ms");
        alarmScheduler.schedule(sessionTimer, sessionTimeout);
        // Set before the timers run, so a second endActivity throws "already ended" and idleTimer
        // sees the session as idle.
        sessionIdle = true;
        alarmScheduler.schedule(idleTimer, 1000L);
        eventLog.debug("Session will be idle in 1000 ms");
        eventLog.debug("Session will be ended in " + sessionTimeout + " ms");
    }

    @Override
    public void startJob(final String name, final Bundle extras) {
        // The job id is stored under the job name before sending. Starting a name that already
        // exists overwrites the stored id, so endJob and job events then use the newest id.
        runOnHandler(new Runnable() {
            public void run() {
                checkName(name, "startJob");
                String jobid = generateId();
                XmlElement xml = new XmlElement("startJob");
                xml.setAttribute("infoid", infoId);
                xml.setAttribute("jobid", jobid);
                xml.setAttribute("name", name);
                addValidatedExtras("startJob", xml, extras);
                jobsPrefs.edit().putString(name, jobid).apply();
                eventLog.info("Job '" + name + "' started");
                channel.send(xml);
            }
        });
    }

    @Override
    public void endJob(final String name) {
        // Unknown names throw. The entry is removed before endJob is sent, so a second endJob for
        // the same name throws.
        runOnHandler(new Runnable() {
            public void run() {
                String jobid = jobsPrefs.getString(name, null);
                if (jobid == null) {
                    throw new IllegalArgumentException("Cannot end job '" + name + "' : not started");
                }
                jobsPrefs.edit().remove(name).apply();

                eventLog.info("Job '" + name + "' ended");
                sendJobEnd(jobid);
            }
        });
    }

    @Override
    public void sendEvent(final String name, final Bundle extras) {
        // Not tied to a session or job; only the current infoId and, when available, a locid are
        // attached.
        runOnHandler(new Runnable() {
            public void run() {
                checkName(name, "sendEvent");
                XmlElement xml = new XmlElement("event");
                xml.setAttribute("id", generateId());
                xml.setAttribute("infoid", infoId);
                attachLocation(xml);
                xml.setAttribute("name", name);
                addValidatedExtras("sendEvent", xml, extras);
                eventLog.info("Event '" + name + "' triggered");
                channel.send(xml);
            }
        });
    }

    @Override
    public void sendSessionEvent(final String name, final Bundle extras) {
        // Requires a session. An idle session still has its sessionId, so events are accepted
        // until it ends.
        runOnHandler(new Runnable() {
            public void run() {
                checkName(name, "sendSessionEvent");
                if (sessionId == null) {
                    throw new IllegalStateException("Cannot send session event: session not started");
                }
                XmlElement xml = new XmlElement("event");
                xml.setAttribute("id", generateId());
                xml.setAttribute("infoid", infoId);
                attachLocation(xml);
                xml.setAttribute("sid", sessionId);
                xml.setAttribute("name", name);
                addValidatedExtras("sendSessionEvent", xml, extras);
                eventLog.info("Event '" + name + "' (for Session) triggered");
                channel.send(xml);
            }
        });
    }

    @Override
    public void sendJobEvent(final String name, final String jobName, final Bundle extras) {
        // The job is looked up in the persisted store, so a job started before a restart stays
        // addressable until endJob, endAllJobs or an app id change clears it.
        runOnHandler(new Runnable() {
            public void run() {
                checkName(name, "sendJobEvent");
                String jobid = jobsPrefs.getString(jobName, null);
                if (jobid == null)
                    throw new IllegalArgumentException("Cannot send job event, no such job: '" + jobName + "'");

                XmlElement xml = new XmlElement("event");
                xml.setAttribute("id", generateId());
                xml.setAttribute("infoid", infoId);
                attachLocation(xml);
                xml.setAttribute("jobid", jobid);
                xml.setAttribute("name", name);
                addValidatedExtras("sendJobEvent", xml, extras);
                eventLog.info("Event '" + name + "' (for Job '" + jobName + "') triggered");
                channel.send(xml);
            }
        });
    }

    @Override
    public void sendError(final String name, final Bundle extras) {
        // Same shape as sendEvent, but builds an "error" element.
        runOnHandler(new Runnable() {
            public void run() {
                checkName(name, "sendError");
                XmlElement xml = new XmlElement("error");
                xml.setAttribute("id", generateId());
                xml.setAttribute("infoid", infoId);
                attachLocation(xml);
                xml.setAttribute("name", name);
                addValidatedExtras("sendError", xml, extras);
                eventLog.info("Error '" + name + "' triggered");
                channel.send(xml);
            }
        });
    }

    @Override
    public void sendSessionError(final String name, final Bundle extras) {
        // Requires a session, exactly like sendSessionEvent, and builds an "error" element tagged
        // with the sid.
        runOnHandler(new Runnable() {
            public void run() {
                checkName(name, "sendSessionError");
                if (sessionId == null) {
                    throw new IllegalStateException("Cannot send session error: session not started");
                }
                XmlElement xml = new XmlElement("error");
                xml.setAttribute("id", generateId());
                xml.setAttribute("infoid", infoId);
                attachLocation(xml);
                xml.setAttribute("sid", sessionId);
                xml.setAttribute("name", name);
                addValidatedExtras("sendSessionError", xml, extras);
                eventLog.info("Error '" + name + "' (for Session) triggered");
                channel.send(xml);
            }
        });
    }

    @Override
    public void sendJobError(final String name, final String jobName, final Bundle extras) {
        // Like sendJobEvent: the job name must exist in the persisted store, and the message is an
        // "error" element tagged with that job id.
        runOnHandler(new Runnable() {
            public void run() {
                checkName(name, "sendJobError");
                String jobid = jobsPrefs.getString(jobName, null);
                if (jobid == null)
                    throw new IllegalArgumentException("Cannot send job error, no such job: '" + jobName + "'");
                XmlElement xml = new XmlElement("error");
                xml.setAttribute("id", generateId());
                xml.setAttribute("infoid", infoId);
                attachLocation(xml);
                xml.setAttribute("jobid", jobid);
                xml.setAttribute("name", name);
                addValidatedExtras("sendJobError", xml, extras);
                eventLog.info("Error '" + name + "' (for Job '" + jobName + "') triggered");
                channel.send(xml);
            }
        });
    }

    @Override
    public void getDeviceId(final IEngagementDeviceIdCallback callback) {
        // Answers at once when the device id is known; otherwise the callback waits in
        // deviceIdCallbacks until applyConfiguration. A RemoteException is rethrown as
        // RuntimeException so runOnHandler logs it.
        runOnHandler(new Runnable() {
            public void run() {
                if (deviceId != null) {
                    try {
                        callback.onDeviceIdResult(deviceId);
                    } catch (RemoteException ex) {
                        throw new RuntimeException(ex);
                    }
                } else {
                    deviceIdCallbacks.add(callback);
                }
            }
        });
    }

    @Override
    public void sendAppInfo(final Bundle info) throws RemoteException {
        // The 1024-character limit applies to the JSON form of the bundle and is checked before
        // the keys.
        runOnHandler(new Runnable() {
            public void run() {
                XmlElement xml = new XmlElement("appInfo");

                String jsonString = EngagementBundleToJSON.toString(info);

                if (jsonString.length() > 1024) {
                    throw new IllegalArgumentException("appInfo data is limited to 1024 characters.");
                }

                checkKeys("sendAppInfo", info);

                xml.setText(jsonString, false);
                eventLog.info("AppInfo triggered: " + jsonString);
                channel.send(xml);
            }
        });
    }

    @Override
    public void sendReachFeedback(final String kind, final String contentId, final String status, final Bundle extras) throws RemoteException {
        // No validation is done here; extras, when present, travel as JSON text and are absent
        // otherwise.
        runOnHandler(new Runnable() {
            public void run() {
                XmlElement xml = new XmlElement("reach");
                xml.setAttribute("kind", kind);
                xml.setAttribute("contentid", contentId);
                xml.setAttribute("status", status);
                String jsonString = null;
                if (extras != null) {
                    jsonString = EngagementBundleToJSON.toString(extras);
                    xml.setText(jsonString, false);
                }
                eventLog.info("Reach feedback: kind=" + kind + " contentid=" + contentId + " status=" + status + " extras=" + jsonString);
                channel.send(xml);
            }
        });
    }

    @Override
    public void init(final EngagementConfiguration _config) throws RemoteException {
        // Validates the device id and connection string before storing anything, so invalid input
        // leaves the previous configuration in place. It then persists the settings to configPrefs
        // and applies them.
        runOnHandler(new Runnable() {
            public void run() {
                // validate deviceId
                String didString = _config.getDeviceId();
                if (didString != null && !deviceIdPattern.matcher(didString).matches()) {
                    throw new IllegalArgumentException("Invalid deviceId '" + didString + "', must match regex '" + deviceIdPattern + "'");
                }

                ServiceConfig _connection = new ServiceConfig(_config.getConnectionString());
                if (!isValidConnection(_connection)) {
                    throw new IllegalArgumentException("Invalid connection string, please do not alter the one you copied from portal, use it as is.");
                }

                configuration = _config;
                connectionString = _connection;
                configPrefs.edit().
                        putString("engagement:deviceId", didString).
                        putString("connectionString", connectionString.toString()).
                        putBoolean("engagement:locationReport:lazyArea", _config.isLazyAreaLocationReport()).
                        putBoolean("engagement:locationReport:realTime", _config.isRealtimeLocationReport()).
                        putBoolean("engagement:locationReport:realTime:fine", _config.isFineRealtimeLocationReport()).
                        putBoolean("engagement:locationReport:realTime:background", _config.isBackgroundRealtimeLocationReport()).
                        apply();
                ServiceLog.log("engagement-service", "Binder.init(" + connectionString + ")");
                applyConfiguration();
            }
        });
    }

    @Override
    public void registerNativePush(final EngagementNativePushToken _token) throws RemoteException {
        // Rejects empty tokens and tokens without a type, then hands the token to the channel.
        runOnHandler(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(_token.getToken())) {
                    throw new IllegalArgumentException("token value must not be empty.");
                }
                if (_token.getType() == null) {
                    throw new IllegalArgumentException("token type is invalid.");
                }
                channel.registerNativePush(_token);
            }
        });
    }

    @Override
    public void getMessage(final String id) throws RemoteException {
        // Rejects null or empty ids before asking the channel for the message.
        runOnHandler(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(id)) {
                    throw new IllegalArgumentException("id value must not be empty.");
                }
                channel.getMessage(id);
            }
        });
    }

    // internal API
    @Override
    public void onChannelFlushed() {
        // Called by the channel as its listener; only closingState acts on it.
        ServiceLog.trace("engagement-service", "Binder " + currentState + ".onChannelFlushed()");
        currentState = currentState.onChannelFlushed();
    }

    public void setDeviceInfo(Bundle b) {
        // keep extraBundle until requested as sendInfo args
        extraBundle = b;
        ServiceLog.trace("engagement-service", "Binder " + currentState + ".onNetworkStateUpdated()");
        currentState = currentState.onNetworkStateUpdated();
    }

    /**
     * Ends the session and every persisted job before shutdown.
     */
    public void onShutdown() {
        endAllJobs();
    }

    // Helpers

    private boolean isValidConnection(ServiceConfig connection) {
        // The endpoint, app id and SDK key must all be non-empty.
        return !(TextUtils.isEmpty(connection.getEndpoint()) || TextUtils.isEmpty(connection.getAppId()) || TextUtils.isEmpty(connection.getSdkKey()));
    }

    private String getAppId() {
        return connectionString == null ? null : connectionString.getAppId();
    }

    private void sendInfo() {
        // Merge order is baseBundle, then extraBundle overriding shared keys, then the version
        // fields. The hash covers the values in keySet iteration order.
        Bundle info = new Bundle(baseBundle);
        info.putAll(extraBundle);
        info.putInt("applicationVersionCode", versionCode);
        info.putString("applicationVersionName", versionName);

        StringBuilder sb = new StringBuilder();
        for (String key : info.keySet()) {
            sb.append(info.get(key));
        }
        String infoid = StringHasher.hash(sb.toString());

        // The throttle key combines type and subtype: type "A" with subtype "B" gives
        // "infoid/A/B". With no subtype it is "infoid/" followed by the type.
        String net = extraBundle.getString("networkType");
        String netDetail = extraBundle.getString("networkSubtype");
        if (netDetail != null) {
            net += "/" + netDetail;
        }
        String appId = getAppId();
        if (idStore.shouldReport(appId, "infoid/" + net, infoid, 86400000L)) {
            // Even when the throttle allows a report, nothing is sent if the hash equals the
            // current infoId. infoId is updated either way, so later messages carry the current
            // hash.
            if (!infoid.equals(infoId)) {
                XmlElement xml = new XmlElement("info");
                xml.setAttribute("id", generateId());
                xml.setAttribute("infoid", infoid);
                xml.setText(EngagementBundleToJSON.toString(info), false);
                channel.send(xml);
            }
        }
        infoId = infoid;
    }

    /**
     * If the package lookup fails, versionCode becomes 0 and the method returns early: timeout,
     * burst threshold and the saved-config reload are then skipped.
     */
    private void loadPackageMetadata() {
        Context ctx = AppContextHolder.getContext();
        Bundle meta = EngagementUtils.getMetaData(ctx);
        try {
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pkgInfo.versionCode;
            versionName = pkgInfo.versionName;
        } catch (Exception ex) {
            ServiceLog.logException("engagement-service", "Cannot retrieve package info", ex);
            versionCode = 0;
            return;
        }

        // The meta-data default is 10000 ms; setSessionTimeout then bounds the value.
        setSessionTimeout(meta.getInt("engagement:sessionTimeout", 10000));
        setBurstThreshold(meta.getInt("engagement:burstThreshold", 0));
        // A configuration from init or an earlier reload is kept as is.
        if (configuration != null) {
            return;
        }

        // Check to see if there is a saved config to use
        EngagementConfiguration config = ConfigurationLoader.load();
        // Falls back to the configuration saved by ConfigurationLoader, applied only if its
        // connection string is valid.
        ServiceConfig cs = new ServiceConfig(config.getConnectionString());
        if (isValidConnection(cs)) {
            ServiceLog.log("engagement-service", "Binder.reload(" + connectionString + ")");
            configuration = config;
            connectionString = cs;
            applyConfiguration();
        } else {
            // Without a usable configuration, device info is still sent through sendInfo.
            sendInfo(); // normally this is done in applyConfiguration()
        }

    }

    /**
     * Called from init and from the reload in loadPackageMetadata. The device id is resolved and
     * waiting callbacks are answered before the channel, registry and locator are configured. Info
     * is sent and any stored location replayed before the app id check runs.
     */
    private void applyConfiguration() {

        // Set deviceId
        deviceId = configuration.getDeviceId();
        if (deviceId == null) {
            deviceId = DeviceIdProvider.getDeviceId();
        }

        // notify callbacks waiting for the device id
        for (IEngagementDeviceIdCallback cb : deviceIdCallbacks) {
            try {
                cb.onDeviceIdResult(deviceId);
            } catch (RemoteException ex) {
                ServiceLog.logException("engagement-service", "Failed to call IEngagementDeviceIdCallback", ex);
            }
        }
        deviceIdCallbacks.clear();
        channel.setDeviceId(deviceId);
        RealTimeLocator.getInstance().setAppId(deviceId);

        Bundle meta = EngagementUtils.getMetaData(AppContextHolder.getContext());

        // Lazy-area location reporting is on when either the configuration or the package
        // meta-data enables it.
        setLocationReportEnabled(configuration.isLazyAreaLocationReport() || meta.getBoolean("engagement:locationReport:lazyArea", false));
        channel.setConnection(connectionString);
        registry.onEngineConfigured(this, connectionString);
        RealTimeLocator.getInstance().configure(configuration, connectionString);
        sendInfo();

        // Replays a stored precise location; boundState turns it into a location message.
        if (locationReportEnabled && locationId != null) {
            onLocationChanged2(location, locationId);
        }

        // If appId changed, drop an idle session or restart the current one, and clear jobs
        String appId = getAppId();
        String oldAppId = configPrefs.getString("lastAppId", null);
        // On an app id change, an idle session is dropped without an endSession. An active session
        // is re-announced with startSession plus its current activity, and all jobs are forgotten
        // without endJob. With no previously stored app id, nothing happens.
        if (oldAppId != null && !oldAppId.equals(appId)) {
            if (sessionIdle) {
                cancelIdleTimers();
                clearSession();
            } else if (sessionId != null) {
                sendSessionStart();
                if (activityName != null) {
                    sendActivityStart();
                }
            }
            jobsPrefs.edit().clear().apply();
        }
        configPrefs.edit().putString("lastAppId", appId).apply();
    }

    /**
     * Negative values fall back to 10000 ms and values below 1000 are raised to 1000: -5 gives
     * 10000, 500 gives 1000, and 20000 stays 20000.
     */
    private void setSessionTimeout(long timeoutMillis) {
        // ensure minimal session, lesser values than 1000 ms are raised to it
        if (timeoutMillis < 0) {
            sessionTimeout = 10000L;
        } else {
            sessionTimeout = timeoutMillis;
        }
        sessionTimeout = Math.max(1000L, sessionTimeout);
    }

    private void setLocationReportEnabled(boolean enabled) {
        // Replays the stored location only on a change from disabled to enabled.
        if (!locationReportEnabled && enabled && location != null)
            onLocationChanged2(location, locationId);
        locationReportEnabled = enabled;
    }

    private void setBurstThreshold(long burstThreshold) {
        // Forwarded to the channel; loadPackageMetadata passes 0 when the meta-data has no value.
        channel.setBurstThreshold(burstThreshold);
    }
}
