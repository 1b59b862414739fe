/*
 * Lazily creates one process-wide runtime that owns the SDK's subsystems and hands them out once
 * create has run. create installs CrashHandler as the default uncaught handler and copies app
 * metadata into configBundle. It then registers a connectivity receiver, calls onCreate on each
 * subsystem and sets state to READY, which wakes awaitReady callers. After that, initServices sets
 * up logging, asset overrides, login and pay strategies and a log broadcast receiver. Most getters
 * throw LilithSDKException while state is still NONE. Events go through a weak observable as
 * arrays that lead with an event code, and remote callbacks wait under generated keys until they
 * are invoked or unregistered.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.SdkConstants.ApiConstants;
import com.galnotra.sdk.SdkConstants.EventKeys;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;
import android.widget.Toast;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.strategy.login.AutoLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.logger.LogManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// ============================================================
// SdkCore — SDK 运行时单例。
// 承载 HttpsEngine、ThreadManager、各 Manager/Reporter、
// 事件分发中心 WeakObservable、回调匹配池，并读取配置。
// ============================================================
public class SdkCore {

    /**
     * Lifecycle values: NONE until create finishes its first setup, READY after it, STOPPED after
     * destroy; the getter guards reject only NONE, so they still return objects after destroy.
     */
    public final static int STATE_NONE = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_STOPPED = 2;

    /**
     * Guards state changes together with stateCondition, which setState signals only on the move
     * to READY.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition stateCondition = lock.newCondition();
    
    /**
     * Holds values copied from app metadata by loadConfig; getWritableConfig exposes this instance
     * directly, while getReadableConfig hands out copies.
     */
    private final Bundle configBundle = new Bundle();
    /**
     * Filled only through addOuterConfig, which merges bundles in, so a later value replaces an
     * earlier one under the same key.
     */
    private final Bundle outerConfigBundle = new Bundle();
    
	/**
	 * Volatile because the getter guards and the first check in awaitReady read it without taking
	 * lock.
	 */
	volatile int state = STATE_NONE;
	/**
	 * Weak, so the context can be collected; getContext then returns null, and the helpers that
	 * use it return null or do nothing.
	 */
	private WeakReference<Context> contextRef;

    /**
     * Makes the key scan and insert in registerCallback atomic against other registrations and
     * removals.
     */
    private final Lock callbackLock = new ReentrantLock();
    private final Map<String, RemoteCallback> pendingCallbacks = new ConcurrentHashMap<String, RemoteCallback>();

    /**
     * 30 × 60 × 1000 = 1,800,000 milliseconds.
     */
    private static final long THIRTY_MINUTES_MILLIS = 30 * 60 * 1000;
    private static final String LOG_TAG = "SDKRuntime";
	/**
	 * loadConfig copies each of these keys only when the configured value is non-empty, so an
	 * absent key stays absent from configBundle.
	 */
	private static final String[] META_STRING_KEYS = new String[] {
			"lilith_sdk_game_id",
			"lilith_sdk_wechat_app_id",
			"lilith_sdk_qq_app_id", 
			"lilith_sdk_brivetor_api_key",
			"lilith_sdk_talking_data_app_id",
			"lilith_sdk_google_server_client_id",
			"lilith_sdk_facebook_app_id",
			"lilith_sdk_facebook_app_invite_url",
			"lilith_sdk_huawei_abroad_app_id" };
	
	/**
	 * loadConfig writes every one of these keys, using false when the value is missing, so the
	 * defaults in the getters below never apply to them.
	 */
	private static final String[] META_BOOLEAN_KEYS = new String[] {
			"lilith_sdk_is_develop",
			"lilith_sdk_is_debug",
			"lilith_sdk_is_foreign",
			"lilith_sdk_show_lilith",
			"lilith_sdk_switcher_login_quick",
			"lilith_sdk_switcher_login_auto",
			"lilith_sdk_show_protocol_en", 
			"lilith_sdk_switcher_login_lilith",
			"lilith_sdk_switcher_login_mobile",
			"lilith_sdk_switcher_login_wechat",
			"lilith_sdk_switcher_login_qq",
			"lilith_sdk_switcher_pay_ali",
			"lilith_sdk_switcher_pay_wechat",
			"lilith_sdk_switcher_pay_union", 
			"lilith_sdk_switcher_login_fb",
			"lilith_sdk_switcher_login_google_plus",
			"lilith_sdk_switcher_login_google",
			"lilith_sdk_switcher_pay_google",
			"lilith_sdk_switcher_pay_play_phone",
			"lilith_sdk_switcher_pay_my_card",
			"lilith_sdk_switcher_pay_huawei_abroad",
			"lilith_sdk_switcher_pay_paypal",
			"lilith_sdk_switcher_pay_samsung" };
	
	/**
	 * Copied only when the configured value is greater than zero.
	 */
	private static final String[] META_INT_KEYS = new String[] {
		"lilith_sdk_report_trac",
	};
	
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
	/**
	 * Runs once when the class loads and ties the shared formatter to the device's default time
	 * zone.
	 */
	static
	{
		synchronized (SdkCore.class)
		{
			DATE_FORMAT.setTimeZone(TimeZone.getDefault());
		}
	}
    
    private HttpsEngine httpsEngine;
    
    /**
     * Package-private so CrashHandler can forward to it; create captures it just before installing
     * uncaughtHandler.
     */
    Thread.UncaughtExceptionHandler previousExceptionHandler;
    private final Thread.UncaughtExceptionHandler uncaughtHandler;
    
    private WeakObservable<Observer> eventDispatcher;
    
    /**
     * Set once by getInstance under the class lock; never reset in the shown code, so destroy does
     * not clear it.
     */
    private static SdkCore instance;
    
    /**
     * Checks for null once without the lock and again inside it, so only the first caller that
     * finds it null builds the runtime.
     */
    public static SdkCore getInstance()
    {
        if (instance == null)
        {
            synchronized (SdkCore.class)
            {
                if (instance == null)
                {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }
    
    /**
     * Builds the subsystem objects but starts none of them; their onCreate calls wait for create,
     * which is why most getters refuse to work while state is NONE.
     */
    private SdkCore()
    {
        // Created here but installed as the default handler only inside create.
        uncaughtHandler = new CrashHandler(this);
        
        this.httpsEngine = new HttpsEngine();
        this.eventDispatcher = new WeakObservable<Observer>();
        this.threadManager = new ThreadManager();
        this.handlerCenter = new HandlerFactory();
        this.managerCenter = new ManagerCenter();
        this.dbCenter = new DatabaseManager();
        this.reporterCenter = new ReporterManager();
        this.sessionCenter = new ActivityStack();
        this.eventRecorder = new EventRecorder();
        this.diagnoser = new DebugLogUploader();
        this.pullGameVoucher = new PullGameVoucher();
    }

    /**
     * Writes the state under lock and wakes every awaitReady waiter only when the new state is
     * READY; STOPPED wakes nobody.
     */
    private void setState(int state)
    {
        lock.lock();
        try
        {
            this.state = state;
            if (this.state == STATE_READY)
            {
                stateCondition.signalAll();
            }
        }
        finally
        {
            lock.unlock();
        }
    }
    
    /**
     * This call will block current thread until the runtime is created done!
     */
    public void awaitReady()
    {
    	// Returns at once when already READY. If the thread is interrupted while waiting, the
    	// stack trace is printed and the method returns without state being READY.
    	if (state != SdkCore.STATE_READY) {
            lock.lock();
            try {
				// re-check under the lock so a signal sent before we started waiting is not lost
				while (state != SdkCore.STATE_READY) {
					stateCondition.await();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
                lock.unlock();
            }
        }
    }

    public boolean isDevelop()
    {
    	return configBundle.getBoolean("lilith_sdk_is_develop", false);
    }
    
    public boolean isDebug()
    {
    	return configBundle.getBoolean("lilith_sdk_is_debug", false);
    }
    
    public boolean isForeign()
    {
    	return configBundle.getBoolean("lilith_sdk_is_foreign", false);
    }

    public boolean isShowLilith()
    {
    	return configBundle.getBoolean("lilith_sdk_show_lilith", false); 
    }
    
	/**
	 * This key is not in META_BOOLEAN_KEYS, so it reads true unless something writes it through
	 * getWritableConfig.
	 */
	public boolean isShowLogo() {
		return configBundle.getBoolean("lilith_sdk_show_logo", true);
	}
	
	/**
	 * Like isShowLogo, this key is not loaded from metadata, so it defaults to true.
	 */
	public boolean isShowProtocol() {
		return configBundle.getBoolean("lilith_sdk_show_protocol", true);
	}
    
    /**
     * This key is in META_BOOLEAN_KEYS, so after loadConfig it holds the configured value or
     * false.
     */
    public boolean isShowProtocolEn()
    {
    	return configBundle.getBoolean("lilith_sdk_show_protocol_en", false);
    }

    /**
     * 获取创建时传入的上下文
     */
    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }
    
    /**
     * Returns null instead of throwing once the context has been collected or before create has
     * stored it.
     */
    public SharedPreferences getSharedPreferences(String name, int mode)
    {
        Context ctx = getContext();
        return ctx == null ? null : ctx.getSharedPreferences(name, mode);
    }
    
    public String getPackageName()
    {
        Context ctx = getContext();
        return ctx == null ? null : ctx.getPackageName();
    }
    
    public HttpsEngine getHttpsEngine()
    {
		// Same guard pattern as the other getters: it throws only in STATE_NONE, so calls made
		// after destroy still get the object.
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find HttpsEngine before create!");
		}
        return httpsEngine;
    }
    
    private ThreadManager threadManager;
    
    public ThreadManager getThreadManager()
    {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find ThreadManager before create!");
		}
        return threadManager;
    }

    private HandlerFactory handlerCenter;
    /**
     * Casts whatever the handler registry stores under this type, so a wrong type ends in
     * ClassCastException.
     */
    public BaseProtoHandler getHandler(int type)
    {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find Handler before create!");
		}
        return (BaseProtoHandler)handlerCenter.get(type);
    }
    
    public HandlerFactory getHandlerCenter()
    {    
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find Handler Center before create!");
		}
        return handlerCenter;
    }
    
    private ManagerCenter managerCenter;
	public BaseManager getManager(int type) {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find Manager before create!");
		}
		return (BaseManager) managerCenter.get(type);
	}
	
	public ManagerCenter getManagerCenter() {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find Manager Center before create!");
		}
		return managerCenter;
	}
    
    private DatabaseManager dbCenter;
    public SQLiteOpenHelper getDbHelper(int type) {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find DBHelper before create!");
		}
		return (SQLiteOpenHelper) dbCenter.get(type);
	}
    
    private ReporterManager reporterCenter;
    public BaseReporter getReporter(int type) {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find Reporter before create!");
		}
		return (BaseReporter) reporterCenter.get(type);
	}
	
	public ReporterManager getReporterCenter() {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find ReporterCenter before create!");
		}
		return reporterCenter;
	}

	private final ActivityStack sessionCenter;
    /**
     * Has no state guard, unlike its neighbours, so it returns the stack even before create.
     */
    public ActivityStack getSessionCenter() {
        return sessionCenter;
    }
    
    private EventRecorder eventRecorder;
    public EventRecorder getEventRecorder() {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find EventRecorder before create!");
		}
        return eventRecorder;
    }
    
    private DebugLogUploader diagnoser;
    public DebugLogUploader getDiagnoser() {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find Diagnoser before create!");
		}
        return diagnoser;
    }
    
    /**
     * Copies the top-level entries into a new Bundle, so putting or removing keys on the result
     * does not change configBundle.
     */
    public Bundle getReadableConfig() {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find readable ConfigInfo before create!");
		}
        Bundle config = new Bundle();
        config.putAll(this.configBundle);
        return config;
    }
    
    /**
     * Returns the live bundle, so writes are seen at once by isDebug, fillPackageInfo and the
     * other readers.
     */
    public Bundle getWritableConfig() {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find writable ConfigInfo before create!");
		}
        return configBundle;
    }
    
    /**
     * Same copy-on-read as getReadableConfig, applied to outerConfigBundle.
     */
    public Bundle getOuterConfig() {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find OuterConfigInfo before create!");
		}
        Bundle config = new Bundle();
        config.putAll(this.outerConfigBundle);
        return config;
    }
    
    // 拉起游戏凭证
    private  PullGameVoucher pullGameVoucher;
    public  PullGameVoucher getPullGameVoucher() {
		if (state == STATE_NONE) {
			throw new LilithSDKException("Can not find PullGameVoucher before create!");
		}
        return pullGameVoucher;
    }
    
    /**
     * Silently drops the intent when no context is available.
     */
    public void sendBroadcast(Intent intent)
    {
        Context ctx = getContext();
        if (ctx != null)
        {
            ctx.sendBroadcast(intent);
        }
    }
    
    /**
     * 是EventObserver之间进行事件的发送
     * 
     * @param eventCode 事件的标识码
     * @param args 需要发送的参数
     */
    public void dispatchEvent(int eventCode, Object... args) {
		// Puts the event code at index 0 and shifts the arguments up by one, so dispatchEvent(5,
		// "a", "b") sends [5, "a", "b"], and a null args array sends just [5].
		int length = args == null ? 0 : args.length;
		Object[] params = new Object[length + 1];
		params[0] = eventCode;
		for (int i = 0; i < length; i++) {
			params[i + 1] = args[i];
		}
		eventDispatcher.notifyObservers(params);
	}
    
    /**
     * 注册事件监听器
     * @param listener 事件监听器
     */
    public void addListener(Observer listener)
    {
        // A null listener is ignored, not passed on to the observable.
        if (listener != null)
        {
            eventDispatcher.addObserver(listener);
        }
    }

    public void addListener(Observer listener, int eventCode)
	{
		if (listener != null)
		{
			eventDispatcher.addObserver(listener, eventCode);
		}
	}
    
    public void addListenerOnHandler(Observer listener, Handler handler)
    {
        if (listener != null)
        {
            eventDispatcher.addObserver(listener, handler);
        }
    }
    
    public void removeListener(Observer listener)
    {
        if (listener != null)
        {
            eventDispatcher.removeObserver(listener);
        }
    }
   
    /**
     * 在主线程延时执行任务
     * 
     * @param delayMillis 延时毫秒数
     */
    public void runDelayed(long delayMillis)
    {
		// Posts a ProcessKiller built with this runtime to the main looper, so it runs on the main
		// thread after delayMillis.
		new Handler(Looper.getMainLooper()).postDelayed(new ProcessKiller(this), delayMillis);
    }
    
    /**
     * 注册一个回调并为其生成唯一的key（当前时间加序号）。
     * 
     * @param callback 要保存的回调
     * @return 放入hash表的key
     */
    public String registerCallback(RemoteCallback callback)
    {
        // Stays null and is returned as null when callback is null; nothing is stored then.
        String key = null;
        callbackLock.lock();
        try
        {
            if (callback != null)
            {
                // Keys have the form "<millis>_<sequence>"; the sequence only separates callbacks
                // registered within the same millisecond.
                long currTime = System.currentTimeMillis();
                int currVer = 0;
                // Finds the highest sequence already used at currTime. With existing keys
                // "1000_1", "1000_2" and "999_5" and currTime 1000, currVer ends at 2 and the new
                // key becomes "1000_3"; at a fresh millisecond it becomes "<millis>_1".
                for (String keyStr : pendingCallbacks.keySet())
                {
                    Pair<Long, Integer> keyObj = parseCallbackKey(keyStr);
                    if (keyObj != null)
                    {
                        if (keyObj.first == currTime && currVer < keyObj.second)
                        {
                            currVer = keyObj.second;
                        }
                    }
                }
                currVer++;
                key = currTime + "_" + currVer;
                pendingCallbacks.put(key, callback);
            }
        }
        finally
        {
            callbackLock.unlock();
        }
        return key;
    }
    
    /**
     * 移除一个回调
     * 
     * @param key 注册时返回的key
     * @return 被移除的回调
     */
    public RemoteCallback unregisterCallback(String key)
    {
        // Returns null when the key is unknown or was already removed by invokeCallback.
        callbackLock.lock();
        try 
        {
            return pendingCallbacks.remove(key);
        }
        finally
        {
            callbackLock.unlock();
        }
    }
    
    public void invokeCallback(String key, boolean repeated, int resultCode, Bundle userData)
    {
        // Read without callbackLock; the ConcurrentHashMap makes this single get consistent, and
        // an unknown key does nothing.
        RemoteCallback callback = pendingCallbacks.get(key);
        if (callback != null)
        {
            try
            {
                // The finally block below removes the entry whether onResult returns normally or
                // throws, so each registered callback runs once here.
                callback.onResult(repeated, resultCode, userData);
            }
            catch (RemoteException e)
            {
                LogUtils.w(LOG_TAG, "warning:", e);
            }
            finally
            {
                callbackLock.lock();
                try
                {
                    pendingCallbacks.remove(key);
                }
                finally
                {
                    callbackLock.unlock();
                }
            }
        }
    }
    
    /**
     * Turns "1000_3" into (1000, 3). A null or empty key, a key with no underscore, or a
     * non-numeric part gives null; a number format error is logged as a warning first.
     */
    private Pair<Long, Integer> parseCallbackKey(String key)
    {
        Pair<Long, Integer> result = null;
        if (!TextUtils.isEmpty(key))
        {
            // Parts after the second underscore are ignored, so "1000_3_x" still parses as (1000,
            // 3).
            String[] splits = key.split("_");
            if (splits != null && splits.length >= 2)
            {
                String time = splits[0];
                String version = splits[1];
                try
                {
                    result = new Pair<Long, Integer>(Long.parseLong(time), Integer.parseInt(version));
                }
                catch (NumberFormatException e)
                {
                    LogUtils.w(LOG_TAG, "warning:", e);
                }
            }
        }
        return result;
    }
    
    /**
     * 初始化
     */
    public void create(Context serviceContext)
	{
    	long start = System.currentTimeMillis();
    	
    	// A null context skips all setup and only logs the elapsed time.
    	if (serviceContext != null)
      {
			// Only the first call made while state is NONE does this setup; once state is READY or
			// STOPPED the block is skipped, so create after destroy does not restart the
			// subsystems.
			if (state == STATE_NONE)
			{
				// The old default handler is captured before the new one is installed, so
				// CrashHandler can pass crashes on to it.
				previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(this.uncaughtHandler);
				this.contextRef = new WeakReference<Context>(serviceContext);
				// Throws when no app id is configured. The crash handler and context are already
				// in place then, but state stays NONE and the following steps never run.
				loadConfig(serviceContext);
				networkReceiver = new NetworkReceiver();
				// Reads the current network before registering, so the first connectivity
				// broadcast has an earlier value to report as old.
				networkReceiver.refreshNetworkInfo();
				serviceContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				// Every subsystem is started before state becomes READY, so code released by
				// awaitReady finds them all created.
				this.threadManager.onCreate();
				this.httpsEngine.onCreate();
				this.handlerCenter.onCreate();
				this.managerCenter.onCreate();
				this.dbCenter.onCreate();
				this.reporterCenter.onCreate();
				this.sessionCenter.onCreate();
				this.eventRecorder.onCreate();
				this.diagnoser.onCreate();
				this.pullGameVoucher.onCreate();
				setState(STATE_READY);
			}
			// Runs on every call with a non-null context, including later calls where the setup
			// above was skipped.
			initServices(serviceContext);
      }
    	
      LogUtils.d(LOG_TAG, "Create finished, interval = " + (System.currentTimeMillis() - start));
  }
    
    private void putConfigString(Context context, Bundle bundle, String key)
    {
        if (context != null && bundle != null && !TextUtils.isEmpty(key))
        {
            // Empty or missing values are skipped, so callers see the key as absent rather than
            // empty.
            String value = AppUtils.getConfigValue(context, key, null);
            if (!TextUtils.isEmpty(value))
            {
                bundle.putString(key, value);
            }
        }
    }
    
    private void putConfigBoolean(Context context, Bundle bundle, String key)
    {
        // default value = false
        if (context != null && bundle != null && !TextUtils.isEmpty(key))
        {
            // Always stores a value and falls back to false when the key is not configured.
            bundle.putBoolean(key, AppUtils.getConfigValue(context, key, false));
        }
    }
    
    private void putConfigInt(Context context, Bundle bundle, String key)
	{
		// default value = 0
		if (context != null && bundle != null && !TextUtils.isEmpty(key)) {
			int value = AppUtils.getConfigValue(context, key, 0);
			// Zero and negative values are not stored, so readers fall back to their own getInt
			// default.
			if (value > 0) {
				bundle.putInt(key, value);
			}
		}
	}
    
    private void loadConfig(Context context)
    {
        if (context != null)
        {
            // pack_name is stored before the app id check, so it exists even when the check below
            // throws.
            configBundle.putString("pack_name", context.getPackageName());
            String appId = AppUtils.getConfigValue(context, "lilith_sdk_app_id", null);
            if (TextUtils.isEmpty(appId))
            {
                throw new LilithSDKException("Please specify app id for lilith sdk in your config file" +
                		"(/res/values/lilith_sdk_meta_info.xml)...");
            }
            configBundle.putString("app_id", appId);
            
            // The Google Play services version is stored only when the metadata provides it as an
            // Integer.
            Integer version = AppUtils.getMetaValue(context, "com.google.android.gms.version", Integer.class, null);
            if (version != null)
            {
                configBundle.putInt("com.google.android.gms.version", version);
            }
            
            //----------------------------------------
            // this section handle the bool typed meta data
            //----------------------------------------
            for (String key : META_BOOLEAN_KEYS)
            {
                putConfigBoolean(context, configBundle, key);
            }
            //----------------------------------------
            // this section handle the int typed meta data
            //----------------------------------------
            for (String key : META_INT_KEYS)
			{
				putConfigInt(context, configBundle, key);
			}
            //----------------------------------------
            // this section handle the string typed meta data
            //----------------------------------------
            for (String key : META_STRING_KEYS)
            {
                putConfigString(context, configBundle, key);
            }
            
            // A QQ id written as "tencent<id>" is cut down to its id, so "tencent12345" becomes
            // "12345"; a value without the prefix, or with whitespace after it, is kept as it is.
            String qqAppId = configBundle.containsKey("lilith_sdk_qq_app_id") ? configBundle.getString("lilith_sdk_qq_app_id") : null;
            if (!TextUtils.isEmpty(qqAppId))
            {
                Pattern p = Pattern.compile("^tencent(\\S+)$");
                Matcher m = p.matcher(qqAppId);
                if (m.matches())
                {
                    String strId = m.group(1);
                    if (!TextUtils.isEmpty(strId))
                    {
                        configBundle.putString("lilith_sdk_qq_app_id", strId);
                    }
                }
            }
        }
    }
    
    private void loadLocalProperties()
    {
        // Reads an optional properties file under ProtocolReader's root path; a missing file
        // leaves the config untouched.
        String filePath = ProtocolReader.getRootPath() + "lilith_sdk_local.properties";
        File file = new File(filePath);
        if (file.exists())
        {
            BufferedInputStream bis = null;
            try
            {
                bis = new BufferedInputStream(new FileInputStream(file));
                Properties properties = new Properties();
                properties.load(bis);
                String value = null;
                // Only the trimmed text "true" switches debug on; any other value, including
                // "false", leaves the current setting in place.
                if (!TextUtils.isEmpty((value = properties.getProperty("lilith_sdk_is_debug"))))
                {
                    value = value.trim();
                    if ("true".equals(value))
                    {
                        configBundle.putBoolean("lilith_sdk_is_debug", true);
                    }
                }
            }
            catch (IOException e)
            {
                LogUtils.w(LOG_TAG, "warning:", e);;
            }
            finally
            {
                try
                {
                    if (bis != null)
                    {
                        bis.close();
                    }
                }
                catch (IOException e)
                {
                    LogUtils.w(LOG_TAG, "warning:", e);;
                }
            }
        }
    }
    
    /**
     * Calls getReadableConfig, so it throws before create. A key missing from the config puts null
     * into the map.
     */
    public void fillPackageInfo(Map<String, String> params) {
		if (params != null) {
			Bundle config = getReadableConfig();
			params.put("pack_name", config.getString("pack_name"));
			params.put("app_id", config.getString("app_id"));
			params.put("game_id", config.getString("lilith_sdk_game_id"));
		}
	}
    
    /**
     * Same three fields as the map version; a JSONException is printed and the rest of the fields
     * are skipped.
     */
    public void fillPackageInfo(JSONObject in) {
		if (in != null) {
			Bundle config = getReadableConfig();
			try {
				in.put("pack_name", config.getString("pack_name"));
				in.put("app_id", config.getString("app_id"));
				in.put("game_id", config.getString("lilith_sdk_game_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Has no state guard, so it can merge settings before create; a null bundle is ignored.
     */
    public void addOuterConfig(Bundle configInfo) {
        if (configInfo != null) {
            this.outerConfigBundle.putAll(configInfo);
        }
    }

	private void initServices(Context context) {
		/**
		 * 初始化日志
		 */
		LogManager.getInstance().setDebug(isDebug());
		// The logger is configured with debug flag, channel and listener before its onCreate call
		// receives the application.
		LogManager.getInstance().setChannelId(AppUtils.getChannelID(getContext()));
		LogManager.getInstance().setLogProcessListener(new LogProcessor(this));
		LogManager.getInstance().onCreate(LilithSDK.getInstance().getApplication());

		JSONObject jConfig = null;
		// Optional asset file that can override hosts. When it is missing, empty or not valid
		// JSON, jConfig stays null and the defaults remain.
		String custom = AppUtils.readStringFromAssets(context, "lilith_sdk_override_configs.json");
		if (!TextUtils.isEmpty(custom))
		{
			try
			{
				jConfig = new JSONObject(custom);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (jConfig != null)
		{
			if (jConfig.has("host"))
			{
				// Each key is checked with has, so only the host values present in the file
				// replace the static defaults.
				ApiConstants.CUSTOM_HOST = jConfig.optString("host");
			}
			if (jConfig.has("bi_host"))
			{
				ApiConstants.CUSTOM_IP = jConfig.optString("bi_host");
			}
		}
		
		// Strategies are registered before managerCenter.initAll, so the managers can look them up
		// while they initialise.
		registerStrategies();
		managerCenter.initAll();
		this.reporterCenter.dispatchCreate();
		// When the main activity's info is found, its declared screen orientation is passed to
		// BaseActivity.
		ActivityInfo info = AppUtils.getMainActivityInfo(context);
		if (info != null)
		{
			BaseActivity.setOrientation(info.screenOrientation);
		}
		// In debug mode two toasts appear, a warning and the SDK version name and code, shown
		// against the application context.
		if (isDebug() && context != null) {
			Toast.makeText(context.getApplicationContext(),
					"Attention!Debug Mode!!DONT PUBLISH THIS!!",
					Toast.LENGTH_SHORT).show();
			Toast.makeText(context.getApplicationContext(),
					"SDK Version: " + AppUtils.getSDKVersionName(context.getApplicationContext()) + "(" + AppUtils.getSDKVersionCode(context.getApplicationContext()) + ")",
					Toast.LENGTH_SHORT).show();
		}

		((VersionCheckManager) managerCenter.get(2))
				.checkVersion();

		// 处理native crash日志
		File tombFile = new File(context.getFilesDir(), "native_tomb");
		// The reader thread starts only when the native crash file exists in the app's files
		// directory.
		if (tombFile.exists()) {
			new NativeCrashReader(this, tombFile).start();
		}
		
		// Listens for the action that EventKeys derives from this context, and LogReceiver checks
		// incoming intents against that same action.
		logReceiver = new LogReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(EventKeys.getErrorLogPackageName(context));
		context.registerReceiver(logReceiver, filter);
		
		 // WebView debugging is turned on only for debuggable builds on API 19 (KitKat) or higher,
		 // where this call exists.
		 if (AppUtils.isDebuggable(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		 {
		 	WebView.setWebContentsDebuggingEnabled(true);
		 }
	}

	
	/**
	 * Auto and Facebook login are registered in both branches. The rest depends on isForeign,
	 * which picks either the abroad or the domestic login and payment classes. Most are registered
	 * by class name string, so the class is found by name and need not be referenced here.
	 */
	private void registerStrategies() {

		StrategyRegistry.registerLoginStrategy(LoginType.TYPE_AUTO_LOGIN, AutoLoginStrategy.class);
		StrategyRegistry.registerLoginClassByName(LoginType.TYPE_FACEBOOK_LOGIN,
				"com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy");

		if (isForeign()) {
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_QUICK_LOGIN,
					"com.galnotra.sdk.abroad.strategy.login.AbroadQuickLoginStrategy");
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_LILITH_LOGIN,
					"com.galnotra.sdk.abroad.strategy.login.AbroadLilithLoginStrategy");
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_GOOGLE_LOGIN,
					"com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy");
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN,
					"com.galnotra.sdk.base.strategy.login.google_plus.GooglePlusLoginStrategy");

			StrategyRegistry.registerPayClassByName(PayType.TYPE_GOOGLE, "com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy");
			StrategyRegistry.registerPayClassByName(PayType.TYPE_PLAY_PHONE, "com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayStrategy");
			StrategyRegistry.registerPayClassByName(PayType.TYPE_MY_CARD, "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayStrategy");
			StrategyRegistry.registerPayClassByName(PayType.TYPE_HUAWEI_ABROAD,
					"com.galnotra.sdk.base.strategy.pay.payhuawei.abroad.HuaweiAbroadPayStrategy");

			StrategyRegistry.registerPayClassByName(PayType.TYPE_SAMSUNG, "com.galnotra.sdk.base.strategy.pay.samsung.SamsungPayStrategy");
		} else {
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_QUICK_LOGIN,
					"com.galnotra.sdk.domestic.strategy.login.DomesticQuickLoginStrategy");
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_LILITH_LOGIN,
					"com.galnotra.sdk.domestic.strategy.login.DomesticLilithLoginStrategy");
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_MOBILE_LOGIN,
					"com.galnotra.sdk.domestic.strategy.login.MobileLoginStrategy");
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_WECHAT_LOGIN,
					"com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy");
			StrategyRegistry.registerLoginClassByName(LoginType.TYPE_QQ_LOGIN,
					"com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy");

			StrategyRegistry.registerPayClassByName(PayType.TYPE_ALI, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy");
			StrategyRegistry.registerPayClassByName(PayType.TYPE_WECHAT, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy");
			StrategyRegistry.registerPayClassByName(PayType.TYPE_UNION, "com.galnotra.sdk.base.strategy.pay.union.UnionPayStrategy");
			StrategyRegistry.registerPayClassByName(PayType.TYPE_BRIVETOR, "com.galnotra.sdk.base.strategy.pay.paypayssion.BrivetorPayStrategy");

			StrategyRegistry.registerPayClassByName(PayType.TYPE_PAYPAL, "com.galnotra.sdk.base.strategy.pay.paypal.PaypalPayStrategy");
		}
	}
	
	public void destroy()
    {
        // State turns STOPPED first; getters keep returning objects, since they reject only NONE.
        setState(STATE_STOPPED);
        this.httpsEngine.onDestroy();
        this.eventDispatcher.removeAllObservers();
        this.handlerCenter.onDestroy();
        this.managerCenter.onDestroy();
        this.dbCenter.onDestroy();
        this.reporterCenter.onDestroy();
        this.threadManager.onDestroy();
        this.sessionCenter.onDestroy();
        this.eventRecorder.onDestroy();
        this.diagnoser.onDestroy();
        // Receivers are unregistered through the current context, which must still be reachable at
        // this point.
        if(networkReceiver != null)
        	getInstance().getContext().unregisterReceiver(networkReceiver);
        if(logReceiver != null)
        	getInstance().getContext().unregisterReceiver(logReceiver);
        LogManager.getInstance().onDestory();
		
    }

    private NetworkReceiver networkReceiver;
    private LogReceiver logReceiver;
    
    /**
     * Inner rather than static so it can reach getContext and eventDispatcher. It keeps the last
     * NetworkInfo so every change is reported as an old and new pair.
     */
    final class NetworkReceiver extends BroadcastReceiver
    {
        private NetworkInfo networkInfo;
        
        public void refreshNetworkInfo()
        {
            networkInfo = DeviceUtils.getNetworkInfo(getContext());
        }
        
        private NetworkReceiver()
        {
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent == null ? null : intent.getAction();
            // Ignores any intent whose action is not the connectivity change, including a null
            // intent.
            boolean inaction = ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
            if (inaction)
            {
                NetworkInfo oldInfo = this.networkInfo;
                refreshNetworkInfo();
                // Sends event code 101 with the previous and the refreshed NetworkInfo, in the
                // same layout dispatchEvent builds: [101, old, new].
                eventDispatcher.notifyObservers(new Object[] {101, oldInfo, this.networkInfo});
            }
        }
        
    }
    
    /**
     * Static, as it needs nothing from the runtime; it forwards error log broadcasts to
     * LogUtils.re.
     */
    final static class LogReceiver extends BroadcastReceiver
    {
    	
    	private LogReceiver()
    	{
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		if(context != null && intent != null)
    		{
    			String action = intent.getAction();
    			// Compares against the action registered in initServices, so only broadcasts with
    			// that action are forwarded.
    			if(EventKeys.getErrorLogPackageName(context).equals(action))
    			{
    				String logType = null;
    				if(intent.hasExtra("log_type"))
    					logType = intent.getStringExtra("log_type");
    				String logInfo = null;
					if(intent.hasExtra("log_info"))
						logInfo = intent.getStringExtra("log_info");
    				
    				// Both extras must be present and non-null; otherwise the broadcast is
    				// dropped.
    				if(logType != null && logInfo != null)
					{
    					LogUtils.re(logType, logInfo);
					}
    			}
    		}
    		
    		
    	}
    	
    }
}
