package com.teldevo.support.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.core.SessionThreadFactory;
import altenor.obfuscated.database.EventTracker;
import altenor.obfuscated.session.ForegroundTracker;
import altenor.obfuscated.model.UserProfile;
import altenor.obfuscated.receiver.NetworkChangeReceiver;
import altenor.obfuscated.task.NoopTask;
import altenor.obfuscated.util.DeviceUtils;
import altenor.obfuscated.ticket.Task;
import altenor.obfuscated.ticket.RetryWorker;
import altenor.obfuscated.ticket.TicketConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Service extends android.app.Service implements ForegroundTracker.ForegroundListener {

    private NetworkChangeReceiver connectivityReceiver = new NetworkChangeReceiver();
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
        JSONObject properties = null;
        try {
            properties = CacheManager.getInstance().getJson("properties");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserProfile data = new UserProfile(userId, userName, email, properties);
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_DEVICE_LOGIN").
            putExtra("data", data));
    }

    public static void launchDeviceLoginWithProperties(Context context, JSONObject properties) {
        CacheManager profile = CacheManager.getInstance();
        String userId = profile.getString("user_id");
        String userName = profile.getString("name");
        String email = profile.getString("email");
        UserProfile data = new UserProfile(userId, userName, email, properties);
        context.startService(new Intent(context, Service.class).
            setAction("com.teldevo.support.service.ACTION_DEVICE_LOGIN").
            putExtra("data", data));
    }

    private void dispatchIntent(Intent intent) {
        String action = intent.getAction();
        switch (action) {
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
                UserProfile data = intent.getParcelableExtra("data");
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

    public class LocalBinder extends Binder {
        public Service getService() {
            return Service.this;
        }
    }

    private TicketConnection socketWorker;
    private RetryWorker loginWorker;

    private final IBinder binder = new LocalBinder();
    private SessionThreadFactory threadLauncher = new SessionThreadFactory();

    private void login(UserProfile data) {
        loginWorker.enqueue(data, 0L);
    }

    private void openChat(String ticketId) {
        socketWorker.connect(ticketId);
    }

    private void stopChat() {
        socketWorker.close();
    }

    private void onConnectivityChanged() {
        boolean connected = DeviceUtils.isOnline(Service.this);
        if (connected != this.connected) {
            this.connected = connected;
            if (!connected) {
                socketWorker.close();
            } else {
                login(null);
            }
        }
    }

    @Override
    public synchronized void onForeground() {
        try {
            EventTracker.getInstance().track(new JSONObject().put("name", "app.started"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!receiverRegistered) {
            receiverRegistered = true;
            registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (connected) {
            login(null);
        }
    }

    public void setHeartbeatInterval(long millis) {
        socketWorker.resendStored(millis);
    }

    public void sendMessage(String text) {
        socketWorker.sendMessage(text);
    }

    @Override
    public synchronized void onBackground() {
        if (connected) {
            Task.create(new NoopTask()).execute();
        }

        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(connectivityReceiver);
        }
    }

    public void setRetryInterval(long millis) {
        socketWorker.acknowledge(millis);
    }

    public String getSessionId() {
        return socketWorker.getLastTicketId();
    }

    public void connect() {
        socketWorker.markConfirmed();
    }

    public void disconnect() {
        socketWorker.markWaitingForUser();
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
        connected = DeviceUtils.isOnline(this);
        loginWorker = new RetryWorker(this);
        socketWorker = new TicketConnection(this, connected);
        threadLauncher.newThread(loginWorker).start();
        threadLauncher.newThread(socketWorker).start();
        ForegroundTracker.peekInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatchIntent(intent);
        return Service.START_NOT_STICKY;
    }
}
