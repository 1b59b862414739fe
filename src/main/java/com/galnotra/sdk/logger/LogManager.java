/*
 * Buffers client logs, crash records and typed report events in a SQLite helper and uploads them
 * to a log endpoint in batches. It also sends a device install report once per app version and
 * channel id. onCreate must run first: it stores the Application, opens the database, starts one
 * handler thread for log uploads and one for report uploads, installs a crash handler, and
 * schedules an immediate upload followed by a repeating timer. Log uploads take crashes before
 * ordinary logs, gzip the body and delete sent rows only on HTTP 200 or 206, so failed batches
 * stay queued for the next run. One optional listener can add fields to each payload and sees each
 * server response.
 */
package com.galnotra.sdk.logger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
    private static final String TAG = "LogManager";
    private static final String DEBUG_INSTALL_URL = "https://statstest.example/log/app_install";
    private static final String RELEASE_INSTALL_URL = "https://stats.example/log/app_install";
    private static final String DEBUG_LOG_URL = "https://statstest.example/log/client_log";
    private static final String RELEASE_LOG_URL = "https://stats.example/log/client_log";
    /**
     * Interval of the repeating upload timer in milliseconds: 1800000 ms is 30 minutes. The first
     * timer run comes one interval after the start-up upload, which itself waits 500 ms.
     */
    private static final long LOG_POST_INTERVAL = 1800000;
    /**
     * Response code given to a Response built from an IOException, so it never matches the 200/206
     * success checks.
     */
    private static final int ERR_NETWORK = -2;
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Callbacks for the single registered listener. The build callbacks run on the install or
     * upload worker thread, and their returned maps are merged into the outgoing payload; a set
     * channel id overwrites any channel_id they return.
     */
    public static interface LogProcessListener{
        /**
         * Receives the same details map that will be sent, already filled with the collected
         * device fields.
         */
        Map<String, String> buildingInstallArgs(Map<String, String> details);
        Map<String, String> buildingLogItem(LogItem.Builder builder);
        /**
         * Called after each log or report upload that produced a Response, with the builder that
         * was sent. It is skipped when the request returned null, for example when no network info
         * is available.
         */
        void onResponse(int responseCode, String responseMsg, LogItem.Builder builder);
        void onInstallResponse(int responseCode, String responseMsg);
    }

    /**
     * Lazily created with double-checked locking; volatile makes the fully constructed instance
     * visible to threads that skip the synchronized block.
     */
    private static volatile LogManager sInstance = null;
    public static LogManager getInstance(){
        if(sInstance == null){
            synchronized (LogManager.class){
                if(sInstance == null){
                    sInstance = new LogManager();
                }
            }
        }
        return sInstance;
    }
    /**
     * Static lock held for a whole LogTimerTask run, so a Timer-thread run and a run posted
     * through postLogsImmediately never overlap.
     */
    private static final Lock sLogLock = new ReentrantLock();

    /**
     * Read at each request when choosing between the debug and release URLs, so setDebug can
     * change the target even after onCreate.
     */
    private boolean mIsDebug = false;
    /**
     * Only checked inside onCreate, so disableInstallReport has an effect only when called before
     * it.
     */
    private boolean mDisableInstallReport = false;

    /**
     * Used both as an extra payload field and in the install-record check; setChannelId must come
     * before onCreate for isReportNeeded to see it.
     */
    private String mChannelId;
    public void setDebug(boolean bDebug){
        this.mIsDebug = bDebug;
    }
    public void disableInstallReport(){
        this.mDisableInstallReport = true;
    }
    public void setChannelId(String channelId){
        this.mChannelId = channelId;
    }

    private LogManager(){}

    private LogSQLiteHelper mSQLiteHelper;
    private HandlerThread mLogHandlerThread;
    private Handler mLogHandler;
    private HandlerThread mReportHandlerThread;
    private Handler mReportHandler;
    /**
     * The Application is stored first because uploads, the network check and LogItem builders read
     * it from ApplicationHolder. Both handler threads exist before the delayed upload posts work
     * to them.
     */
    public void onCreate(Application application){

        ApplicationHolder.getInstance().set(application);

        mSQLiteHelper = new LogSQLiteHelper(application, "lilith_sdk_log_db", null, 2);

        mLogHandlerThread = new HandlerThread("lilith_sdk_log_logger", Process.THREAD_PRIORITY_BACKGROUND);
        mLogHandlerThread.start();
        mLogHandler = new Handler(mLogHandlerThread.getLooper());

        mReportHandlerThread = new HandlerThread("lilith_sdk_log_report", Process.THREAD_PRIORITY_BACKGROUND);
        mReportHandlerThread.start();
        mReportHandler = new Handler(mReportHandlerThread.getLooper());

        // The previous default handler is saved before being replaced, so mExceptionHandler can
        // pass each crash on to it after recording it.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);

        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper after 500 ms. The immediate upload only posts to the log thread,
        // while the Timer then repeats the same task on its own thread every LOG_POST_INTERVAL.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postLogsImmediately();
                // The same mLogTimerTask instance serves both paths: postLogsImmediately calls its
                // run directly, while here it is handed to the Timer for repeated runs.
                mLogTimer.schedule(mLogTimerTask,
                        LOG_POST_INTERVAL, LOG_POST_INTERVAL);
            }
        }, 500);

        // The install check runs synchronously on this thread, reading the channel id as it is
        // now. The request itself goes on a new thread.
        if(!mDisableInstallReport) reportInstall(application);
    }
    /**
     * Nulling the handlers turns later postLogsImmediately and startReportTask calls into no-ops
     * before the threads are quit. mLogTimer and mSQLiteHelper are not touched here.
     */
    public void onDestory(){
        ApplicationHolder.getInstance().clear();
        mLogHandler = null;
        mLogHandlerThread.quit();
        mReportHandler = null;
        mReportHandlerThread.quit();
        LogUtils.postWriteTask();
    }

    /**
     * Queues one run of the shared timer task on the log handler thread. It does nothing before
     * onCreate or after onDestory, since mLogHandler is null then.
     */
    public void postLogsImmediately(){
        if(mLogHandler != null){
            mLogHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogTimerTask.run();
                }
            });
        }
    }

    private LogProcessListener mLogProcessListener;
    public void setLogProcessListener(LogProcessListener listener){
        this.mLogProcessListener = listener;
    }

    /**
     * A system property can override the URL; otherwise mIsDebug picks the debug or release
     * constant. A malformed value yields null, and every caller then returns without sending.
     */
    private final URL getLogURL(){
        URL url = null;
        try {
            url = new URL(System.getProperty("lilith.sdk.log_url", mIsDebug ? DEBUG_LOG_URL : RELEASE_LOG_URL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }
    private final URL getInstallURL(){
        URL url = null;
        try {
            url = new URL(System.getProperty("lilith.sdk.install_url", mIsDebug ? DEBUG_INSTALL_URL : RELEASE_INSTALL_URL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Listener fields go in first, so a set channel id replaces any channel_id the listener
     * returned. The result is never null, even without a listener.
     */
    private Map<String, String> getExtraInstallArguments(Map<String, String> details){
        Map<String, String> others = new HashMap<>();
        if(mLogProcessListener != null){
            Map<String, String> tmp = mLogProcessListener.buildingInstallArgs(details);
            if(tmp != null){
                others.putAll(tmp);
            }
        }
        if(!TextUtils.isEmpty(mChannelId)){
            others.put("channel_id", mChannelId);
        }
        return others;
    }
    private Map<String, String> getExtraLogArguments(LogItem.Builder builder){
        Map<String, String> details = new HashMap<>();
        if(mLogProcessListener != null){
            Map<String, String> tmp = mLogProcessListener.buildingLogItem(builder);
            if(tmp != null){
                details.putAll(tmp);
            }
        }
        if(!TextUtils.isEmpty(mChannelId)){
            details.put("channel_id", mChannelId);
        }
        return details;
    }

    /**
     * A null context returns false. Otherwise it returns false only when the stored version code
     * equals the current one and the stored channel id matches the current one, with null and
     * empty counted as equal. For example, stored version 5 with channel "a" and current version 5
     * with channel "b" returns true, and both channels empty returns false. No stored record, or a
     * different version, returns true.
     */
    private boolean isReportNeeded(Context context){
        if(context == null){
            return false;
        }
        String spName = String.format(Locale.US, "%s.lilith.logger.install", context.getPackageName());
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if(sp.contains("lilith_logger_version_code")){
            if(sp.getInt("lilith_logger_version_code", 0) == Info.getVersionCode(context)){
                String channelIdInt = sp.getString("lilith_logger_channel_id", null);
                String channelIdNow = mChannelId;
                if(TextUtils.isEmpty(channelIdInt)){
                    return !TextUtils.isEmpty(channelIdNow);//not empty == true == need report
                } else{
                    return !channelIdInt.equals(channelIdNow);//not equals == true == need report
                }
            }
        }
        return true;
    }
    /**
     * Called only after a successful install request. An empty current channel id skips putString,
     * leaving any previously stored channel id in place. commit writes synchronously on the
     * calling install thread.
     */
    private void writeInstallRecord(Context context){
        if(context == null){
            return;
        }

        String spName = String.format(Locale.US, "%s.lilith.logger.install", context.getPackageName());
        SharedPreferences.Editor sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();

        sp.putInt("lilith_logger_version_code", Info.getVersionCode(context));

        String channelId = mChannelId;
        if(!TextUtils.isEmpty(channelId)){
            sp.putString("lilith_logger_channel_id", channelId);
        }

        sp.commit();
    }
    /**
     * Drops entries whose key or value is null or empty, so missing device values are left out of
     * the form rather than sent as empty parameters.
     */
    private void putInfoToMap(Map<String, String> formMap, String key, String value){
        if(formMap == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
            return;
        }
        formMap.put(key, value);
    }
    /**
     * The check uses the caller's thread and the current channel id. The HTTP GET, the listener
     * callback and the record write all happen on a fresh background thread.
     */
    private void reportInstall(final Context context){
        if(!isReportNeeded(context)){
            return;
        }
        new Thread(){
            @Override
            public void run(){
                Map<String, String> details = new HashMap<>();
                putInfoToMap(details, "device_brand", Info.getDeviceBrand());
                putInfoToMap(details, "device_carrier", Info.getDeviceCarrier(context));
                putInfoToMap(details, "device_model", Info.getDeviceModel());
                putInfoToMap(details, "device_type", Info.getDeviceType(context));
                putInfoToMap(details, "language", Info.getLocalLanguage(context));
                putInfoToMap(details, "os_name", "android");
                putInfoToMap(details, "os_version", Info.getOSVersion());
                putInfoToMap(details, "app_version", "" + Info.getVersionCode(context));
                putInfoToMap(details, "package_name", context == null ? null : context.getPackageName());
                // Seconds since the epoch, cast to int.
                putInfoToMap(details, "event_time", ""+(int)(System.currentTimeMillis()/1000));
                putInfoToMap(details, "android_id", Info.getAndroidId(context));
                putInfoToMap(details, "google_aid", Info.getGoogleAdId(context));
                putInfoToMap(details, "mac_address", Info.getMacAddress(context));
                putInfoToMap(details, "imei", Info.getDeviceId(context));
                putInfoToMap(details, "serial_number", Info.getSerialNumber(context));
                putInfoToMap(details, "imsi", Info.getIMSI(context));

                // Merged after the device fields, so an extra entry with the same key replaces the
                // collected value.
                Map<String, String> others = getExtraInstallArguments(details);
                if(others != null){
                    details.putAll(others);
                }

                URL url = getInstallURL();
                if(url == null){
                    return;
                }
                // The fields travel as an encoded query string on a GET. Up to two retries follow
                // non-success status codes, so there are three attempts at most.
                Response response = getHttpRequestSync(url, details, null, 2);
                callbackInstallResponse(response);
                // Without a 200 or 206 the record is not written, so isReportNeeded stays true and
                // the next onCreate sends the report again.
                if(response != null && response.isSuccess()){
                    writeInstallRecord(context);
                }
            }
        }.start();
    }

    /**
     * Runs on the report handler thread, and bDesc switches to the helper's descending query. Sent
     * rows are deleted only on 200 or 206; otherwise they stay for later runs. The listener sees
     * every non-null response.
     */
    private void startReportTask(final int count, final boolean bDesc){
        if(mReportHandler == null){
            return;
        }
        mReportHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSQLiteHelper == null) {
                    return;
                }
                List<LogItem> reports;
                if(bDesc) {
                    reports = mSQLiteHelper.queryReportsDesc(count);
                } else {
                    reports = mSQLiteHelper.queryReports(count);
                }
                if (reports == null || reports.isEmpty()) {
                    return;
                }

                LogUtils.d(LogManager.TAG, "Begin sending report items, count = " + reports.size());

                // The same builder feeds the payload, the listener callback and deleteByIds, so
                // the deleted ids come from the batch that was actually built.
                LogItem.Builder reportsBuilder = new LogItem.Builder(ApplicationHolder.getInstance().get()).appendAll(reports);
                Map<String, String> others = getExtraLogArguments(reportsBuilder);
                JSONObject obj = reportsBuilder.buildObject(others);
                if(obj == null){
                    return;
                }
                try {
                    // Added to the built object before it is serialized and gzipped.
                    obj.put("sender", "cp");
                    URL url = getLogURL();
                    if (url == null) {
                        return;
                    }
                    // Three retries after a non-success status, so up to four attempts. An
                    // IOException ends the attempts with ERR_NETWORK.
                    Response response = postHttpRequestSync(url, obj.toString(), null, true, 3);
                    callbackResponse(response, reportsBuilder);
                    if (response != null && (response.getResponseCode() == 200 || response.getResponseCode() == 206)) {
                        mSQLiteHelper.deleteByIds(reportsBuilder.getIds());
                        LogUtils.d(LogManager.TAG, "Finish sending report items...");
                    } else {
                        LogUtils.d(LogManager.TAG, "Failed sending report items, response code = "
                                + (response == null ? "" : response.getResponseCode()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores one typed event and decides whether to upload. An empty type, or no helper before
     * onCreate, drops the event silently. Any exception during building or inserting is printed
     * and swallowed.
     */
    public void report(String type, List<String> data, boolean isImmediate){
        if(TextUtils.isEmpty(type) || mSQLiteHelper == null){
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            //NET_TYPE
            Application application = ApplicationHolder.getInstance().get();
            if(application != null){
                obj.put("net_type", Info.getNetworkType(application));
            }
            //DATA
            if(data != null && !data.isEmpty()){
                int size = data.size();
                // Only the first five data entries are kept, as info1 to info5. For example, a
                // list of seven fills info1 to info5 and ignores the last two.
                for(int i = 0; i < 5 && size > i; ++i){
                    obj.put(String.format(Locale.US, "info%d", i+1), data.get(i));
                }
            }
            //INSERT DB
            boolean result = mSQLiteHelper.insertReport(System.currentTimeMillis(), obj.toString());
            // An immediate event triggers a one-item upload through the descending query.
            // Otherwise an upload of 10 starts only once the helper's count for type code 2
            // reaches 10.
            if(result){
                if(isImmediate) {
                    startReportTask(1, true);
                } else {
                    long count = mSQLiteHelper.queryCountByType(2);
                    if (count >= 10) {
                        startReportTask(10, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These wrappers return false or null until onCreate has created the helper, instead of
     * throwing.
     */
    public boolean insertLog(long createTime, String json){
        return mSQLiteHelper != null && mSQLiteHelper.insertLog(createTime, json);
    }
    public boolean insertCrash(long createTime, String json){
        return mSQLiteHelper != null && mSQLiteHelper.insertCrash(createTime, json);
    }
    public boolean insertReport(long createTime, String json){
        return mSQLiteHelper != null && mSQLiteHelper.insertReport(createTime, json);
    }
    public List<LogItem> queryLogsOrCrashes(int count){
        return mSQLiteHelper == null ? null : mSQLiteHelper.queryLogsOrCrashes(count);
    }
    public List<LogItem> queryLogs(int count){
        return mSQLiteHelper == null ? null : mSQLiteHelper.queryLogs(count);
    }
    public List<LogItem> queryCrashes(int count){
        return mSQLiteHelper == null ? null : mSQLiteHelper.queryCrashes(count);
    }
    public List<LogItem> queryReports(int count){
        return mSQLiteHelper == null ? null : mSQLiteHelper.queryReports(count);
    }
    public List<LogItem> queryReportsDesc(int count){
        return mSQLiteHelper == null ? null : mSQLiteHelper.queryReportsDesc(count);
    }

    /**
     * Set in onCreate from the handler installed before it. It may be null, in which case the
     * crash is only recorded.
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    /**
     * Falls back to id 0 and an empty name when no thread is given, then records the crash through
     * LogUtils before chaining to the saved handler.
     */
    private final Thread.UncaughtExceptionHandler mExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            long threadId = 0;
            String threadName = "";
            if(thread != null){
                threadId = thread.getId();
                threadName = thread.getName();
            }
            LogUtils.crash(threadId, threadName, throwable);
            if(mDefaultUncaughtExceptionHandler != null) {
                mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        }
    };

    /**
     * Its own thread runs mLogTimerTask every LOG_POST_INTERVAL, starting from onCreate's delayed
     * task.
     */
    private final Timer mLogTimer = new Timer();
    /**
     * At most 15 rows per log upload, shared by timer runs and postLogsImmediately.
     */
    private final LogTimerTask mLogTimerTask = new LogTimerTask(15);

    /**
     * Closing the writer also closes the connection's output stream, which completes the request
     * body before the response code is read. The writer uses the platform default charset.
     */
    private void writeStringToStream(String content, OutputStream outputStream){
        if(TextUtils.isEmpty(content) || outputStream == null){
            return;
        }
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream));
        try {
            bw.write(content);
            bw.flush();
        } catch (IOException e) {
            LogUtils.w(LogManager.TAG, "warning:", e);
        } finally {
            try {
                bw.close();
            } catch (IOException e) {
                LogUtils.w(LogManager.TAG, "warning:", e);
            }
        }
    }
    /**
     * Closing rather than only flushing makes the GZIP stream write its trailer; without close the
     * server would get a truncated gzip body.
     */
    private void writeStringToStreamWithGzip(String content, OutputStream outputStream){
        if(TextUtils.isEmpty(content) || outputStream == null){
            return;
        }

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(outputStream)));
            bw.write(content);
            bw.flush();
        } catch (IOException e) {
            LogUtils.w(LogManager.TAG, "warning:", e);
        } finally {
            if(bw != null){
                try {
                    bw.close();
                } catch (IOException e) {
                    LogUtils.w(LogManager.TAG, "warning:", e);
                }
            }
        }
    }
    /**
     * Reads the whole body and joins its lines with the line breaks removed. Returns null on null
     * input or a read error.
     */
    private String handleInputStream(InputStream inputStream){
        if(inputStream == null){
            return null;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtils.w(LogManager.TAG, "warning:", e);
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                LogUtils.w(LogManager.TAG, "warning:", e);
            }
        }
        return null;
    }
    /**
     * Both callbacks are skipped when no listener is set or the request returned null.
     */
    private void callbackResponse(Response response, LogItem.Builder builder){
        if(response == null || mLogProcessListener == null){
            return;
        }
        mLogProcessListener.onResponse(response.getResponseCode(), response.getResponseMsg(), builder);
    }
    private void callbackInstallResponse(Response response){
        if(response == null || mLogProcessListener == null){
            return;
        }
        mLogProcessListener.onInstallResponse(response.getResponseCode(), response.getResponseMsg());
    }

    /**
     * Runs on the Timer thread or, through postLogsImmediately, on the log handler thread. mCount
     * is a per-run row limit.
     */
    private final class LogTimerTask extends TimerTask{

        private int mCount;

        LogTimerTask(int count){
            super();
            mCount = count;
        }

        @Override
        public void run() {
            // Held across the whole run, including the network calls, so a second caller blocks
            // until this upload and its deletion finish.
            sLogLock.lock();
            try {
                LogUtils.d(TAG, "Timer log task starting...");
                if (mCount <= 0 || mSQLiteHelper == null) {
                    return;
                }
                List<LogItem> logItems = new ArrayList<>();
                List<LogItem> crashItems = mSQLiteHelper.queryCrashes(mCount);
                if (crashItems != null && !crashItems.isEmpty()) {
                    logItems.addAll(crashItems);
                }
                // Crashes fill the batch first, and ordinary logs take what is left. With mCount
                // 15 and 4 stored crashes, logs are queried with a limit of 11; with 15 crashes,
                // no logs are queried.
                int logCount = mCount - logItems.size();
                if (logCount > 0) {
                    crashItems = mSQLiteHelper.queryLogs(logCount);
                    if (crashItems != null && !crashItems.isEmpty()) {
                        logItems.addAll(crashItems);
                    }
                }
                if (logItems.isEmpty()) {
                    return;
                }
                LogItem.Builder logBuilder = new LogItem.Builder(ApplicationHolder.getInstance().get()).appendAll(logItems);
                Map<String, String> others = getExtraLogArguments(logBuilder);
                String log = logBuilder.buildString(others);

                LogUtils.d(TAG, "Begin sending log items, count = " + logItems.size());
                URL url = getLogURL();
                if (url == null) {
                    return;
                }
                // Same gzip and retry settings as report uploads. On failure the rows stay and are
                // picked up again by the next run.
                Response response = postHttpRequestSync(url, log, null, true, 3);
                callbackResponse(response, logBuilder);
                if (response != null && (response.getResponseCode() == 200 || response.getResponseCode() == 206)) {
                    mSQLiteHelper.deleteByIds(logBuilder.getIds());
                    LogUtils.d(TAG, "Finish sending log items...");
                } else {
                    LogUtils.d(TAG, "Failed sending log items, response code = "
                            + (response == null ? "" : response.getResponseCode()));
                }
                // Reached only when there were items to send and a URL. It then queues up to 10
                // reports on the report thread whether or not the log upload succeeded.
                startReportTask(10, false);
            } finally{
                sLogLock.unlock();
            }
        }
    }

    /**
     * Result of one HTTP exchange: the status code or ERR_NETWORK, the body text on success, the
     * caller's extra bundle, and the exception from a failed connection.
     */
    private static final class Response{

        private int responseCode;
        private String responseMsg;
        private Bundle extra;
        private Exception exception;

        public Response(int code, String msg, Bundle bundle, Exception exception){
            this.responseCode = code;
            this.responseMsg = msg;
            this.extra = bundle;
            this.exception = exception;
        }

        /**
         * 206 counts as success as well as 200, the same rule the upload paths use before deleting
         * sent rows.
         */
        public boolean isSuccess(){
            return responseCode == 200 || responseCode == 206;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }

        public void setResponseMsg(String responseMsg) {
            this.responseMsg = responseMsg;
        }

        public Bundle getExtra() {
            return extra;
        }

        public void setExtra(Bundle extra) {
            this.extra = extra;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }

    /**
     * Encoded, unquoted form of the next method.
     */
    public static String buildRequestParams(Map<String, String> requestParams){
        return buildRequestParams(requestParams, false, true);
    }
    /**
     * Joins keys as key=value pairs with '&', URL-encoding them in UTF-8 when bEncode is set and
     * wrapping values in double quotes when hasQuoteInValue is set. A null value leaves only the
     * key. For example, {a:"x y"} with the default flags gives a=x+y. Entry order follows the
     * map's key set.
     */
    public static String buildRequestParams(Map<String, String> requestParams, boolean hasQuoteInValue, boolean bEncode){
        if(requestParams == null){
            return null;
        }
        Set<String> keys = requestParams.keySet();
        if(keys == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for(String key : keys){
            // Null keys are skipped before any separator is added, so they leave no stray '&'.
            if(key == null) {
                continue;
            }
            if(isFirst){
                isFirst = false;
            } else {
                sb.append("&");
            }
            if(bEncode){
                try {
                    sb.append(URLEncoder.encode(key, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(key);
            }
            String v = requestParams.get(key);
            if(v != null){
                sb.append("=");
                if(hasQuoteInValue) sb.append("\"");
                if(bEncode){
                    try {
                        sb.append(URLEncoder.encode(v, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    sb.append(v);
                }
                if(hasQuoteInValue) sb.append("\"");
            }
        }
        return sb.toString();
    }
    /**
     * Returns null without a request when the URL is null, retry is negative or no network info is
     * available. A non-success status makes a new call with retry-1, so retry 3 allows four
     * attempts. The earlier connection is disconnected only after the nested call returns.
     */
    private Response postHttpRequestSync(URL url, String data, Bundle extra, boolean isGzip, int retry){
        if(url == null || retry < 0 || Info.getNetworkInfo(ApplicationHolder.getInstance().get()) == null){
            return null;
        }
        Response response = null;
        long begin = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            connection.setDoOutput(true);

            // Obtaining the output stream opens the connection and the body is written here. The
            // later connect call has no further effect on an HttpURLConnection that is already
            // connected.
            OutputStream os = connection.getOutputStream();
            if(isGzip){
                writeStringToStreamWithGzip(data, os);
            } else {
                writeStringToStream(data, os);
            }
            connection.connect();

            int code = connection.getResponseCode();
            LogUtils.d(TAG, "HttpsRequest received,responseCode=" + code + ",interval=" + (System.currentTimeMillis() - begin));
            // Only 200 and 206 read the body. Other codes either retry or return the code with a
            // null message.
            if(code == 200 || code == 206){
                response = new Response(code, handleInputStream(connection.getInputStream()), extra, null);
            } else if(retry > 0){
                response = postHttpRequestSync(url, data, extra, isGzip, retry-1);
            } else {
                response = new Response(code, null, extra, null);
            }
        } catch (IOException e) {
            // An IOException is not retried. The result carries ERR_NETWORK and the exception but
            // drops the caller's extra bundle.
            response = new Response(ERR_NETWORK, null, null, e);
        } finally{
            if(connection != null){
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Same preconditions and retry rule as the POST path, but it sends no body and prints
     * IOExceptions.
     */
    public Response getHttpRequestSync(URL url, Bundle extra, int retry){
        if(url == null || retry < 0 || Info.getNetworkInfo(ApplicationHolder.getInstance().get()) == null){
            return null;
        }
        Response response = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();

            int code = connection.getResponseCode();
            if(code == 200 || code == 206){
                response = new Response(code, handleInputStream(connection.getInputStream()), extra, null);
            } else if(retry > 0){
                response = getHttpRequestSync(url, extra, retry-1);
            } else {
                response = new Response(code, null, extra, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response = new Response(ERR_NETWORK, null, null, e);
        } finally {
            if(connection != null){
                connection.disconnect();
            }
        }
        return response;
    }
    /**
     * Appends the built form to the URL with '?' or, when the URL already has a query, '&'. An
     * empty form leaves the URL as is. A malformed result leaves searchUrl null, which makes the
     * next call return null.
     */
    private Response getHttpRequestSync(URL url, Map<String, String> form, Bundle extra, int retry){
        if(url == null){
            return null;
        }
        URL searchUrl = null;
        String searchStr = LogManager.buildRequestParams(form);
        if(TextUtils.isEmpty(searchStr)){
            searchUrl = url;
        } else {

            try {
                if(url.getQuery() == null) {
                    searchUrl = new URL(url.toString() + "?" + searchStr);
                }else {
                    searchUrl = new URL(url.toString() + "&" + searchStr);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return getHttpRequestSync(searchUrl, extra, retry);
    }
}
