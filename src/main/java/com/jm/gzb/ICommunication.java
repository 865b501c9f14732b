package com.jm.gzb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the push process asks of the main process (CoreService) over a binder. Written by hand in
 * the form the AIDL compiler gives: Stub is the main process's side, Proxy the push process's.
 */
public interface ICommunication extends IInterface {
    boolean isForeground() throws RemoteException;

    boolean isOnCall() throws RemoteException;

    void onCallEvent(String callId, String callerId, String callerName, String confId, String alert) throws RemoteException;

    void onCallStopEvent(String callId) throws RemoteException;

    void updatePushToken() throws RemoteException;

    void onUrgentNoticeEvent() throws RemoteException;

    void onAwakenNoticeEvent() throws RemoteException;

    void onConflict() throws RemoteException;

    void onBlackBoxEvent(String uploadDir) throws RemoteException;

    boolean isActive() throws RemoteException;

    abstract class Stub extends Binder implements ICommunication {
        private static final String DESCRIPTOR = "com.jm.gzb.ICommunication";
        static final int TRANSACTION_isForeground = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isOnCall = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCallEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCallStopEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_updatePushToken = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onUrgentNoticeEvent = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onAwakenNoticeEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onConflict = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onBlackBoxEvent = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service itself when it lives in this process, else a Proxy over the binder.
         */
        public static ICommunication asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICommunication) {
                return (ICommunication) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_isForeground || code > TRANSACTION_isActive) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_isForeground:
                    reply.writeNoException();
                    reply.writeInt(isForeground() ? 1 : 0);
                    return true;
                case TRANSACTION_isOnCall:
                    reply.writeNoException();
                    reply.writeInt(isOnCall() ? 1 : 0);
                    return true;
                case TRANSACTION_onCallEvent:
                    onCallEvent(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_onCallStopEvent:
                    onCallStopEvent(data.readString());
                    break;
                case TRANSACTION_updatePushToken:
                    updatePushToken();
                    break;
                case TRANSACTION_onUrgentNoticeEvent:
                    onUrgentNoticeEvent();
                    break;
                case TRANSACTION_onAwakenNoticeEvent:
                    onAwakenNoticeEvent();
                    break;
                case TRANSACTION_onConflict:
                    onConflict();
                    break;
                case TRANSACTION_onBlackBoxEvent:
                    onBlackBoxEvent(data.readString());
                    break;
                default:
                    reply.writeNoException();
                    reply.writeInt(isActive() ? 1 : 0);
                    return true;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICommunication {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private boolean callBoolean(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isForeground() throws RemoteException {
                return callBoolean(TRANSACTION_isForeground);
            }

            @Override
            public boolean isOnCall() throws RemoteException {
                return callBoolean(TRANSACTION_isOnCall);
            }

            @Override
            public void onCallEvent(String callId, String callerId, String callerName, String confId, String alert) throws RemoteException {
                call(TRANSACTION_onCallEvent, callId, callerId, callerName, confId, alert).recycle();
            }

            @Override
            public void onCallStopEvent(String callId) throws RemoteException {
                call(TRANSACTION_onCallStopEvent, callId).recycle();
            }

            @Override
            public void updatePushToken() throws RemoteException {
                call(TRANSACTION_updatePushToken).recycle();
            }

            @Override
            public void onUrgentNoticeEvent() throws RemoteException {
                call(TRANSACTION_onUrgentNoticeEvent).recycle();
            }

            @Override
            public void onAwakenNoticeEvent() throws RemoteException {
                call(TRANSACTION_onAwakenNoticeEvent).recycle();
            }

            @Override
            public void onConflict() throws RemoteException {
                call(TRANSACTION_onConflict).recycle();
            }

            @Override
            public void onBlackBoxEvent(String uploadDir) throws RemoteException {
                call(TRANSACTION_onBlackBoxEvent, uploadDir).recycle();
            }

            @Override
            public boolean isActive() throws RemoteException {
                return callBoolean(TRANSACTION_isActive);
            }
        }
    }
}
