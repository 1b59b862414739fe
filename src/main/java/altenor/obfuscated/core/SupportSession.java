/*
 * Holds one process-wide support session: the user profile rebuilt from the cache, tags, an
 * offline flag and the latest FAQ update result. It also holds two worker runnables, a RetryWorker
 * and a TicketConnection, which initialize starts on their own threads. Static entry points and
 * the connectivity receiver go through dispatchAction using numeric codes. ForegroundTracker
 * callbacks register or unregister the receiver, track an app.started event, and resume or suspend
 * the connection. FAQ results reach Observable observers. Methods that use networkWorker or
 * syncWorker without a null check need initialize to have run with a non-null context first.
 */
package altenor.obfuscated.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.database.EventTracker;
import altenor.obfuscated.model.UserProfile;
import altenor.obfuscated.receiver.NetworkChangeReceiver;
import altenor.obfuscated.session.ForegroundTracker;
import altenor.obfuscated.task.BackgroundTask;
import altenor.obfuscated.task.FaqDownloadTask;
import altenor.obfuscated.task.NoopTask;
import altenor.obfuscated.ticket.RetryWorker;
import altenor.obfuscated.ticket.Task;
import altenor.obfuscated.ticket.TicketConnection;
import altenor.obfuscated.util.AsyncExecutor;
import altenor.obfuscated.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportSession extends Observable implements ForegroundTracker.ForegroundListener {

    /**
     * The field is volatile so that the double-checked locking in getInstance lets other threads
     * see a fully constructed session.
     */
    private static volatile SupportSession instance;

    /**
     * A weak reference, so getContext returns null once the context has been collected; the
     * receiver and connectivity code then skip their work.
     */
    private WeakReference<Context> contextRef;
    private RetryWorker syncWorker;
    private TicketConnection networkWorker;
    private final UserProfile userData;
    private NetworkChangeReceiver connectivityReceiver = new NetworkChangeReceiver();
    /**
     * The last observed online state. refreshConnectivity acts only when a fresh check differs
     * from it, so repeated broadcasts with the same state do nothing.
     */
    private boolean connected = false;
    /**
     * Tracks registration so that onForeground registers the receiver once and onBackground
     * unregisters it only while it is registered.
     */
    private boolean receiverRegistered = false;
    /**
     * True from onBackground until the next onForeground. While it is true, connectivity changes
     * and foreground checks do not request a sync.
     */
    private boolean stopped;
    private SessionThreadFactory threadFactory = new SessionThreadFactory();
    private FaqUpdateResult faqResult;
    private List<String> tags;
    private boolean offlineMode;

    public static class FaqUpdateResult {
        public boolean succeeded;
        public Exception error;
    }

    // action codes: 1 request update, 2 sync user, 3 open ticket, 4 close connection, 5 connectivity changed
    private void dispatchAction(int action, Bundle params) {
        switch (action) {
            case 3:
                String ticketId = null;
                if (params != null && params.containsKey("ticket_id"))
                    ticketId = params.getString("ticket_id");
                showTicket(ticketId);
                break;
            case 1:
                if (syncWorker != null)
                    scheduleSync();
                break;
            case 2:
                scheduleSync();
                break;
            case 4:
                if (networkWorker != null)
                    networkWorker.close();
                break;
            case 5:
                refreshConnectivity();
                break;
        }
    }

    public static void openTicket(String ticketId) {
        Bundle params = new Bundle();
        params.putString("ticket_id", ticketId);
        getInstance().dispatchAction(3, params);
    }

    public static void setUserInfo(String userId, String name, String email) {
        getInstance().applyUserInfo(userId, name, email);
    }

    public static void setTags(List<String> tags) {
        // Null or empty lists are ignored, so a previously set non-empty tag list cannot be
        // cleared through this method.
        if (tags != null && tags.size() > 0) {
            getInstance().tags = tags;
        }
    }

    public static void setProperties(JSONObject properties) {
        getInstance().applyProperties(properties);
    }

    /**
     * Restores the profile from the cached user_id, name, email and properties. A cached
     * properties value that fails to parse is removed from the cache, and the profile then starts
     * with null properties.
     */
    private SupportSession() {
        CacheManager cacheManager = CacheManager.getInstance();
        String userId = cacheManager.getString("user_id");
        String name = cacheManager.getString("name");
        String email = cacheManager.getString("email");
        JSONObject properties = null;
        try {
            properties = cacheManager.getJson("properties");
        } catch (JSONException e) {
            e.printStackTrace();
            cacheManager.remove("properties");
        }
        userData = new UserProfile(userId, name, email, properties);
        stopped = false;
        offlineMode = false;
    }

    private void applyUserInfo(String userId, String name, String email) {
        userData.setUserId(userId);
        userData.setName(name);
        userData.setEmail(email);
    }

    private void applyProperties(JSONObject properties) {
        userData.setProperties(properties);
        // Persisting the properties lets the constructor restore them on the next start; passing
        // null clears the cached copy.
        if (properties != null)
            CacheManager.getInstance().putJson("properties", properties);
        else
            CacheManager.getInstance().remove("properties");
    }

    /**
     * The unsynchronized first check keeps later calls lock-free. The second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static SupportSession getInstance() {
        if (instance == null) {
            synchronized (SupportSession.class) {
                if (instance == null) {
                    instance = new SupportSession();
                }
            }
        }
        return instance;
    }

    private void showTicket(String ticketId) {
        // Throws NullPointerException if initialize has not yet created networkWorker.
        networkWorker.connect(ticketId);
    }

    public static void requestUpdate() {
        getInstance().dispatchAction(1, null);
    }

    /**
     * Dispatches code 4, which closes the ticket connection if one exists.
     */
    public static void pollTickets() {
        getInstance().dispatchAction(4, null);
    }

    public static void onConnectivityChanged() {
        getInstance().dispatchAction(5, null);
    }

    private Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    private void requestSync() {
        Bundle params = new Bundle();
        params.putParcelable("data", userData);
        dispatchAction(2, params);
    }

    /**
     * The local variable shadows the field, so this.connected is the stored value. Example: the
     * stored value is false, the device is now online, the sync worker has not succeeded and the
     * app is not stopped; the method stores true and calls requestSync. On any change, the new
     * state is also passed to the connection's auto-reconnect.
     */
    private void refreshConnectivity() {
        Context context = getContext();
        if (context != null) {
            boolean connected = DeviceUtils.isOnline(context);
            if (connected != this.connected) {
                this.connected = connected;
                if (syncWorker != null && !syncWorker.isSucceeded() && this.connected && !stopped) {
                    requestSync();
                }
                if (networkWorker != null)
                    networkWorker.setAutoReconnect(connected);
            }
        }
    }

    private void scheduleSync() {
        // Needs syncWorker to exist, and hands it userData.copy() rather than the live profile.
        syncWorker.enqueue(userData.copy(), 0);
    }

    @Override
    public synchronized void onForeground() {
        stopped = false;
        try {
            JSONObject eventJson = new JSONObject()
                    .put("name", "app.started");

            EventTracker.getInstance().track(eventJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!receiverRegistered) {
            Context context = getContext();
            if (context != null) {
                receiverRegistered = true;
                context.registerReceiver(connectivityReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
        if (syncWorker != null && !syncWorker.isSucceeded() && connected && !stopped) {
            requestSync();
        }
        if (networkWorker != null)
            networkWorker.setSuspended(false);
    }

    /**
     * Like the other methods below that call networkWorker without a null check, this needs
     * initialize to have run first.
     */
    public void setPollInterval(long millis) {
        networkWorker.resendStored(millis);
    }

    /**
     * A null context leaves the session uninitialized. Each call creates and starts a new pair of
     * workers. Running them on SessionThreadFactory threads sends their crashes to CrashReporter.
     * The listener is added last, so foreground callbacks start only after both workers exist.
     */
    public void initialize(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
            connected = DeviceUtils.isOnline(context);
            syncWorker = new RetryWorker(context);
            networkWorker = new TicketConnection(context, connected);
            threadFactory.newThread(syncWorker).start();
            threadFactory.newThread(networkWorker).start();
            ForegroundTracker.peekInstance().addListener(this);
        }
    }

    /**
     * The flag is stored even before initialize, and it is forwarded to setStaffOnline once the
     * connection exists.
     */
    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
        if (networkWorker != null) {
            networkWorker.setStaffOnline(offlineMode);
        }
    }

    @Override
    public synchronized void onBackground() {
        stopped = true;
        if (connected) {
            Task.create(new NoopTask()).execute();
        }
        if (receiverRegistered) {
            Context context = getContext();
            if (context != null) {
                receiverRegistered = false;
                context.unregisterReceiver(connectivityReceiver);
            }
        }
        if (networkWorker != null)
            networkWorker.setSuspended(true);
    }

    public void setSyncInterval(long millis) {
        networkWorker.acknowledge(millis);
    }

    public void setDeviceToken(String token) {
        networkWorker.sendMessage(token);
    }

    public FaqUpdateResult getFaqResult() {
        return faqResult;
    }

    /**
     * Clearing faqResult makes getFaqResult return null while a download is pending. When
     * faq_need_update is set, FaqDownloadTask runs synchronously inside an AsyncExecutor
     * background job, and its success or error callback stores a result and notifies observers
     * from that background thread. Otherwise observers are notified at once with succeeded true.
     * setChanged must come before notifyObservers, because Observable skips notification when it
     * is not marked changed.
     */
    public void loadFaq() {
        faqResult = null;
        String key = "faq_need_update";
        if (CacheManager.getInstance().getBoolean(key)) {
            AsyncExecutor.executeWithoutCallback(new AsyncExecutor.BackgroundTask<Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    new FaqDownloadTask(new BackgroundTask.TaskCallback<Boolean>() {
                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            faqResult = new FaqUpdateResult();
                            faqResult.succeeded = result;
                            setChanged();
                            notifyObservers(faqResult);
                        }

                        @Override
                        public void onError(Exception e) {
                            faqResult = new FaqUpdateResult();
                            faqResult.succeeded = false;
                            faqResult.error = e;
                            setChanged();
                            notifyObservers(faqResult);
                        }
                    }).run();
                    return null;
                }
            }, new Void[]{});
        } else {
            faqResult = new FaqUpdateResult();
            faqResult.succeeded = true;
            setChanged();
            notifyObservers(faqResult);
        }
    }

    public String getDeviceToken() {
        return networkWorker.getLastTicketId();
    }

    public void startPolling() {
        networkWorker.markConfirmed();
    }

    public boolean isNetworkReady() {
        // Ready only when the device was last seen online and the connection also reports itself
        // connected.
        return connected && networkWorker.isConnected();
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopPolling() {
        networkWorker.markWaitingForUser();
    }

    public List<String> getTags() {
        // Returns a new list, so callers cannot change the stored tags; empty or unset tags read
        // as null.
        return tags == null || tags.isEmpty() ? null : new ArrayList<>(tags);
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }
}
