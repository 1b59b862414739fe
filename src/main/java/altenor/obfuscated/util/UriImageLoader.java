/*
 * Decodes an image from a content Uri on a new thread, downsampled so its larger side is roughly
 * one column wide. The bitmap, possibly null, goes to the callback on that worker thread. A first
 * pass reads only the dimensions. The column width is computed once from the screen and cached in
 * a static, which requires the context to be an Activity.
 */
package altenor.obfuscated.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriImageLoader {

    public static abstract interface Callback {
        public abstract void onLoaded(Bitmap bitmap);
    }

    // Decodes the image downsampled to about one grid column's width.
    static class LoaderThread extends Thread {
        final Callback callback;
        final Context context;
        final Uri uri;

        LoaderThread(Context context, Uri uri, Callback callback) {
            this.context = context;
            this.uri = uri;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            try {
                InputStream is = this.context.getContentResolver().openInputStream(this.uri);
                BitmapFactory.decodeStream(is, null, opt);
                if (is != null) is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Computed on first use and then kept for every later load, since nothing resets it.
            if (UriImageLoader.columnWidth == 0) {
                UriImageLoader.computeColumnWidth(this.context);
            }
            InputStream is2;
            // This is the integer ratio of the larger image side to the column. A 4000x3000 photo
            // with 300 px columns gives max(13, 10) = 13, which BitmapFactory rounds down to a
            // power of two, 8, for a 500x375 result.
            int sampleSide = Math.max(opt.outWidth / UriImageLoader.columnWidth, opt.outHeight / UriImageLoader.columnWidth);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = sampleSide;
            Bitmap bitmap = null;
            try {
                is2 = ((Activity) this.context).getContentResolver().openInputStream(this.uri);
                bitmap = BitmapFactory.decodeStream(is2, null, opt);
                if (is2 != null) is2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (this.callback != null) {
                this.callback.onLoaded(bitmap);
            }
        }
    }

    public static int columnWidth;

    static {
        columnWidth = 0;
    }

    private static int dpToPx(int dp, float density) {
        return (int) ((((float) dp) * density) + 0.5);
    }

    private static void computeColumnWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Three columns share the screen width minus 44 dp of spacing; 1080 px wide at density 3
        // gives (1080 - 132) / 3 = 316.
        columnWidth = (dm.widthPixels - dpToPx(44, dm.density)) / 3;
    }

    public static void loadBitmap(Context context, Uri uri, Callback callback) {
        Log.e("TAG", "uri:" + uri.toString());
        new LoaderThread(context, uri, callback).start();
    }
}
