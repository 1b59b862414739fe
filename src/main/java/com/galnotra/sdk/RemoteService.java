package com.galnotra.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 游戏进程与SDK进程(:lilith_sdk)之间的跨进程业务接口
 */
public interface RemoteService extends IInterface {
    void setHeartbeat(long interval) throws RemoteException;

    void setConfig(Bundle bundle) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void setProperty(String language, String country) throws RemoteException;

    Bundle getConfig() throws RemoteException;

    Bundle getStatus() throws RemoteException;

    boolean isReady() throws RemoteException;

    void reset() throws RemoteException;

    void setTags(String event, String action, String[] params) throws RemoteException;

    void updateTags(int control, String event, String action, String[] params) throws RemoteException;

    void logEvent(String event, String action, String tags, double revenue, String[] params) throws RemoteException;

    void reportEvent(int control, String event, String action, String tags, double revenue, String[] params) throws RemoteException;

    void setExtras(Bundle bundle) throws RemoteException;

    void updateExtras(Bundle bundle) throws RemoteException;

    void saveState(Bundle bundle) throws RemoteException;

    void restoreState(Bundle bundle) throws RemoteException;

    void sendEvent(long deadline, String prefix, Bundle ex) throws RemoteException;

    void setParams(String category, String name, Map params) throws RemoteException;

    void setLevel(int level) throws RemoteException;

    void removeCallback(RemoteCallback callback) throws RemoteException;

    List getPendingEvents() throws RemoteException;

    void addListener(int point, String scene, RemoteCallback callback) throws RemoteException;

    void requestAuth(int point, String channel, String itemId, String itemName, String itemOption, RemoteCallback callback) throws RemoteException;

    void flush() throws RemoteException;

    void updateBatch(String[] e, String[] d) throws RemoteException;

    long getTimestamp(int opcode, Bundle ex) throws RemoteException;

    void applyConfig(Bundle bundle) throws RemoteException;

    boolean isConnected() throws RemoteException;

    String getKeyFor(RemoteCallback callback) throws RemoteException;

    void bind(String key, RemoteCallback callback) throws RemoteException;

    void unbind(String key, RemoteCallback callback) throws RemoteException;

    void subscribeCount(String tag, String token, int count, RemoteCallback callback) throws RemoteException;

    void subscribe(String tag, int count, RemoteCallback callback) throws RemoteException;

    void subscribeAll(String[] token, RemoteCallback callback) throws RemoteException;

    void unsubscribe(String tag, int code, RemoteCallback callback) throws RemoteException;

    void connect(Bundle cfg, RemoteCallback callback) throws RemoteException;

    boolean isSupported(String token) throws RemoteException;

    void unregister(RemoteCallback callback) throws RemoteException;

    boolean isInitialized() throws RemoteException;

    void removeListener(RemoteCallback callback) throws RemoteException;

    /**
     * Binder端。每个接口方法按方法签名排序后的序号作为事务码，参数与返回值以Parcel.writeValue编组，
     * RemoteCallback以其Binder传递。
     */
    abstract class RemoteServiceStub extends Binder implements RemoteService {
        private static final String DESCRIPTOR = "com.galnotra.sdk.base.service.RemoteService";
        private static final Method[] METHODS = RemoteService.class.getDeclaredMethods();

        static {
            Arrays.sort(METHODS, new Comparator<Method>() {
                @Override
                public int compare(Method a, Method b) {
                    return a.toGenericString().compareTo(b.toGenericString());
                }
            });
        }

        public RemoteServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof RemoteService) {
                return (RemoteService) iInterface;
            }
            return (RemoteService) java.lang.reflect.Proxy.newProxyInstance(RemoteService.class.getClassLoader(),
                    new Class<?>[]{RemoteService.class}, new ProxyHandler(binder));
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            int index = code - FIRST_CALL_TRANSACTION;
            if (index < 0 || index >= METHODS.length) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Method method = METHODS[index];
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            ClassLoader loader = getClass().getClassLoader();
            for (int i = 0; i < types.length; i++) {
                if (types[i] == RemoteCallback.class) {
                    args[i] = RemoteCallback.Stub.asInterface(data.readStrongBinder());
                } else {
                    args[i] = data.readValue(loader);
                }
            }
            try {
                Object result = method.invoke(this, args);
                reply.writeNoException();
                if (method.getReturnType() != void.class) {
                    reply.writeValue(result);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    reply.writeException((RuntimeException) cause);
                } else {
                    throw new IllegalStateException(cause);
                }
            }
            return true;
        }

        private static final class ProxyHandler implements InvocationHandler {
            private final IBinder remote;

            ProxyHandler(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                if ("asBinder".equals(method.getName())) {
                    return remote;
                }
                int index = Arrays.asList(METHODS).indexOf(method);
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Class<?>[] types = method.getParameterTypes();
                    for (int i = 0; i < types.length; i++) {
                        if (types[i] == RemoteCallback.class) {
                            data.writeStrongBinder(args[i] == null ? null : ((RemoteCallback) args[i]).asBinder());
                        } else {
                            data.writeValue(args[i]);
                        }
                    }
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    if (method.getReturnType() == void.class) {
                        return null;
                    }
                    return reply.readValue(RemoteService.class.getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
