package com.microsoft.azure.engagement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that receives the device id from the engagement service (see
 * IEngagementService.getDeviceId). Sent one-way, like the service's own calls.
 */
public interface IEngagementDeviceIdCallback extends IInterface
{
    public void onDeviceIdResult(String deviceId) throws RemoteException;

    public abstract static class Stub extends Binder implements IEngagementDeviceIdCallback
    {
        private static final String DESCRIPTOR = "com.microsoft.azure.engagement.IEngagementDeviceIdCallback";
        static final int TRANSACTION_onDeviceIdResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object when caller and callback share a process, else a proxy; null for null. */
        public static IEngagementDeviceIdCallback asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEngagementDeviceIdCallback)
            {
                return (IEngagementDeviceIdCallback)local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onDeviceIdResult)
            {
                data.enforceInterface(DESCRIPTOR);
                onDeviceIdResult(data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IEngagementDeviceIdCallback
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onDeviceIdResult(String deviceId) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    remote.transact(TRANSACTION_onDeviceIdResult, data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    data.recycle();
                }
            }
        }
    }
}
