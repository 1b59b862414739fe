/*
 * Static helpers that read facts about the running Android app: package version, values from
 * resources and manifest meta-data, a text file and a properties file from assets, the app label,
 * locale, launcher activity, debug flag, a length-framed trailer at the end of the APK file, and
 * the current process name. The typed resource getters all funnel into the generic getConfigValue,
 * which maps the requested class to a resource type name. Apart from getConfigValue rejecting
 * unsupported classes, lookups that fail are absorbed: caught exceptions have their stack traces
 * printed and the method returns a fallback such as 0, false, null or the caller's default. The
 * class keeps no state, so calls need no particular order.
 */
package com.galnotra.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class AppUtils {

    /**
     * Get the version code of application.
     */
    public static final int getVersionCode(Context ctx) {
        // Stays 0 when the context is null or the own package cannot be found, so callers cannot
        // tell a missing package from a real version code of 0.
        int versionCode = 0;
        if (ctx != null) {
            PackageInfo info;
            try {
                info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                if (info != null) {
                    versionCode = info.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Get the version name of application.
     */
    public static final String getVersionName(Context ctx) {
        // Null is the result for a null context, an unknown package or a package without a
        // versionName.
        String versionName = null;
        if (ctx != null) {
            PackageInfo info;
            try {
                info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                if (info != null) {
                    versionName = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * Get the version code of lilith sdk.
     */
    public static final int getSDKVersionCode(Context ctx) {
        // Read from an integer resource, so the value comes from the app's resources rather than
        // the package manifest.
        return getConfigValue(ctx, "lilith_sdk_version_code", Integer.class, 0);
    }

    /**
     * Get the version name of lilith sdk.
     */
    public static final String getSDKVersionName(Context ctx) {
        return getConfigValue(ctx, "lilith_sdk_version_name", String.class, null);
    }

    /**
     * Get configuration value which defined in string.xml.
     */
    public static final String getConfigValue(Context ctx, String key, String def) {
        // Narrow wrapper fixing the class to String; getGameID relies on this overload because a
        // null default cannot match the boolean or int versions.
        return getConfigValue(ctx, key, String.class, def);
    }

    /**
     * Get configuration value which defined in bool.xml.
     */
    public static final boolean getConfigValue(Context ctx, String key, boolean def) {
        return getConfigValue(ctx, key, Boolean.class, def);
    }

    /**
     * Get configuration value which defined in integer.xml.
     */
    public static final int getConfigValue(Context ctx, String key, int def){
        return getConfigValue(ctx, key, Integer.class, def);
    }

    /**
     * The class decides the resource type folder searched: String maps to "string", Integer or
     * Long to "integer", Boolean to "bool"; any other class, or a null class, throws
     * IllegalArgumentException before the context or key is even checked.
     */
    public static final <T> T getConfigValue(Context ctx, String key, Class<T> clz, T def) {
        String type = null;
        if (clz != null) {
            if (String.class.isAssignableFrom(clz)) {
                type = "string";
            } else if (Integer.class.isAssignableFrom(clz) || Long.class.isAssignableFrom(clz)) {
                type = "integer";
            } else if (Boolean.class.isAssignableFrom(clz)) {
                type = "bool";
            }
        }
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("return type not valid...");
        }
        // A null context or an empty key skips the lookup and returns def without touching
        // resources.
        if (ctx != null && !TextUtils.isEmpty(key)) {
            Resources res = ctx.getResources();
            // getIdentifier returns 0 when no resource of that name and type exists in the app's
            // package, which the check below treats as "not defined".
            int resId = res.getIdentifier(key, type, ctx.getPackageName());
            if (resId > 0) {
                try {
                    if ("string".equals(type)) {
                        // The cast to T is unchecked; it matches because type was derived from clz
                        // above.
                        return (T) res.getString(resId);
                    } else if ("integer".equals(type)) {
                        return (T) Integer.valueOf(res.getInteger(resId));
                    } else if ("bool".equals(type)) {
                        return (T) Boolean.valueOf(res.getBoolean(resId));
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a missing resource, a NotFoundException, a null context or an empty key.
        return def;
    }

    /**
     * Get configuration value which defined in the &lt;Application&gt; tag of AndroidManifest.xml.
     */
    public static final <T> T getMetaValue(Context ctx, String key, Class<T> clz, T def) {
        // Meta-data is read from the application element only; activity-level meta-data is not
        // seen here.
        if (ctx != null && !TextUtils.isEmpty(key)) {
            ApplicationInfo ai;
            try {
                ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null && ai.metaData.containsKey(key)) {
                    // Bundle.get returns whatever type the manifest value was parsed as, and the
                    // cast is unchecked, so clz and def must match that stored type or the caller
                    // gets a ClassCastException on use.
                    return (T) ai.metaData.get(key);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * Get the name of app.
     */
    public static final String getAppName(Context ctx){
        String appName = null;
        if(ctx != null){
            ApplicationInfo ai;
            try {
                // Flags 0 is enough because only the label is needed, not meta-data.
                ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
                if(ai != null){
                    // getApplicationLabel resolves the label resource, so the name follows the
                    // current locale's strings.
                    CharSequence label = ctx.getPackageManager().getApplicationLabel(ai);
                    if(label != null){
                        appName = label.toString();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appName;
    }

    /**
     * Read string content from assets.
     *
     * @param ctx the context of application
     * @param path the relative path of file which in assets folder
     * */
    public static final String readStringFromAssets(Context ctx, String path) {
        String str = null;
        if (ctx != null && path != null) {
            BufferedReader reader = null;
            try {
                // The reader decodes bytes with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(path)));
                final int BUFFER_SIZE = 8094;
                char[] buf = new char[BUFFER_SIZE];
                int realSize;
                StringBuilder sb = new StringBuilder();
                // read returns -1 at end of stream, which ends the loop; an empty asset yields an
                // empty string, while a missing asset or read error leaves str null.
                while ((realSize = reader.read(buf)) > 0) {
                    sb.append(buf, 0, realSize);
                }
                str = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return str;
    }

    /**
     * Get the channel id of application.
     */
    public static final String getChannelID(Context ctx) {
        String channel = null;
        if(ctx != null){
            InputStream is = null;
            try {
                is = ctx.getAssets().open("channel.properties");
                Properties properties = new Properties();
                properties.load(is);
                // Null when the key is absent, as well as when the file cannot be opened or
                // parsed.
                channel = properties.getProperty("channel_id", null);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return channel;
    }

    /**
     * Get the game id.
     */
    public static final String getGameID(Context ctx) {
        // Null default means a missing game id resource returns null.
        return getConfigValue(ctx, "lilith_sdk_game_id", null);
    }

    /**
     * Get locale which was set by user.
     *
     * @param ctx
     * @return locale of application
     * */
    public static final Locale getAppLocale(Context ctx) {
        Locale locale;
        if (ctx != null) {
            Resources res = ctx.getResources();
            if (res != null) {
                Configuration conf = res.getConfiguration();
                if (conf != null) {
                    // Configuration.locale reflects the resources' current locale; when it is
                    // unavailable the JVM default locale is used instead, so the result is never
                    // null.
                    locale = conf.locale;
                    if (locale != null) {
                        return locale;
                    }
                }
            }
        }

        locale = Locale.getDefault();
        return locale;
    }

    /**
     * Get main activity information.
     * */
    public static final ActivityInfo getMainActivityInfo(Context context){
        ActivityInfo ai = null;
        if(context != null){
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            // Matches activities in this package that declare MAIN plus LAUNCHER, i.e. the
            // launcher entry points.
            List<ResolveInfo> ris = context.getPackageManager().queryIntentActivities(intent, 0);
            // When several launcher activities exist, the first in the PackageManager's result
            // order is taken; no match gives null.
            if(ris != null && !ris.isEmpty() && ris.get(0) != null){
                ai = ris.get(0).activityInfo;
            }
        }

        return ai;
    }

    /**
     * Get comment of APK.
     * */
    public static final String getApkComment(Context context){
        String comment = null;
        if(context != null){
            // Path of the installed APK file, read directly as a random-access file.
            String apkPath = context.getPackageCodePath();
            if(!TextUtils.isEmpty(apkPath)){
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(apkPath, "r");
                    // The last two bytes are read as a little-endian length, hence reverseBytes on
                    // the big-endian readShort.
                    raf.seek(raf.length() - 2); //Jump to the comment length
                    short commentLen = Short.reverseBytes(raf.readShort());
                    // Zero or negative lengths, including values above 32767 that wrap negative in
                    // a short, leave the comment null.
                    if(commentLen > 0){
                        // Layout expected at the end of the file is: a 2-byte head, commentLen
                        // data bytes, then the 2-byte length; e.g. file length 1000 and commentLen
                        // 10 seeks to 986.
                        raf.seek(raf.length()  - commentLen - 2 - 2); // Jump to the comment head
                        short commentLenAgain = Short.reverseBytes(raf.readShort());
                        // The head must equal commentLen + 2, so in that example the short at 986
                        // must read 12; the data is then bytes 988 through 997, just before the
                        // trailing length.
                        if(commentLenAgain == commentLen + 2){
                            byte[] data = new byte[commentLen];
                            raf.read(data);
                            // Decoded with the platform default charset.
                            comment = new String(data);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if(raf != null){
                        try {
                            raf.close();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return comment;
    }

    /**
     * Check whether the application is debuggable.
     *
     * @param ctx
     *
     * @return return true if it is debuggable
     * */
    public static final boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        if (ctx != null) {
            ApplicationInfo ai = ctx.getApplicationInfo();
            if (ai != null) {
                // Tests the debuggable bit taken from the manifest's android:debuggable setting.
                debuggable = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
            }
        }

        return debuggable;
    }

    /**
     * Check whether the package is installed.
     */
    public static final boolean isPackageInstalled(Context ctx, String packageName) {
        boolean flag = false;
        if (ctx != null && !TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = ctx.getPackageManager();
            try {
                // NameNotFoundException is the not-installed signal and leaves flag false.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (packageInfo != null) {
                    flag = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Get the process name of current application.
     */
    public static final String getRunningProcessName(Context context) {
        String processName = null;
        int pid = android.os.Process.myPid();

        // The kernel exposes the process's command line here; for an app process its first
        // argument is the process name.
        File file = new File("/proc/" + pid + "/cmdline");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            int str;
            StringBuilder builder = new StringBuilder();
            // Arguments in cmdline are NUL-separated, and read returning 0 for the NUL char stops
            // the loop, so only the first argument is kept; -1 at end of file stops it as well.
            while ((str = reader.read()) > 0) {
                builder.append((char) str);
            }

            if (builder.length() > 0) {
                processName = builder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Falls back to ActivityManager only when the proc file gave nothing, matching the entry
        // whose pid equals this process's pid.
        if (processName == null && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null && !list.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
                    if (runningAppProcessInfo != null && runningAppProcessInfo.pid == pid) {
                        processName = runningAppProcessInfo.processName;
                        break;
                    }
                }
            }
        }
        return processName;
    }
}
