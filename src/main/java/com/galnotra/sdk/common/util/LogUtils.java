package com.galnotra.sdk.common.util;

import android.app.Application;
import android.util.Log;

import com.galnotra.sdk.logger.ApplicationHolder;
import com.galnotra.sdk.logger.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * SDK日志工具：logcat输出，最近日志缓存，滚动日志文件，远程错误日志(re)与崩溃日志(crash)
 */
public final class LogUtils {
    public static final SimpleDateFormat LOG_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static final String TAG = "LilithSDK";
    private static final int CACHE_SIZE = 100;
    private static final int LOG_FILE_COUNT = 4;
    private static final long LOG_FILE_MAX_SIZE = 512 * 1024;

    private static final LinkedList<String> sCache = new LinkedList<>();

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        cache("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        cache("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        cache("E", tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
        cache("W", tag, msg + " " + Log.getStackTraceString(tr));
    }

    public static void re(String tag, String msg) {
        re(tag, msg, (JSONObject) null);
    }

    public static void re(String tag, String msg, Throwable tr) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("exception", Log.getStackTraceString(tr));
        } catch (JSONException ignored) {
        }
        re(tag, msg, extra);
    }

    /**
     * 远程错误日志：写logcat，并存入LogManager等待上传
     */
    public static void re(String tag, String msg, JSONObject extra) {
        Log.e(tag, String.valueOf(msg));
        cache("E", tag, msg);
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            json.put("msg", msg);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException ignored) {
        }
        LogManager.getInstance().insertLog(now, json.toString());
    }

    /**
     * 崩溃日志：存入LogManager，并立即写入日志文件
     */
    public static void crash(long threadId, String threadName, Throwable tr) {
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        String stack = sw.toString();
        Log.e(TAG, "crash in thread " + threadId + "(" + threadName + "): " + stack);
        cache("C", threadName, stack);
        JSONObject json = new JSONObject();
        try {
            json.put("thread_id", threadId);
            json.put("thread_name", threadName);
            json.put("stack", stack);
        } catch (JSONException ignored) {
        }
        LogManager.getInstance().insertCrash(System.currentTimeMillis(), json.toString());
        postWriteTask();
    }

    public static List<String> getCacheList() {
        synchronized (sCache) {
            return new ArrayList<>(sCache);
        }
    }

    /**
     * 滚动日志文件，index 0为最新
     */
    public static File getLogFile(int index) {
        Application app = ApplicationHolder.getInstance().get();
        File dir = app == null ? new File(System.getProperty("java.io.tmpdir")) : app.getFilesDir();
        return new File(dir, "lilith_sdk_log_" + index + ".txt");
    }

    /**
     * 将缓存的日志写入日志文件
     */
    public static void postWriteTask() {
        List<String> lines;
        synchronized (sCache) {
            lines = new ArrayList<>(sCache);
            sCache.clear();
        }
        if (lines.isEmpty()) {
            return;
        }
        File file = getLogFile(0);
        if (file.length() > LOG_FILE_MAX_SIZE) {
            for (int i = LOG_FILE_COUNT - 1; i > 0; i--) {
                File older = getLogFile(i - 1);
                if (older.exists()) {
                    older.renameTo(getLogFile(i));
                }
            }
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(getLogFile(0), true);
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Log.w(TAG, "write log file failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void cache(String level, String tag, String msg) {
        String line = LOG_SDF.format(new Date()) + '\t' + level + '\t' + tag + '\t' + msg;
        synchronized (sCache) {
            sCache.add(line);
            while (sCache.size() > CACHE_SIZE) {
                sCache.removeFirst();
            }
        }
    }
}
