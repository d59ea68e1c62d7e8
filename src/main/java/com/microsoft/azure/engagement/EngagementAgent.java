package com.microsoft.azure.engagement;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.microsoft.azure.engagement.service.EngagementService;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's entry to the engagement service: binds EngagementService and forwards each
 * call to it, keeping the calls made before the service is connected and sending them in order
 * once it is. The application configures it once at start with init.
 */
public class EngagementAgent
{
    /** Receives a result on the main thread. */
    public interface Callback<T>
    {
        void onResult(T result);
    }

    /** One call to the service, kept until the service is connected. */
    private interface Call
    {
        void run(IEngagementService service) throws RemoteException;
    }

    private static EngagementAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Call> pendingCalls = new ArrayList<Call>();
    private IEngagementService service;

    private final ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            synchronized (pendingCalls)
            {
                service = IEngagementService.Stub.asInterface(binder);
                for (Call call : pendingCalls)
                {
                    send(call);
                }
                pendingCalls.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            service = null;
        }
    };

    private EngagementAgent(Context context)
    {
        context.bindService(new Intent(context, EngagementService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static synchronized EngagementAgent getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new EngagementAgent(context.getApplicationContext());
        }
        return instance;
    }

    private void call(Call call)
    {
        synchronized (pendingCalls)
        {
            if (service == null)
            {
                pendingCalls.add(call);
            }
            else
            {
                send(call);
            }
        }
    }

    private void send(Call call)
    {
        try
        {
            call.run(service);
        }
        catch (RemoteException e)
        {
            Log.w("engagement-agent", "Engagement service call failed", e);
        }
    }

    /** Configures the service; the connection string names the endpoint the data goes to. */
    public void init(final EngagementConfiguration configuration)
    {
        call(new Call()
        {
            @Override
            public void run(IEngagementService service) throws RemoteException
            {
                service.init(configuration);
            }
        });
    }

    public void startActivity(Activity activity, final String activityName, final Bundle extras)
    {
        call(new Call()
        {
            @Override
            public void run(IEngagementService service) throws RemoteException
            {
                service.startActivity(activityName, extras);
            }
        });
    }

    public void endActivity()
    {
        call(new Call()
        {
            @Override
            public void run(IEngagementService service) throws RemoteException
            {
                service.endActivity();
            }
        });
    }

    public void sendEvent(final String eventName, final Bundle extras)
    {
        call(new Call()
        {
            @Override
            public void run(IEngagementService service) throws RemoteException
            {
                service.sendEvent(eventName, extras);
            }
        });
    }

    public void sendAppInfo(final Bundle appInfo)
    {
        call(new Call()
        {
            @Override
            public void run(IEngagementService service) throws RemoteException
            {
                service.sendAppInfo(appInfo);
            }
        });
    }

    public void startJob(final String name, final Bundle extras)
    {
        call(new Call()
        {
            @Override
            public void run(IEngagementService service) throws RemoteException
            {
                service.startJob(name, extras);
            }
        });
    }

    public void endJob(final String name)
    {
        call(new Call()
        {
            @Override
            public void run(IEngagementService service) throws RemoteException
            {
                service.endJob(name);
            }
        });
    }

    /** The callback runs on the main thread once the service knows the device id. */
    public void getDeviceId(final Callback<String> callback)
    {
        call(new Call()
        {
            @Override
            public void run(IEngagementService service) throws RemoteException
            {
                service.getDeviceId(new IEngagementDeviceIdCallback.Stub()
                {
                    @Override
                    public void onDeviceIdResult(final String deviceId)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onResult(deviceId);
                            }
                        });
                    }
                });
            }
        });
    }
}
