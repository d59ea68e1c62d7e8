/*
 * Defines a Binder IPC contract through which one process sends named activities, jobs, events,
 * errors, app info, feedback, a push token, a device-id request and a message request to an
 * implementation that may live in another process. Stub is the receiving side: a subclass supplies
 * the methods, and onTransact decodes each incoming Parcel by transaction code and calls the
 * matching method. Proxy is the sending side: each method writes the interface token and its
 * arguments into a Parcel and sends it one-way. asInterface chooses between the local object and a
 * Proxy. For each transaction, the order of values Proxy writes must match the order Stub reads
 * them, and both sides must use the same codes.
 */
package com.microsoft.azure.engagement;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every call is sent one-way by Proxy, so no method returns a value; getDeviceId's result comes
 * back through its callback object instead.
 */
public interface IEngagementService extends IInterface {
	public void init(EngagementConfiguration engagementConfiguration) throws RemoteException;
	public void startActivity(String activityName, Bundle extraInfo) throws RemoteException;
	public void endActivity() throws RemoteException;
	public void startJob(String jobName, Bundle extraInfo) throws RemoteException;
	public void endJob(String result) throws RemoteException;
	public void sendEvent(String eventName, Bundle extraInfo) throws RemoteException;
	public void sendSessionEvent(String sessionEventName, Bundle extraInfo) throws RemoteException;
	public void sendJobEvent(String jobEventName, String jobName, Bundle extraInfo) throws RemoteException;
	public void sendError(String errorName, Bundle extraInfo) throws RemoteException;
	public void sendSessionError(String sessionErrorName, Bundle extraInfo) throws RemoteException;
	public void sendJobError(String jobErrorName, String jobName, Bundle extraInfo) throws RemoteException;
	/**
	 * The callback is marshalled as a binder, so the receiving process can call it to hand back
	 * the device id.
	 */
	public void getDeviceId(IEngagementDeviceIdCallback callback) throws RemoteException;
	public void sendAppInfo(Bundle extraInfo) throws RemoteException;
	public void sendReachFeedback(String messageId, String activity, String feedback, Bundle extraInfo) throws RemoteException;
	public void registerNativePush(EngagementNativePushToken nativePushToken) throws RemoteException;
	public void getMessage(String intent) throws RemoteException;

    /**
     * Concrete services extend this class and implement the interface methods; the Binder base
     * class delivers incoming transactions to onTransact, which unpacks the arguments and calls
     * those methods.
     */
    public abstract static class Stub extends Binder implements IEngagementService {
        /**
         * Token written first in every transaction and checked by enforceInterface on receipt;
         * both sides must use the identical string or every call fails that check.
         */
        private static final String DESCRIPTOR = "com.microsoft.azure.engagement.IEngagementService";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it when
            // the caller is in the same process, so asInterface can skip marshalling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder owned by this process gives the service object
         * itself, so calls are direct. Any other binder is wrapped in a Proxy that marshals each
         * call.
         */
        public static IEngagementService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface androidInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local interface of some other type, registered under the
            // same descriptor, from being cast to this interface.
            if (androidInterface != null && androidInterface instanceof IEngagementService) {
                return (IEngagementService)androidInterface;
            }

