package com.galnotra.sdk;

import android.content.Context;
import android.os.Environment;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 文件读写：raw资源、SDK根目录下的properties文件
 */
public final class ProtocolReader {
    private static final String TAG = "ProtocolReader";
    private static final String ROOT_DIR = "lilith_sdk";
    private static final String ODD_DEVICE_FILE = ".odd_device";
    private static final String EMULATOR_FILE = ".emulator";

    private ProtocolReader() {
    }

    /**
     * SDK在外部存储上的根目录，以分隔符结尾
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_DIR + File.separator;
    }

    public static File getOddDeviceFile() {
        return new File(getRootPath() + ODD_DEVICE_FILE);
    }

    public static File getEmulatorFile() {
        return new File(getRootPath() + EMULATOR_FILE);
    }

    public static String readRawResource(Context context, int rawId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean copyRawResource(Context context, int rawId, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawId);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static Properties readProperties(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            LogUtils.w(TAG, "warning:", e);
            return null;
        } finally {
            close(in);
        }
    }

    public static void writeProperties(Properties properties, File file, boolean append) {
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file, append);
            properties.store(out, null);
        } catch (IOException e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            close(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
