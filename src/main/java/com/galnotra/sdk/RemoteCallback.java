/*
 * Defines a one-method cross-process callback that carries a success flag, an int code and an
 * optional Bundle, with the usual Binder Stub and Proxy pair. A caller in another process holds a
 * Proxy that writes the arguments into a Parcel and transacts. The receiving Stub's onTransact
 * reads the values back in the same order and invokes the local onResult. Both sides must agree on
 * DESCRIPTOR and on the field order.
 */
package com.galnotra.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 跨进程回调通知接口
 */
public interface RemoteCallback extends IInterface {
    void onResult(boolean success, int code, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements RemoteCallback {
        /**
         * Interface token that Proxy writes and onTransact checks with enforceInterface, so it
         * must be identical on both sides.
         */
        private static final String DESCRIPTOR = "com.galnotra.sdk.base.service.RemoteCallback";
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, the local object is returned and no parceling
         * happens. Otherwise the binder is wrapped in a Proxy. A null binder yields null.
         */
        public static RemoteCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof RemoteCallback ? (RemoteCallback) iInterface : new Stub.Proxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    boolean success = data.readInt() != 0;
                    int retCode = data.readInt();
                    // A leading int says whether a Bundle follows: 0 means null. This matches the
                    // flag written by Proxy.onResult.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onResult(success, retCode, bundle);
                    // Writes an empty exception header so the Proxy's readException finds no
                    // error.
                    reply.writeNoException();
                    return true;
                // Answers the framework's query for this interface's descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements RemoteCallback {
            private IBinder remoteBinder;

            Proxy(IBinder remote) {
                this.remoteBinder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remoteBinder;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(boolean success, int retCode, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    data.writeInt(retCode);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remoteBinder.transact(TRANSACTION_onResult, data, reply, 0);
                    // Rethrows any exception the receiving side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both Parcels come from a pool and go back in finally, even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
