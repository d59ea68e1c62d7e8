/*
 * Abstract bound Android service that hosts the SDK's NaoContext, plus static helpers that bind to
 * it and hold a process-wide wake lock. startService binds through the application context. The
 * shared ServiceConnection then stores the service instance once binding completes, and onBind
 * creates the NaoContext. stopService unbinds and clears the instance. All of this state is
 * static, so there is a single binding and a single wake lock per process, whichever subclass is
 * used.
 */
package com.telmeno.naosdk.managers;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.telmeno.helpers.DeviceInfo2;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.helpers.PreferenceUtils;

public abstract class NaoServiceManager extends Service {

    protected ContextWrapper contextWrapper;
    /**
     * Stays null until onServiceConnected fires, which happens asynchronously after startService.
     * It is set back to null by stopService, so getService may return null.
     */
    private static NaoServiceManager instance;
    private static Context appContext;
    /**
     * Created lazily by the first acquireWakeLock call that passes the permission and service
     * check, then reused.
     */
    private static PowerManager.WakeLock wakeLock;
    private static boolean bound = false;
    /**
     * Used only as the log tag for the static methods, whatever subclass is actually running.
     */
    private static String serviceClassName = "com.telmeno.naosdk.managers.NaoServiceManager";

    private NaoContext naoContext;

    public NaoServiceManager() {
        super();
    }

    public class LocalBinder extends Binder {
        public NaoServiceManager getManager() {
            return NaoServiceManager.this;
        }
    }

    /**
     * LocalBinder hands out the service object itself. The cast in onServiceConnected therefore
     * only works when the client runs in the same process as the service.
     */
    protected final IBinder binder = new LocalBinder();

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.alwaysWarn(getClass().getName() , "onServiceConnected --> "+className.getPackageName() + " : " +className.getShortClassName() );
            instance = ((LocalBinder) service).getManager();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.alwaysWarn(getClass().getName(), "onServiceDisconnected --> " + name.getPackageName() + " : " + name.getShortClassName());
            // Only the bound flag is cleared; instance keeps its reference until stopService runs.
            bound = false;
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.alwaysWarn(getClass().getName() , "onBind service ............. " );
        // A new NaoContext is built each time onBind runs, replacing any earlier one.
        naoContext = new NaoContext(this);
        // Records the concrete subclass name in preferences, both when bound and when started.
        PreferenceUtils.putString(this.getApplicationContext(), "[logger]service_name", this.getClass().getName());
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells Android not to call onRebind when clients bind again later.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclasses can use contextWrapper once onCreate has run; before that it is null.
        contextWrapper = this;
        Log.alwaysWarn(getClass().getName() , "onCreate service ............. "  );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.alwaysWarn(getClass().getName() , "onStartCommand service ............. START_STICKY"  );
        PreferenceUtils.putString(this.getApplicationContext(), "[logger]service_name", this.getClass().getName());
        // START_STICKY asks Android to recreate the service after the system kills it.
        return START_STICKY;
    }

    public NaoContext getNaoContext() {
        return naoContext;
    }

    public static void acquireWakeLock(Context context){
        // Does nothing unless the app holds the WAKE_LOCK permission and the geofencing service is
        // registered in the app.
        if(!isWakeLockEnabledForBackground(context)){
            return;
        }

        if(wakeLock==null){
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NAO_SDK_PARTIAL_WAKE_LOCK" );
        }
        // Android wake locks are reference-counted by default. Acquiring only when not already
        // held keeps the count at one, so a single releaseWakeLock frees it.
        if(wakeLock!=null && !wakeLock.isHeld()) {
            Log.writeToLog(serviceClassName, "acquireWakeLock");
            wakeLock.acquire();

            // check if wakeLock was successful
            if(!wakeLock.isHeld()) {
                Log.writeToLog(serviceClassName, "Unable to hold wakeLock.");
            }
        }
    }

    public static boolean isWakeLockEnabledForBackground(Context context) {
        return DeviceInfo2.hasPermission( context, "android.permission.WAKE_LOCK" ) &&
                NaoUtils.isServiceRegistered(context, "com.telmeno.naosdk.controllers.AndroidGeofencingService");
    }

    public static void releaseWakeLock() {
        if(wakeLock != null && wakeLock.isHeld()) {
            Log.writeToLog(serviceClassName, "releaseWakeLock");
            wakeLock.release();

            // check if wakeLock was released
            if(wakeLock.isHeld()) {
                Log.writeToLog(serviceClassName, "Unable to release wakeLock.");
            }
        }
    }

    public static void startService(Context context, Class<?> clss) {
        // The application context is stored so that stopService unbinds with the same context that
        // did the binding; unbindService needs that to match.
        appContext = context.getApplicationContext();
        Intent intent = new Intent(context, clss);
        // BIND_AUTO_CREATE creates the service if it is not running. The binding completes later,
        // in onServiceConnected.
        appContext.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public static void stopService() {
        // Does nothing if startService was never called or the connection has not been established
        // yet. An IllegalArgumentException from an unknown connection is logged, and the static
        // state is still reset.
        if(appContext != null && bound) {
            try {
                appContext.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.alwaysWarn( serviceClassName,"can't unbind nao service : " + e.toString() ) ;
            }
            instance = null;
            bound = false;
        }
    }

    public static NaoServiceManager getService() {
        return instance;
    }
}