            return new IEngagementService.Stub.Proxy(binder);
        }

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, so getMessage is
         * FIRST_CALL_TRANSACTION + 15, the sixteenth code; Proxy and onTransact share these
         * constants, and a peer built with different numbering would reach the wrong method.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_endActivity = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startJob = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_endJob = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendEvent = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_sendSessionEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_sendJobEvent = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_sendError = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_sendSessionError = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_sendJobError = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_sendAppInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_sendReachFeedback = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_registerNativePush = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getMessage = IBinder.FIRST_CALL_TRANSACTION + 15;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the interface name, answered with the descriptor and no
                // token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_init: {
                    // The token sits at the start of the Parcel, so this check must come before
                    // any argument is read; on a mismatch enforceInterface throws
                    // SecurityException and the method is never called.
                    data.enforceInterface(DESCRIPTOR);
                    // An int flag comes before each optional parcelable: nonzero means the object
                    // follows, zero means null. For example, Proxy.init(null) writes 0, so init
                    // here receives null.
                    init(data.readInt() != 0 ? EngagementConfiguration.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_startActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so readString runs before readInt,
                    // matching Proxy.startActivity writing the name before the Bundle flag.
                    startActivity(data.readString(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_endActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    endActivity();

                    return true;
                }
                case TRANSACTION_startJob: {
                    data.enforceInterface(DESCRIPTOR);
                    startJob(data.readString(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_endJob: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only a string is sent; a null result passed to Proxy.endJob arrives as null
                    // because writeString and readString carry null.
                    endJob(data.readString());

                    return true;
                }
                case TRANSACTION_sendEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    sendEvent(data.readString(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_sendSessionEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    sendSessionEvent(data.readString(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_sendJobEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two strings arrive as jobEventName then jobName; reversing either side's
                    // order would silently swap the values with no error.
                    sendJobEvent(data.readString(), data.readString(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_sendError: {
                    data.enforceInterface(DESCRIPTOR);
                    sendError(data.readString(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_sendSessionError: {
                    data.enforceInterface(DESCRIPTOR);
                    sendSessionError(data.readString(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_sendJobError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as sendJobEvent: error name, job name, then the flagged Bundle.
                    sendJobError(data.readString(), data.readString(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_getDeviceId: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here is wrapped in the callback interface, so the
                    // implementation can call it, possibly across processes, to deliver the device
                    // id.
                    getDeviceId(IEngagementDeviceIdCallback.Stub.asInterface(data.readStrongBinder()));

                    return true;
                }
                case TRANSACTION_sendAppInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // No leading string here: the Parcel holds only the flag and, if nonzero, the
                    // Bundle.
                    sendAppInfo((data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_sendReachFeedback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Three strings are read in the order messageId, activity, feedback before the
                    // Bundle flag, mirroring Proxy.sendReachFeedback.
                    sendReachFeedback(data.readString(), data.readString(), data.readString(),
                            (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_registerNativePush: {
                    data.enforceInterface(DESCRIPTOR);
                    // The token is rebuilt through its own CREATOR, so its writeToParcel and
                    // createFromParcel must agree on layout.
                    registerNativePush((data.readInt() != 0) ? EngagementNativePushToken.CREATOR.createFromParcel(data) : null);

                    return true;
                }
                case TRANSACTION_getMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // The string is passed through unchanged; no Bundle follows.
                    getMessage(data.readString());

                    return true;
                }
            }

            // Codes not handled above, including framework ones that Binder itself handles, go to
            // the base class.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            // Stub is itself the Binder, so the local object and its binder are one and the same.
            return this;
        }

        /**
         * Each Proxy method takes a Parcel from the pool, writes the token and arguments, sends it
         * with FLAG_ONEWAY and a null reply, then recycles the Parcel.
         */
        private static class Proxy implements IEngagementService {
            /**
             * Binder of the remote service; every call goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of the interface; returns the same token that each call writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void init(EngagementConfiguration engagementConfiguration) throws RemoteException {
                // Obtained from the shared pool, so it must be recycled in the finally block
                // below.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // The flag tells onTransact whether a configuration follows; writing the
                    // object without it would misalign every later read.
                    if (engagementConfiguration != null) {
                        data.writeInt(1);
                        engagementConfiguration.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // FLAG_ONEWAY makes transact return without waiting for the remote method, so
                    // reply can be null and exceptions thrown by the remote implementation do not
                    // reach the caller; transact can still throw RemoteException, for example when
                    // the remote process has died.
                    this.mRemote.transact(Stub.TRANSACTION_init, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when writing or
                    // transact throws.
                    data.recycle();
                }
            }

            @Override
            public void startActivity(String activityName, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The name is written before the Bundle flag because onTransact reads the
                    // string first.
                    data.writeString(activityName);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_startActivity, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void endActivity() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Only the token is sent; onTransact reads nothing more for this code.
                    this.mRemote.transact(Stub.TRANSACTION_endActivity, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startJob(String jobName, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as startActivity: job name, then the flagged Bundle.
                    data.writeString(jobName);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_startJob, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void endJob(String result) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the result string follows the token, matching the single readString in
                    // onTransact.
                    data.writeString(result);

                    this.mRemote.transact(Stub.TRANSACTION_endJob, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendEvent(String eventName, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Event name first, then the flagged Bundle, as sendEvent's case reads them.
                    data.writeString(eventName);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sendEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendSessionEvent(String sessionEventName, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as sendEvent under its own transaction code, so the receiver
                    // calls sendSessionEvent.
                    data.writeString(sessionEventName);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sendSessionEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendJobEvent(String jobEventName, String jobName, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(jobEventName);
                    // The job name goes second, after the event name, matching the read order in
                    // onTransact.
                    data.writeString(jobName);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sendJobEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendError(String errorName, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Error name, then the flagged Bundle, read back by the sendError case.
                    data.writeString(errorName);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sendError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendSessionError(String sessionErrorName, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as sendError under its own transaction code.
                    data.writeString(sessionErrorName);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sendSessionError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendJobError(String jobErrorName, String jobName, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(jobErrorName);
                    // The job name goes second, after the error name; the receiver reads the two
                    // strings in this order.
                    data.writeString(jobName);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sendJobError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getDeviceId(IEngagementDeviceIdCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback travels as its binder; a null callback writes a null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);

                    // Nothing is read back here; the device id can only arrive through the
                    // callback once the remote side calls it.
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceId, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendAppInfo(Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // App info carries no name, so the flag is the first value after the token.
                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sendAppInfo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendReachFeedback(String messageId, String activity, String feedback, Bundle extraInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // These three strings must stay in this order; the receiver reads them
                    // positionally with no names attached.
                    data.writeString(messageId);
                    data.writeString(activity);
                    data.writeString(feedback);

                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sendReachFeedback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerNativePush(EngagementNativePushToken nativePushToken) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (nativePushToken != null) {
                        data.writeInt(1);
                        // The token writes itself with writeToParcel, and the receiver rebuilds it
                        // through EngagementNativePushToken.CREATOR.
                        nativePushToken.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_registerNativePush, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getMessage(String intent) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A single string follows the token, matching the one readString in the
                    // getMessage case.
                    data.writeString(intent);

                    this.mRemote.transact(Stub.TRANSACTION_getMessage, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
