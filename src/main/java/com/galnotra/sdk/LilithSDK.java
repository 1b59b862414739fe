/*
 * Gives the app one entry point whose behaviour depends on the process it runs in. init() records
 * the running process name. In the process named with SDK_PROCESS_SUFFIX it starts SdkCore. In the
 * app's main process it installs a crash handler, loads a customer-service implementation by
 * reflection, registers a broadcast receiver and binds SDKRemoteService. Most public calls go to
 * remoteService once it is set; until then, locale, orientation and config wait in PendingState,
 * other work waits in pendingTasks, and flushPendingCalls replays both. Broadcasts from the
 * service are turned by ServiceEventReceiver into Object arrays, led by the event type, for the
 * registered observers.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class LilithSDK extends AbstractLilithSDK implements CustomerServiceInterface {
    /**
     * Appended to the package name to form the SDK process name; isSDKProcess compares against the
     * same suffix written as a literal.
     */
    private static final String SDK_PROCESS_SUFFIX = ":lilith_sdk";
    private static final String TAG2 = "LilithSDK";
    /**
     * The single shared object; getInstance replaces it when a caller asks for a class the current
     * object is not an instance of.
     */
    private static LilithSDK instance = null;
    /**
     * Holds whatever default handler was installed before onMainProcessCreate replaced it with
     * uncaughtHandler.
     */
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Weak so that holding the last resumed activity for receiver dialogs never keeps a finished
     * activity alive; get() may return null.
     */
    WeakReference<Activity> currentActivity;
    private String processName;
    /**
     * Stays null until onMainProcessCreate runs; onMainProcessDestroy uses this to tell whether
     * there is anything to unregister.
     */
    private ServiceEventReceiver eventReceiver;
    private ReporterManager reportManager = new ReporterManager();
    /**
     * Rebuilt on every reportOnCreate with a non-null activity; the sign-in and achievement
     * methods are no-ops while it is null.
     */
    private ManagerGroup componentManager;
    private final Thread.UncaughtExceptionHandler uncaughtHandler = new SDKUncaughtExceptionHandler(this);
    protected final WeakObservable<SDKObserver> observers = new WeakObservable<>();
    private final ServiceConnection serviceConnection = new RemoteServiceConnection(this);
    private final PendingState pendingState = new PendingState();
    /**
     * Accumulates every bundle passed to setInitConfig, whether or not it reached the service, so
     * later keys overwrite earlier ones.
     */
    private Bundle initConfig = new Bundle();
    public CustomerServiceProxy mCustomerServiceProxy;
    /**
     * Null until something in the package assigns it; every remote call in this class checks it
     * first and falls back to pending state, a queue, or a default result.
     */
    RemoteService remoteService = null;
    /**
     * A thread-safe queue, so tasks can be offered from any thread while flushPendingCalls drains
     * it.
     */
    final Queue<Runnable> pendingTasks = new LinkedBlockingQueue<>();

    public static LilithSDK getInstance() {
        return getInstance(LilithSDK.class);
    }

    /**
     * Double-checked creation keyed by the requested class: if instance is a LilithSDK and a
     * subclass is requested, a subclass object replaces it, after which getInstance() also returns
     * that subclass object because the plain class is assignable from it. The lock is the class
     * object, so requests for different classes do not block each other. If construction fails,
     * the exception is printed and the previous value, possibly null, is returned.
     */
    public static <T extends LilithSDK> T getInstance(Class<T> clazz) {
        if (clazz == null) {
            return null;
        } else {
            if (instance == null || !clazz.isAssignableFrom(instance.getClass())) {
                synchronized (clazz) {
                    if (instance == null || !clazz.isAssignableFrom(instance.getClass())) {
                        try {
                            // getDeclaredConstructor plus setAccessible lets a class with a
                            // private no-argument constructor still be created here.
                            Constructor<T> c = clazz.getDeclaredConstructor();
                            c.setAccessible(true);
                            instance = c.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return (T) instance;
        }
    }

    /**
     * attachApplication must come first because getAppContext feeds both the process lookup and
     * the two process checks. processName must be set before isSDKProcess or isMainProcess, which
     * return false while it is empty. In any third process nothing beyond recording the name
     * happens.
     */
    public final void init(Application app) {
        this.attachApplication(app);
        Context context = this.getAppContext();
        if (context != null) {
            this.processName = AppUtils.getRunningProcessName(context);
            LogUtils.d("LilithSDK", "process name = " + this.processName);
            if (this.isSDKProcess()) {
                this.initProxy(context);
            } else if (this.isMainProcess()) {
                this.onMainProcessCreate(context);
            }

        }
    }

    /**
     * Runs init2 first, then branches on the process name recorded by init; if init never ran,
     * neither branch matches.
     */
    public final void unInit() {
        this.init2();
        if (this.isSDKProcess()) {
            this.onCreateInternal();
        } else if (this.isMainProcess()) {
            this.onMainProcessDestroy();
        }

    }

    /**
     * Writes a static flag shared by the whole process, not a field of this instance.
     */
    public void setShouldUseOverridedConfig(boolean should) {
        SdkConstants.ApiConstants.USE_CUSTOM_HOST = should;
    }

    /**
     * Returns a copy so callers cannot change initConfig through the result.
     */
    public Bundle getInitConfig() {
        Bundle result = new Bundle();
        result.putAll(this.initConfig);
        return result;
    }

    /**
     * Sends the URL under the key "url" through applyConfig at once when bound; otherwise an
     * ApplyConfigRunnable is queued for flushPendingCalls. A null URL is ignored.
     */
    public void addDiagnoseUrl(URL url) {
        if (url != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("url", url);
            RemoteService remote = this.getRemoteService();
            if (remote != null) {
                try {
                    remote.applyConfig(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                this.pendingTasks.offer(new ApplyConfigRunnable(this, bundle));
            }
        }

    }

    /**
     * Observers are only kept outside the SDK process; calls made in the SDK process are silently
     * ignored, as in the two methods below.
     */
    public void addSDKObserver(SDKObserver observer) {
        if (!this.isSDKProcess()) {
            this.observers.addObserver(observer);
        }

    }

    public void addSDKObserver(SDKObserver observer, Handler handler) {
        if (!this.isSDKProcess()) {
            this.observers.addObserver(observer, handler);
        }

    }

    public void removeSDKObserver(SDKObserver observer) {
        if (!this.isSDKProcess()) {
            this.observers.removeObserver(observer);
        }

    }

    /**
     * The name is trimmed before comparing; a missing context or an empty name gives false.
     */
    public final boolean isMainProcess() {
        Context context = this.getAppContext();
        return context != null && !TextUtils.isEmpty(this.processName) && this.processName.trim().equals(context.getPackageName());
    }

    public final boolean isSDKProcess() {
        Context context = this.getAppContext();
        return context != null && !TextUtils.isEmpty(this.processName) && this.processName.trim().equals(context.getPackageName() + ":lilith_sdk");
    }

    /**
     * Passes the delay to the service's setHeartbeat; does nothing while unbound, and a
     * RemoteException is only printed.
     */
    public final void killSDKProcess(long delay) {
        if (this.remoteService != null) {
            try {
                this.remoteService.setHeartbeat(delay);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replays config, then locale, then orientation, then queued runnables, on the calling thread.
     * Each flag is cleared only after its remote call succeeds, so a RemoteException leaves that
     * value pending for the next flush. Nothing happens while remoteService is null.
     */
    final void flushPendingCalls() {
        if (this.remoteService != null) {
            // A config flag that is set with an empty bundle is neither sent nor cleared.
            if (this.pendingState.configSet && this.pendingState.pendingConfig != null && !this.pendingState.pendingConfig.isEmpty()) {
                try {
                    this.remoteService.setConfig(this.pendingState.pendingConfig);
                    this.pendingState.setPendingConfig(false, (Bundle) null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            if (this.pendingState.localeSet && this.pendingState.pendingLocale != null) {
                try {
                    this.remoteService.setProperty(this.pendingState.pendingLocale.getLanguage(), this.pendingState.pendingLocale.getCountry());
                    this.pendingState.setPendingLocale(false, (Locale) null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            if (this.pendingState.orientationSet) {
                try {
                    this.remoteService.setMode(this.pendingState.pendingOrientation);
                    // -1 is the reset value used whenever no orientation is pending.
                    this.pendingState.setPendingOrientation(false, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            Runnable runnable;
            // Polls until empty, so tasks offered while draining also run in this pass.
            while ((runnable = this.pendingTasks.poll()) != null) {
                runnable.run();
            }
        }

    }

    protected void initProxy(Context context) {
        SdkCore.getInstance().create(context);
    }

    protected void onCreateInternal() {
        SdkCore.getInstance().destroy();
    }

    /**
     * Saves the old crash handler before installing uncaughtHandler, then sets up customer
     * service, the event receiver and the service binding, the reporters, a shutdown hook and the
     * JNI bridge, in that order.
     */
    protected void onMainProcessCreate(Context context) {
        this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this.uncaughtHandler);
        Class platformCustomerServiceClass = null;
        // Tries the first customer-service class on API 16 and above; the second is tried on API
        // 14 and above only if the first is absent. Below API 14, or with neither class on the
        // classpath, there is no proxy and every customer-service method below becomes a no-op.
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                platformCustomerServiceClass = Class.forName("com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (platformCustomerServiceClass == null && Build.VERSION.SDK_INT >= 14) {
            try {
                platformCustomerServiceClass = Class.forName("com.galnotra.sdk.base.customerservice.altenor.AltenorCustomerService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Instantiated only if the loaded class is a CustomerServiceProxy; newInstance needs an
        // accessible no-argument constructor. setCaller runs before initialize.
        if (platformCustomerServiceClass != null && CustomerServiceProxy.class.isAssignableFrom(platformCustomerServiceClass)) {
            try {
                this.mCustomerServiceProxy = (CustomerServiceProxy) platformCustomerServiceClass.newInstance();
                this.mCustomerServiceProxy.setCaller(this);
                this.mCustomerServiceProxy.initialize(context);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        this.eventReceiver = new ServiceEventReceiver();
        Intent intent = new Intent(context, SDKRemoteService.class);
        IntentFilter filter = new IntentFilter();
        // The action is derived from the context via getSdkPackageName; onReceive recomputes it
        // and compares again.
        filter.addAction(SdkConstants.EventKeys.getSdkPackageName(context));
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this.eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this.eventReceiver, filter);
        }
        // BIND_AUTO_CREATE starts SDKRemoteService if it is not already running.
        context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        if (this.reportManager != null) {
            this.reportManager.onCreate();
            this.reportManager.dispatchCreate();
        }

        Runtime.getRuntime().addShutdownHook(new KillProcessThread(this));
        this.initJniBridge();
    }

    /**
     * Guarded by eventReceiver so it only undoes a completed onMainProcessCreate;
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
     */
    protected void onMainProcessDestroy() {
        Context context = this.getAppContext();
        if (context != null && this.eventReceiver != null) {
            context.unregisterReceiver(this.eventReceiver);
            context.unbindService(this.serviceConnection);
            if (this.reportManager != null) {
                this.reportManager.onDestroy();
            }

            if (this.mCustomerServiceProxy != null) {
                this.mCustomerServiceProxy.release();
            }

        }
    }

    public void initJniBridge() {
        JniBridge.setInstance(new JniBridge());
    }

    /**
     * Unbinds and unregisters first, then posts a KillProcessRunnable 300 ms later. new Handler()
     * binds to the calling thread's Looper, so this must run on a Looper thread; the receiver's
     * onReceive, which calls it, runs on the main thread.
     */
    final void restartSdkService() {
        this.onMainProcessDestroy();
        (new Handler()).postDelayed(new KillProcessRunnable(this), 300L);
    }

    /**
     * Sends the bundle directly when bound; otherwise a copy is stored as the pending config. A
     * pending config is replaced, not merged: with {a:1} then {b:2} set before binding, only {b:2}
     * is sent on flush, although initConfig holds both keys.
     */
    public void setInitConfig(Bundle bundle) {
        if (bundle != null) {
            if (this.remoteService != null) {
                try {
                    this.remoteService.setConfig(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Bundle copy = new Bundle();
                copy.putAll(bundle);
                this.pendingState.setPendingConfig(true, copy);
            }

            this.initConfig.putAll(bundle);
        }

    }

    /**
     * The proxy is updated even when unbound; only the remote part waits in PendingState. A null
     * locale still reaches super but nothing else.
     */
    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        if (locale != null) {
            if (this.mCustomerServiceProxy != null) {
                this.mCustomerServiceProxy.setLocale(locale);
            }

            if (this.remoteService != null) {
                try {
                    this.remoteService.setProperty(locale.getLanguage(), locale.getCountry());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                this.pendingState.setPendingLocale(true, locale);
            }
        }

    }

    /**
     * Any int is forwarded unchecked; while unbound, only the latest value is kept.
     */
    public void setOrientation(int orientation) {
        if (this.remoteService != null) {
            try {
                this.remoteService.setMode(orientation);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            this.pendingState.setPendingOrientation(true, orientation);
        }

    }

    @Override
    public void setCustomerServiceListener(CustomerServiceListener listener) {
        if (this.mCustomerServiceProxy != null) {
            this.mCustomerServiceProxy.setCustomerServiceListener(listener);
        }

    }

    @Override
    public void showFAQs(Activity activity, Bundle config) {
        if (this.mCustomerServiceProxy != null) {
            this.mCustomerServiceProxy.showFAQs(activity, config);
        }

    }

    /**
     * Returns 0 when no customer-service proxy was loaded.
     */
    @Override
    public int getUnreadMsgCount() {
        return this.mCustomerServiceProxy != null ? this.mCustomerServiceProxy.getUnreadMsgCount() : 0;
    }

    @Override
    public void showConversation(Activity activity, Bundle config) {
        if (this.mCustomerServiceProxy != null) {
            this.mCustomerServiceProxy.showConversation(activity, config);
        }

    }

    @Override
    public void showConversationWithOrderAbnormity(Activity activity) {
    }

    @Override
    public void showRate(Activity activity, String who, RateActionListener listener) {
        if (this.mCustomerServiceProxy != null) {
            this.mCustomerServiceProxy.showRate(activity, who, listener);
        }

    }

    @Override
    public void saveExtraInfo(Bundle info) {
        if (this.mCustomerServiceProxy != null) {
            this.mCustomerServiceProxy.saveExtraInfo(info);
        }

    }

    /**
     * Reads the "User" entry from the bundle returned by getConfig. Returns null when unbound,
     * when the bundle is null, or on RemoteException.
     */
    @Override
    public User queryCurrentUser() {
        if (this.remoteService != null) {
            try {
                Bundle bundle = this.remoteService.getConfig();
                if (bundle != null) {
                    return (User) bundle.getSerializable("User");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public UserInfo queryCurrentUserInfo() {
        // Uses getStatus and the "UserInfo" key; the null cases match queryCurrentUser.
        if (this.remoteService != null) {
            try {
                Bundle bundle = this.remoteService.getStatus();
                if (bundle != null) {
                    return (UserInfo) bundle.getSerializable("UserInfo");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The answer is whatever the service's isReady returns; false when unbound or on
     * RemoteException.
     */
    @Override
    public boolean isCurrentUserNewReg() {
        if (this.remoteService != null) {
            try {
                return this.remoteService.isReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * true only when reset completes without a RemoteException.
     */
    @Override
    public boolean clearAutoLogin() {
        if (this.remoteService != null) {
            try {
                this.remoteService.reset();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The local reporters always get the event, even when unbound; the return value only says
     * whether the remote call succeeded. Unlike reportStart, nothing is queued for later.
     */
    @Override
    public boolean report(String category, String action, String... params) {
        this.reportManager.reportEventInMainProcess(category, action, params);
        if (this.remoteService != null) {
            try {
                this.remoteService.setTags(category, action, params);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean report(int reporterId, String category, String action, String... params) {
        // Same contract as the untargeted report, routed to a single reporter id in both
        // processes.
        this.reportManager.reportEventToReporterInMainProcess(reporterId, category, action, params);
        if (this.remoteService != null) {
            try {
                this.remoteService.updateTags(reporterId, category, action, params);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean reportWithRevenue(String category, String action, String event, double revenue, String... params) {
        // The revenue variants follow the same rule: local dispatch always, true only if the
        // remote logEvent or reportEvent call succeeds.
        this.reportManager.reportEventWithRevenueInMainProcess(category, action, event, revenue, params);
        if (this.remoteService != null) {
            try {
                this.remoteService.logEvent(category, action, event, revenue, params);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean reportWithRevenue(int reportType, String category, String action, String event, double revenue, String... params) {
        this.reportManager.reportEventWithRevenueToReporterInMainProcess(reportType, category, action, event, revenue, params);
        if (this.remoteService != null) {
            try {
                this.remoteService.reportEvent(reportType, category, action, event, revenue, params);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean reportToLilith(String eventId, String... params) {
        // Uses reporter id 1 with a null action.
        return this.report(1, eventId, null, params);
    }

    @Override
    public boolean reportToLilithImmediate(String eventId, String... params) {
        // Same as reportToLilith, with the action "immediate".
        return this.report(1, eventId, "immediate", params);
    }

    /**
     * Remembers the activity for receiver dialogs and starts a new SaveStateThread on every
     * resume.
     */
    @Override
    public void reportResume(Activity activity) {
        super.reportResume(activity);
        this.reportManager.dispatchResumeInMainProcess(activity);
        this.currentActivity = new WeakReference<>(activity);
        (new SaveStateThread(this,activity)).start();
    }

    @Override
    public void reportPause(Activity activity) {
        // Starts a new RestoreStateThread on every pause.
        super.reportPause(activity);
        this.reportManager.dispatchPauseInMainProcess(activity);
        (new RestoreStateThread(this,activity)).start();
    }

    @Override
    public void reportOnCreate(Activity activity) {
        // Each create with a non-null activity builds a fresh ManagerGroup, dropping the previous
        // one, and sends "initInActivity" to the component at index 0. JniBridge and the reporters
        // are told even when the activity is null.
        super.reportOnCreate(activity);
       if(activity != null) {
           this.componentManager = new ManagerGroup();
           this.componentManager.attachActivity(activity);
           this.componentManager.initAll();
           Log.i("GoogleSignIn", "reportOnCreate getComponent");
           BaseManager manager = (BaseManager) this.componentManager.get(0);
           if (manager != null) {
               manager.call("initInActivity", activity);
           }
       }

        JniBridge.onActivityCreated(activity);
        this.reportManager.dispatchActivityCreated(activity);
    }

    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        super.reportOnNewIntent(activity, intent);
        this.reportManager.dispatchNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void reportStart(Activity activity) {
        super.reportStart(activity);
        // A null activity still sends an empty bundle; the activity's launch intent goes under
        // "intent". While unbound, a SetExtrasRunnable is queued.
        Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }

        RemoteService remote = this.getRemoteService();
        if (remote != null) {
            try {
                remote.setExtras(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            this.pendingTasks.offer(new SetExtrasRunnable(this, bundle));
        }

    }

    @Override
    public void googleSignIn(Activity activity) {
        // The component at index 0 receives a named command. The methods down to
        // showGoogleLeaderBoard do the same with other command names and arguments, and do nothing
        // before the first reportOnCreate.
        if (this.componentManager != null) {
            BaseManager manager = (BaseManager) this.componentManager.get(0);
            if (manager != null) {
                manager.call("connect");
            }
        }

    }

    @Override
    public void googleSignOut(GoogleSignOutHandle callback) {
        if (this.componentManager != null) {
            BaseManager manager = (BaseManager) this.componentManager.get(0);
            if (manager != null) {
                Log.i("GoogleSignIn", "googleSignout singout");
                manager.call("signOut", callback);
            }
        }

    }

    @Override
    public void setIsGoogleAutoSignIn(boolean b) {
        if (this.componentManager != null) {
            BaseManager manager = (BaseManager) this.componentManager.get(0);
            if (manager != null) {
                manager.call("AutoSignIn", b);
            }
        }

    }

    @Override
    public void googleAchievements(String string) {
        if (this.componentManager != null) {
            BaseManager manager = (BaseManager) this.componentManager.get(0);
            if (manager != null) {
                manager.call("achievements", string);
            }
        }

    }

    @Override
    public void googleAchievementsIncrement(String string, int num) {
        if (this.componentManager != null) {
            BaseManager manager = (BaseManager) this.componentManager.get(0);
            if (manager != null) {
                manager.call("increment", string, num);
            }
        }

    }

    @Override
    public void showGoogleAchievements() {
        if (this.componentManager != null) {
            BaseManager manager = (BaseManager) this.componentManager.get(0);
            if (manager != null) {
                manager.call("showAchievements");
            }
        }

    }

    @Override
    public void googleLeaderBoard(String string, int score) {
        if (this.componentManager != null) {
            BaseManager manager = (BaseManager) this.componentManager.get(0);
            if (manager != null) {
                manager.call("leaderBorad", string, score);
            }
        }

    }

    @Override
    public void showGoogleLeaderBoard(String string) {
        if (this.componentManager != null) {
            BaseManager manager = (BaseManager) this.componentManager.get(0);
            if (manager != null) {
                manager.call("showLeaderBorad", string);
            }
        }

    }

    @Override
    public void reportStop(Activity activity) {
        super.reportStop(activity);
        // Mirrors reportStart, using updateExtras, or an UpdateExtrasRunnable queued while
        // unbound.
        Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }

        RemoteService remote = this.getRemoteService();
        if (remote != null) {
            try {
                remote.updateExtras(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            this.pendingTasks.offer(new UpdateExtrasRunnable(this, bundle));
        }

    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        super.reportKeyUpEvent(activity, keyCode, event);
        // Key events are only forwarded while bound; they are never queued.
        RemoteService remote = this.getRemoteService();
        if (remote != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_event", event);
                long timestamp = remote.getTimestamp(keyCode, bundle);
                this.handleKeyEventResult(activity, keyCode, event, timestamp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only bit 0 of the service's long matters: 3 shows a RemoteCheckTask, 2 does not. A null
     * activity suppresses it.
     */
    private void handleKeyEventResult(Activity activity, int keyCode, KeyEvent event, long result) {
        // the lowest bit of the service's answer asks for the check task
        if (result != 0L && (result & 1L) == 1L && activity != null) {
            (new RemoteCheckTask(this,activity, this.isForeign())).show();
        }

    }

    /**
     * Without a thread, id 0 and an empty name are sent. The throwable goes under "ex" and is
     * dropped while unbound.
     */
    public void log(Thread thread, Throwable exception) {
        if (exception != null) {
            long ID = 0L;
            String name = "";
            if (thread != null) {
                ID = thread.getId();
                name = thread.getName();
            }

            if (this.remoteService != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("ex", exception);

                try {
                    this.remoteService.sendEvent(ID, name, bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void log(String channel, String event, Map<String, String> params) {
        // Requires a non-empty channel and event; params is passed through as given, including
        // null.
        if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(event) && this.remoteService != null) {
            try {
                this.remoteService.setParams(channel, event, params);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * null means unbound or a RemoteException, which is distinct from an empty list returned by
     * the service.
     */
    public List<String> getUnHandledTransactions() {
        if (this.remoteService != null) {
            try {
                return this.remoteService.getPendingEvents();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void closeSDKUI() {
        if (this.remoteService != null) {
            try {
                this.remoteService.flush();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void startBrowserActivity(Activity activity, String url, String title) {
        // NEW_TASK allows the start from any context, and CLEAR_TOP reuses an existing browser
        // activity in the task. The title extra is left out when empty.
        if (!TextUtils.isEmpty(url) && activity != null) {
            Intent intent = new Intent(activity, SDKBrowserActivity.class);
            intent.putExtra("extra_url", url);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("extra_title", title);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    public String getLaunchUrl() {
        // Delegates to the reporter manager's deep link; null when there is none.
        Uri uri = this.reportManager.getDeepLinkUri();
        return uri != null ? uri.toString() : null;
    }

    public void notifySDKObservers(Object param) {
        this.observers.notifyObservers(param);
    }

    @Override
    public RemoteService getRemoteService() {
        return this.remoteService;
    }

    public void consumeGoods(String[] orderId, String[] productId) {
        // Both arrays must be non-empty; their lengths are not compared with each other here.
        if (orderId != null && orderId.length > 0 && productId != null && productId.length > 0 && this.remoteService != null) {
            try {
                this.remoteService.updateBatch(orderId, productId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Chooses the register or the login dispatch from userInfo.isNewReg; nothing is reported when
     * no user can be read.
     */
    private void reportCurrentUser() {
        User currentUser = this.queryCurrentUser();
        if (currentUser != null && this.reportManager != null) {
            if (currentUser.userInfo.isNewReg()) {
                this.reportManager.dispatchRegisterInMainProcess(currentUser);
            } else {
                this.reportManager.dispatchLoginInMainProcess(currentUser);
            }
        }

    }

    public interface CommandExecuteCallback {
        void onCallback(String command, String result, String extra);
    }

    /**
     * Each value is paired with a flag so that a real value can be told from "not set"; clearing
     * resets the value to null or -1. The setters are synchronized on this object.
     */
    final class PendingState {
        private boolean localeSet;
        private Locale pendingLocale;
        private boolean orientationSet;
        private int pendingOrientation;
        private boolean configSet;
        private Bundle pendingConfig;

        private PendingState() {
            this.localeSet = false;
            this.pendingLocale = null;
            this.orientationSet = false;
            this.pendingOrientation = -1;
            this.configSet = false;
            this.pendingConfig = null;
        }

        private synchronized void setPendingLocale(boolean set, Locale locale) {
            this.localeSet = set;
            if (this.localeSet) {
                this.pendingLocale = locale;
            } else {
                this.pendingLocale = null;
            }

        }

        private synchronized void setPendingOrientation(boolean set, int orientation) {
            this.orientationSet = set;
            if (this.orientationSet) {
                this.pendingOrientation = orientation;
            } else {
                this.pendingOrientation = -1;
            }

        }

        private synchronized void setPendingConfig(boolean set, Bundle config) {
            this.configSet = set;
            if (this.configSet) {
                this.pendingConfig = config;
            } else {
                this.pendingConfig = null;
            }

        }
    }

    /**
     * An inner class, so it reaches the outer observers, currentActivity and restart logic
     * directly.
     */
    final class ServiceEventReceiver extends BroadcastReceiver {
        final LilithSDK sdk = LilithSDK.this;

        private ServiceEventReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Recomputes the expected action and ignores any intent that does not match it.
            String action = SdkConstants.EventKeys.getSdkPackageName(context);
            if (action != null && action.equals(intent.getAction())) {
                // A missing "type" gives -1, which falls to default and is ignored.
                int type = intent.getIntExtra("type", -1);
                Log.i("LilithSDK", "onReceive" + type);
                switch (type) {
                    case 2:
                        LilithSDK.this.restartSdkService();
                        return;
                    // Counts as a failure only when "success" is present and false; a missing
                    // extra counts as success. Failure sends [3, false, login_type, int under ""
                    // or -1]; success sends [3, uid, token, login_type] and then reports the user.
                    // Observers must check the type of element 1 to tell the two apart.
                    case 3:
                        if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
                            LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Boolean.valueOf(false), intent.getSerializableExtra("login_type"), Integer.valueOf(intent.getIntExtra("", -1))});
                            return;
                        }
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Long.valueOf(intent.getLongExtra("uid", 0L)), intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                        LilithSDK.this.reportCurrentUser();
                        return;
                    // Always includes the success flag, read with a default of false.
                    case 4:
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Boolean.valueOf(intent.getBooleanExtra("success", false)), Long.valueOf(intent.getLongExtra("uid", 0L)), intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                        return;
                    case 5:
                        // Payload: type, success, price, item_id, pay_type.
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Boolean.valueOf(intent.getBooleanExtra("success", false)), Integer.valueOf(intent.getIntExtra("price", 0)), intent.getStringExtra("item_id"), intent.getSerializableExtra("pay_type")});
                        return;
                    // Same two shapes as type 3, but the current user is not reported afterwards.
                    case 6:
                        if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
                            LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Boolean.valueOf(false), intent.getSerializableExtra("login_type"), Integer.valueOf(intent.getIntExtra("", -1))});
                            return;
                        }
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Long.valueOf(intent.getLongExtra("uid", 0L)), intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                        return;
                    case 7:
                        // Dropped entirely when the "region" extra is absent.
                        if (intent.hasExtra("region")) {
                            LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), intent.getStringExtra("region")});
                        }
                        return;
                    case 8:
                    case 9:
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type)});
                        return;
                    // Ignored without an "event" extra. Events 1 to 3 go to observers with both
                    // intervals; 4 to 6 call the matching notifyEarning method; any other value is
                    // dropped.
                    case 10:
                        if (intent.hasExtra("event")) {
                            int event = intent.getIntExtra("event", 0);
                            long onlineEndTime = intent.getLongExtra("online_interval", 0L);
                            long offlineEndTime = intent.getLongExtra("offline_interval", 0L);
                            switch (event) {
                                case 1:
                                case 2:
                                case 3:
                                    LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Integer.valueOf(event), Long.valueOf(onlineEndTime), Long.valueOf(offlineEndTime)});
                                    return;
                                case 4:
                                    LilithSDK.this.notifyEarningNormal(onlineEndTime, offlineEndTime);
                                    return;
                                case 5:
                                    LilithSDK.this.notifyEarningHalfed(onlineEndTime, offlineEndTime);
                                    return;
                                case 6:
                                    LilithSDK.this.notifyEarningCleared(onlineEndTime, offlineEndTime);
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    case 11:
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Integer.valueOf(intent.getIntExtra("price", 0))});
                        return;
                    // Unlike types 3 and 6, a missing "success" counts as a failure, so a bare
                    // intent yields the four-element error array.
                    case 12:
                        if (!intent.getBooleanExtra("success", false)) {
                            LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Boolean.valueOf(intent.getBooleanExtra("success", false)), Integer.valueOf(intent.getIntExtra("", 0)), intent.getStringExtra("err_msg")});
                            return;
                        }
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), Boolean.valueOf(intent.getBooleanExtra("success", true))});
                        return;
                    // Shows a dialog that cannot be cancelled, only when a resumed activity is
                    // still alive and not finishing; otherwise the event is lost.
                    case 13: {
                        Activity activity = null;
                        if (LilithSDK.this.currentActivity != null) {
                            activity = LilithSDK.this.currentActivity.get();
                        }

                        if (activity != null && !activity.isFinishing()) {
                            String alertMsg = intent.getStringExtra("alert_msg");
                            String negativeText = intent.getStringExtra("negative_title");
                            AlertDialog dialog = InputValidator.createAlertDialogBuilder(activity).setCancelable(false).setMessage(alertMsg).setNegativeButton(negativeText, new ExitDialogOkListener(this)).create();
                            dialog.setCanceledOnTouchOutside(false);
                            InputValidator.setDialogShowListener(dialog, null);
                            dialog.show();
                        }
                        return;
                    }
                    case 15: {
                        String channel = intent.getStringExtra("name");
                        String account = intent.getStringExtra("account");
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), channel, account});
                        return;
                    }
                    case 16:
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type)});
                        return;
                    // Notifies observers, then breaks out to the abnormal-order dialog below
                    // instead of returning.
                    case 17: {
                        String phone = intent.getStringExtra("phone_num");
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), phone});
                        break;
                    }
                    // Goes straight to the abnormal-order dialog with no observer call.
                    case 18:
                        break;
                    case 19:
                        // The array may be null if the extra is missing; it is passed on as is.
                        String[] skus = intent.getStringArrayExtra("goods_skus");
                        LilithSDK.this.observers.notifyObservers(new Object[]{Integer.valueOf(type), skus});
                        return;
                    default:
                        return;
                }

                // types 17 and 18 offer to contact customer service about an abnormal order
                if (LilithSDK.this.currentActivity != null && LilithSDK.this.currentActivity.get() != null) {
                    // Back can dismiss it, but a touch outside cannot.
                    AlertDialog dialog = InputValidator.createAlertDialogBuilder(LilithSDK.this.currentActivity.get()).setCancelable(true).setMessage(R.string.lilith_sdk_order_abnormal_to_altenor).setPositiveButton(R.string.lilith_sdk_hite_contact, new ServiceDialogClickListener(this)).setNegativeButton(R.string.lilith_sdk_hint_cancel, new DialogNoopClickListener(this)).create();
                    dialog.setCanceledOnTouchOutside(false);
                    InputValidator.setDialogShowListener(dialog, null);
                    dialog.show();
                    // getButton returns null until the dialog is shown, so the all-caps changes
                    // must come after show().
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                }

            }
        }
    }
}
