/*
 * Defines a Binder interface for version lookup, payment, query and callback registration, with a
 * stub for the service side and a proxy for the client side. asInterface hands back the local stub
 * when the binder lives in this process, and otherwise wraps the binder in AlixPayProxy. Each
 * proxy method writes the interface token and its arguments into a Parcel and calls transact with
 * a numeric code. The stub's onTransact matches that code, checks the token, calls the real method
 * and writes the result back. Both sides must agree on the descriptor string and on every code.
 */
package com.galnotra.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface AlixPayService
  extends IInterface
{
  public abstract String getVersion()
    throws RemoteException;

  public abstract String pay(String orderInfo)
    throws RemoteException;

  public abstract void registerCallback(AlixPayCallback callback)
    throws RemoteException;

  public abstract String query(String plugInId) throws RemoteException;
  public abstract void unregisterCallback(AlixPayCallback callback)
    throws RemoteException;

  public static abstract class AlixPayStub extends Binder
    implements AlixPayService
  {
    /**
     * The descriptor is also written as a literal at every use below, so changing it means
     * changing each copy on both the stub and proxy sides.
     */
    private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";
    /**
     * These codes are shared by both sides. Several are repeated as bare numbers in onTransact and
     * in the proxy methods, so a changed value must be changed there too.
     */
    static final int TRANSACTION_getVersion = 2;
    static final int TRANSACTION_pay = 1;
    static final int TRANSACTION_registerCallback = 3;
    static final int TRANSACTION_unregisterCallback = 4;
    static final int TRANSACTION_query = 5;

    public AlixPayStub()
    {
      // Registers this object under the descriptor, so queryLocalInterface in asInterface can
      // return it without a proxy.
      attachInterface(this, "com.alipay.android.app.IAlixPay");
    }

    /**
     * A null binder gives null, a binder from this process gives the stub itself, and any other
     * binder gets a new proxy on each call.
     */
    public static AlixPayService asInterface(IBinder binder)
    {
      AlixPayService service;
      if (binder == null)
        service = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.alipay.android.app.IAlixPay");
        if ((localInterface != null) && (localInterface instanceof AlixPayService))
          service = (AlixPayService) localInterface;
        else
          service = new AlixPayProxy(binder);
      }
      return service;
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Handled codes return true. Any other code goes to the default Binder handling, and its
     * result is returned.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean bool = true;
      switch (code)
      {
      default:
        bool = super.onTransact(code, data, reply, flags);
        break;
      // This is the Binder interface-query code. The reply is only the descriptor, with no token
      // check.
      case 1598968902:
        reply.writeString("com.alipay.android.app.IAlixPay");
        break;
      case 5:
          // enforceInterface rejects a parcel whose leading token is not the descriptor, so the
          // sender must write that token before its arguments.
          data.enforceInterface("com.alipay.android.app.IAlixPay");
          String str8 = query(data.readString());
          reply.writeNoException();
          reply.writeString(str8);
          break;
      case 1:
        data.enforceInterface("com.alipay.android.app.IAlixPay");
        String str1 = pay(data.readString());
        reply.writeNoException();
        reply.writeString(str1);
        break;
      case 2:
        data.enforceInterface("com.alipay.android.app.IAlixPay");
        String str2 = getVersion();
        reply.writeNoException();
        reply.writeString(str2);
        break;
      case TRANSACTION_registerCallback:
        data.enforceInterface("com.alipay.android.app.IAlixPay");
        // The caller's binder is read and turned back into a callback object through the callback
        // stub before registration.
        registerCallback(AlixPayCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case TRANSACTION_unregisterCallback:
        data.enforceInterface("com.alipay.android.app.IAlixPay");
        unregisterCallback(AlixPayCallback.Stub.asInterface(data.readStrongBinder()));
        // This is the last case, so it needs no break, but a case added below it would need one.
        reply.writeNoException();
      }

      return bool;
    }

    /**
     * The client side holds the remote binder and turns each method into one transact with flags
     * 0, which waits for the reply.
     */
    static final class AlixPayProxy
      implements AlixPayService
    {
      private IBinder remote;

      AlixPayProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public final IBinder asBinder()
      {
        return this.remote;
      }

      private static String getInterfaceDescriptor()
      {
        return "com.alipay.android.app.IAlixPay";
      }

      public final String pay(String orderInfo)
        throws RemoteException
      {
        // Parcels come from the shared pool and are recycled in finally, so they go back even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
          data.writeString(orderInfo);
          this.remote.transact(1, data, reply, 0);
          // readException rethrows any exception the stub recorded. It must be read before the
          // string, because the stub wrote its no-exception marker first.
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final String getVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try
        {
          data.writeInterfaceToken("com.alipay.android.app.IAlixPay");

          this.remote.transact(2, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }

      }

      public final void registerCallback(AlixPayCallback alixPayCallback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
          // A null callback is sent as a null binder instead of throwing.
          data.writeStrongBinder(alixPayCallback != null ?
                  alixPayCallback.asBinder() : null);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void unregisterCallback(AlixPayCallback alixPayCallback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
          data.writeStrongBinder(alixPayCallback != null ?
                  alixPayCallback.asBinder() : null);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String query(String plugInId) throws RemoteException {
        String result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
          data.writeString(plugInId);
          // This is the same code 5 that onTransact matches as a literal.
          this.remote.transact(AlixPayService.AlixPayStub.TRANSACTION_query, data, reply, 0);
          reply.readException();
          result = reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
