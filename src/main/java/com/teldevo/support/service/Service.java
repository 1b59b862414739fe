/*
 * Runs a support chat connection in the background, driven by intents. Each static launch helper
 * starts the service with one action, and onStartCommand routes that action to login, opening or
 * stopping a chat, or a connectivity check. onCreate records the current network state, creates
 * the login and socket workers, runs each on a thread from ThreadLauncher and registers with
 * ServiceRegistry for app start and stop callbacks. The connected field holds the network
 * availability that these paths share: losing it stops the chat and regaining it triggers a login.
 */
package com.teldevo.support.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import altenor.obfuscated.event.EventReporter;
import altenor.obfuscated.lifecycle.ServiceRegistry;
import altenor.obfuscated.model.LoginData;
import altenor.obfuscated.profile.UserProfile;
import altenor.obfuscated.receiver.ConnectivityReceiver;
import altenor.obfuscated.task.ShutdownTask;
import altenor.obfuscated.util.NetworkUtil;
import altenor.obfuscated.worker.EventDispatcher;
import altenor.obfuscated.worker.LoginWorker;
import altenor.obfuscated.worker.SocketWorker;

import org.json.JSONException;
import org.json.JSONObject;

public class Service extends android.app.Service implements ServiceRegistry.AppLifecycleListener {

    /**
     * Registered only between onAppStarted and onAppStopped; receiverRegistered keeps register and
     * unregister paired.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Holds network availability, not socket state; isConnected combines the two.
     */
    private boolean connected = false;
    private boolean receiverRegistered = false;

    public static void launch(Context context) {
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_START"));
    }

    public static void launchChat(Context context, String ticketId) {
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_START_CHAT").
            putExtra("ticket_id", ticketId));
    }

    public static void launchDeviceLogin(Context context, String userId,
                                         String userName, String email) {
        // If reading the stored properties fails, the login still goes ahead with null properties.
        JSONObject properties = null;
        try {
            properties = UserProfile.getInstance().getJson("properties");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginData data = new LoginData(userId, userName, email, properties);
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_DEVICE_LOGIN").
            putExtra("data", data));
    }

    /**
     * Unlike launchDeviceLogin, the properties come from the caller, while user id, name and email
     * come from UserProfile.
     */
    public static void launchDeviceLoginWithProperties(Context context, JSONObject properties) {
        UserProfile profile = UserProfile.getInstance();
        String userId = profile.getString("user_id");
        String userName = profile.getString("name");
        String email = profile.getString("email");
        LoginData data = new LoginData(userId, userName, email, properties);
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_DEVICE_LOGIN").
            putExtra("data", data));
    }

    private void dispatchIntent(Intent intent) {
        String action = intent.getAction();
        // A switch on a null action throws NullPointerException; unknown actions match no case and
        // do nothing.
        switch (action) {
            // Only starting the service matters here; the workers were already set up in onCreate.
            case "com.teldevo.support.service.ACTION_START":
                break;
            case "com.teldevo.support.service.ACTION_START_CHAT": {
                String ticketId = intent.getStringExtra("ticket_id");
                openChat(ticketId);
            }
            break;
            case "com.teldevo.support.service.ACTION_STOP_CHAT":
                stopChat();
                break;
            case "com.teldevo.support.service.ACTION_DEVICE_LOGIN": {
                // Null when the intent comes from launchDeviceLoginOnly, which adds no extra, so
                // login then gets null, as in the connectivity paths.
                LoginData data = intent.getParcelableExtra("data");
                login(data);
            }
            break;
            case "com.teldevo.support.service.ACTION_CONNECTIVITY_CHANGE":
                onConnectivityChanged();
                break;
        }
    }

    public static void launchDeviceLoginOnly(Context context) {
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_DEVICE_LOGIN"));
    }

    public static void launchStopChat(Context context) {
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_STOP_CHAT"));
    }

    public static void launchConnectivityChange(Context context) {
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_CONNECTIVITY_CHANGE"));
    }

    /**
     * Lets clients bound in the same process get the Service itself and call its socket methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public Service getService() {
            return Service.this;
        }
    }

    private SocketWorker socketWorker;
    private LoginWorker loginWorker;

    private final IBinder binder = new LocalBinder();
    private ThreadLauncher threadLauncher = new ThreadLauncher();

    private void login(LoginData data) {
        loginWorker.login(data, 0L);
    }

    private void openChat(String ticketId) {
        socketWorker.openChat(ticketId);
    }

    private void stopChat() {
        socketWorker.stopChat();
    }

    private void onConnectivityChanged() {
        // Acts only on a change, so repeated broadcasts with the same state do nothing; a change
        // from true to false stops the chat, and a change from false to true logs in with null
        // data.
        boolean connected = NetworkUtil.isConnected(Service.this);
        if (connected != this.connected) {
            this.connected = connected;
            if (!connected) {
                socketWorker.stopChat();
            } else {
                login(null);
            }
        }
    }

    @Override
    public synchronized void onAppStarted() {
        try {
            EventReporter.getInstance().report(new JSONObject().put("name", "app.started"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both lifecycle methods are synchronized, so the flag check and the register or
        // unregister happen together.
        if (!receiverRegistered) {
            receiverRegistered = true;
            registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // With no network yet, login waits until onConnectivityChanged sees the network come up.
        if (connected) {
            login(null);
        }
    }

    public void setHeartbeatInterval(long millis) {
        socketWorker.setHeartbeatInterval(millis);
    }

    public void sendMessage(String text) {
        socketWorker.sendMessage(text);
    }

    @Override
    public synchronized void onAppStopped() {
        if (connected) {
            EventDispatcher.create(new ShutdownTask()).dispatch();
        }

        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(connectivityReceiver);
        }
    }

    public void setRetryInterval(long millis) {
        socketWorker.setRetryInterval(millis);
    }

    public String getSessionId() {
        return socketWorker.getSessionId();
    }

    public void connect() {
        socketWorker.connect();
    }

    public void disconnect() {
        socketWorker.disconnect();
    }

    public boolean isConnected() {
        return connected && socketWorker.isConnected();
    }

    public boolean isNetworkAvailable() {
        return connected;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The initial network state is read first, so that onAppStarted and the first connectivity
        // change compare against it.
        connected = NetworkUtil.isConnected(this);
        // Workers are built before their threads start and before the registry listener is added,
        // since onAppStarted and the intent actions call into them.
        loginWorker = new LoginWorker(this);
        socketWorker = new SocketWorker(this);
        threadLauncher.newThread(loginWorker).start();
        threadLauncher.newThread(socketWorker).start();
        ServiceRegistry.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatchIntent(intent);
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }
}
