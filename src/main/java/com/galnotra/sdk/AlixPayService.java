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

  public abstract String pay(String paramString)
    throws RemoteException;

  public abstract void registerCallback(AlixPayCallback paramAlixPayCallback)
    throws RemoteException;

  public abstract String query(String plugInId) throws RemoteException;
  public abstract void unregisterCallback(AlixPayCallback paramAlixPayCallback)
    throws RemoteException;

  public static abstract class AlixPayStub extends Binder
    implements AlixPayService
  {
    private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";
    static final int TRANSACTION_getVersion = 2;
    static final int TRANSACTION_pay = 1;
    static final int TRANSACTION_registerCallback = 3;
    static final int TRANSACTION_unregisterCallback = 4;
    static final int TRANSACTION_query = 5;

    public AlixPayStub()
    {
      attachInterface(this, "com.alipay.android.app.IAlixPay");
    }

    public static AlixPayService asInterface(IBinder paramIBinder)
    {
      AlixPayService localService;
      if (paramIBinder == null)
        localService = null;
      else
      {
        IInterface localInterface = paramIBinder.queryLocalInterface("com.alipay.android.app.IAlixPay");
        if ((localInterface != null) && (localInterface instanceof AlixPayService))
          localService = (AlixPayService) localInterface;
        else
          localService = new AlixPayProxy(paramIBinder);
      }
      return localService;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool = true;
      switch (paramInt1)
      {
      default:
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      case 1598968902:
        paramParcel2.writeString("com.alipay.android.app.IAlixPay");
        break;
      case 5:
          paramParcel1.enforceInterface("com.alipay.android.app.IAlixPay");
          String str8 = query(paramParcel1.readString());
          paramParcel2.writeNoException();
          paramParcel2.writeString(str8);
          break;
      case 1:
        paramParcel1.enforceInterface("com.alipay.android.app.IAlixPay");
        String str1 = pay(paramParcel1.readString());
        paramParcel2.writeNoException();
        paramParcel2.writeString(str1);
        break;
      case 2:
        paramParcel1.enforceInterface("com.alipay.android.app.IAlixPay");
        String str2 = getVersion();
        paramParcel2.writeNoException();
        paramParcel2.writeString(str2);
        break;
      case TRANSACTION_registerCallback:
        paramParcel1.enforceInterface("com.alipay.android.app.IAlixPay");
        registerCallback(AlixPayCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
        paramParcel2.writeNoException();
        break;
      case TRANSACTION_unregisterCallback:
        paramParcel1.enforceInterface("com.alipay.android.app.IAlixPay");
        unregisterCallback(AlixPayCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
        paramParcel2.writeNoException();
      }

      return bool;
    }

    static final class AlixPayProxy
      implements AlixPayService
    {
      private IBinder remote;

      AlixPayProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      public final IBinder asBinder()
      {
        return this.remote;
      }

      private static String getInterfaceDescriptor()
      {
        return "com.alipay.android.app.IAlixPay";
      }

      public final String pay(String paramString)
        throws RemoteException
      {
        Parcel paramString1 = Parcel.obtain();
        Parcel paramString2 = Parcel.obtain();
        try
        {
          paramString1.writeInterfaceToken("com.alipay.android.app.IAlixPay");
          paramString1.writeString(paramString);
          this.remote.transact(1, paramString1, paramString2, 0);
          paramString2.readException();
          String str = paramString2.readString();
          return str;
        }
        finally
        {
          paramString2.recycle();
          paramString1.recycle();
        }
      }

      public final String getVersion()
        throws RemoteException
      {
        Parcel str1 = Parcel.obtain();
        Parcel str2 = Parcel.obtain();

        try
        {
          str1.writeInterfaceToken("com.alipay.android.app.IAlixPay");

          this.remote.transact(2, str1, str2, 0);
          str2.readException();
          String localObject2 = str2.readString();
          return localObject2;
        }
        finally
        {
          str2.recycle();
          str1.recycle();
        }

      }

      public final void registerCallback(AlixPayCallback alixPayCallback)
        throws RemoteException
      {
        Parcel paramAlixPayCallback = Parcel.obtain();
        Parcel paramAlixPayCallback2 = Parcel.obtain();
        try
        {
          paramAlixPayCallback.writeInterfaceToken("com.alipay.android.app.IAlixPay");
          paramAlixPayCallback.writeStrongBinder(alixPayCallback != null ?
                  alixPayCallback.asBinder() : null);
          this.remote.transact(3, paramAlixPayCallback, paramAlixPayCallback2, 0);
          paramAlixPayCallback2.readException();
        }
        finally
        {
          paramAlixPayCallback2.recycle();
          paramAlixPayCallback.recycle();
        }
      }

      public final void unregisterCallback(AlixPayCallback alixPayCallback)
        throws RemoteException
      {
        Parcel paramAlixPayCallback = Parcel.obtain();
        Parcel paramAlixPayCallback2 = Parcel.obtain();
        try
        {
          paramAlixPayCallback.writeInterfaceToken("com.alipay.android.app.IAlixPay");
          paramAlixPayCallback.writeStrongBinder(alixPayCallback != null ?
                  alixPayCallback.asBinder() : null);
          this.remote.transact(4, paramAlixPayCallback, paramAlixPayCallback2, 0);
          paramAlixPayCallback2.readException();
        }
        finally
        {
          paramAlixPayCallback2.recycle();
          paramAlixPayCallback.recycle();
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
