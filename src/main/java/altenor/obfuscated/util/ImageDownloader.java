/*
 * Loads bitmaps by URL through three layers: an in-memory LRU cache, a disk cache, and a network
 * download that writes into that disk cache. init must run before getInstance, which otherwise
 * throws. On a memory hit, load answers synchronously. On a miss, LoadRunnable runs through Task,
 * tries disk and then network, and stores any bitmap in memory. It then reports success or failure
 * through LoadedRunnable or ErrorRunnable, which are submitted through Task with mode 1.
 */
package altenor.obfuscated.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.ticket.Task;
import altenor.obfuscated.webapi.ApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDownloader {

    private static ImageDownloader instance;
    private static LruCache<String, Bitmap> memoryCache;

    /**
     * Entries are sized in KB, so the constructor's maximum is a KB budget; a 1024x1024 ARGB
     * bitmap of 4194304 bytes counts as 4096.
     */
    static class BitmapMemoryCache extends LruCache<String, Bitmap> {
        BitmapMemoryCache(int maxSizeKb) {
            super(maxSizeKb);
        }

        protected int sizeInKb(String url, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }

        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return sizeInKb(url, bitmap);
        }
    }

    public static abstract interface Listener {
        public abstract void onError();

        public abstract void onLoaded(Bitmap bitmap);
    }

    // Looks in the disk cache first, then downloads.
    class LoadRunnable implements Runnable {
        final String url;
        final Listener listener;

        LoadRunnable(String url, Listener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            InputStream stream = CacheManager.getInstance().openInputStream(this.url);
            if (stream != null) {
                bitmap = BitmapFactory.decodeStream(stream);
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap == null) {
                bitmap = ImageDownloader.this.downloadBitmap(this.url);
            }
            if (bitmap != null) {
                // Skips the put when another load for the same URL already cached a bitmap, so the
                // first one stays.
                if (memoryCache.get(this.url) == null) {
                    memoryCache.put(this.url, bitmap);
                }
                Task.create(new LoadedRunnable(bitmap, this.listener)).setMode(1).execute();
            } else {
                Task.create(new ErrorRunnable(this.listener)).setMode(1).execute();
            }
        }
    }

    class LoadedRunnable implements Runnable {
        final Bitmap bitmap;
        final Listener listener;

        LoadedRunnable(Bitmap bitmap, Listener listener) {
            this.bitmap = bitmap;
            this.listener = listener;
        }

        @Override
        public void run() {
            this.listener.onLoaded(this.bitmap);
        }
    }

    class ErrorRunnable implements Runnable {
        final Listener listener;

        ErrorRunnable(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            this.listener.onError();
        }
    }

    private ImageDownloader() {
    }

    /**
     * Replaces both statics on every call, so calling it again discards all cached bitmaps; for a
     * 256 MB heap the budget is 262144 KB / 8 = 32768 KB.
     */
    public static synchronized void init() {
        // Memory cache gets an eighth of the max heap, counted in KB.
        memoryCache = new BitmapMemoryCache(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8);
        instance = new ImageDownloader();
    }

    public static ImageDownloader getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("ImageDownloader did not initialized.");
    }

    public void load(String url, Listener listener) {
        Bitmap cachedBitmap = memoryCache.get(url);
        if (cachedBitmap == null) {
            Task.create(new LoadRunnable(url, listener)).execute();
        } else {
            // A memory hit calls the listener on the caller's thread before load returns; a miss
            // calls back later through Task.
            listener.onLoaded(cachedBitmap);
        }
    }

    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        // The download writes into the disk cache's output stream, and that stream is closed
        // before the entry is reopened for decoding. No decode is attempted unless download
        // returned true.
        OutputStream output = CacheManager.getInstance().openOutputStream(url);
        boolean downloaded = ApiClient.getInstance2().download(url, output);
        try {
            if (output != null) output.close();
            if (downloaded) {
                InputStream input = CacheManager.getInstance().openInputStream(url);
                bitmap = BitmapFactory.decodeStream(input);
                if (input != null) input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
