/*
 * Loads, measures, shrinks and encodes Android bitmaps, and provides helpers that launch an image
 * picker and turn its result Intent into a bitmap. Each loader first reads only the image bounds
 * through getBitmapSize. It then picks a power-of-two inSampleSize by halving while both halved
 * sides still reach the request, and decodes once with that sample size. downsample applies the
 * same halving rule to a bitmap already in memory, scaling it with a Matrix. The Intent helpers
 * send a content Uri through loadBitmap and an inline Bitmap extra through downsample; every
 * method is static and keeps no state.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Decodes the image behind a content Uri at reduced resolution. Returns null when an argument
     * is null, a size is not positive, the Uri cannot be opened, or decoding yields nothing.
     * Throwables other than FileNotFoundException are rethrown after the stream is closed.
     */
    public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) {
        int width;
        int height;
        Bitmap bitmap = null;
        if (resolver != null && uri != null && reqWidth > 0 && reqHeight > 0) {
            int inSampleSize = 1;
            Point bounds = getBitmapSize(resolver, uri);
            if (bounds == null) {
                return null;
            }
            // Halving stops as soon as another halving would drop either side below the request,
            // so the decoded image still covers reqWidth by reqHeight when the source does.
            // Example: bounds 4000x3000 with request 1000x1000; at 1 the halves are 2000x1500, so
            // the sample becomes 2; at 2 they are 1000x750, and 750 < 1000 stops the loop, giving
            // about 2000x1500.
            while (true) {
                width = bounds.x / inSampleSize / 2;
                height = bounds.y / inSampleSize / 2;
                if (width < reqWidth || height < reqHeight) {
                    break;
                }
                inSampleSize *= 2;
                // The loop ends once the sample passes 2^5, so the largest value it can reach is
                // 64 (32 doubled).
                if (((double) inSampleSize) > Math.pow(2.0d, 5.0d)) {
                    break;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            InputStream is = null;
            try {
                is = resolver.openInputStream(uri);
                // With inSampleSize set, each side of the decoded bitmap is roughly the source
                // side divided by the sample.
                bitmap = BitmapFactory.decodeStream(is, null, options);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return bitmap;
    }

    /**
     * Same sampling and decoding as the Uri overload, but reads a file path through
     * FileInputStream; a null or empty path returns null.
     */
    public static Bitmap loadBitmap(String imagePath, int reqWidth, int reqHeight) {
        int width;
        int height;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath) && reqWidth > 0 && reqHeight > 0) {
            int inSampleSize = 1;
            Point bounds = getBitmapSize(imagePath);
            if (bounds == null) {
                return null;
            }
            while (true) {
                width = bounds.x / inSampleSize / 2;
                height = bounds.y / inSampleSize / 2;
                if (width < reqWidth || height < reqHeight) {
                    break;
                }
                inSampleSize *= 2;
                if (((double) inSampleSize) > Math.pow(2.0d, 5.0d)) {
                    break;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            InputStream is = null;
            try {
                is = new FileInputStream(imagePath);
                bitmap = BitmapFactory.decodeStream(is, null, options);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return bitmap;
    }

    /**
     * Decodes a file sized for the screen, requesting the longer display side for both dimensions
     * so the image fits either orientation. Without a Context the request falls back to 1024x1024.
     */
    public static Bitmap loadScreenBitmap(String filePath, Context context) {
        int screenWidth = 1024;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService("window");
            Display display = wm.getDefaultDisplay();
            // Display.getSize exists from API 13; older releases use getWidth and getHeight
            // instead.
            if (Build.VERSION.SDK_INT >= 13) {
                Point size = new Point();
                display.getSize(size);
                screenWidth = Math.max(size.x, size.y);
            } else {
                screenWidth = Math.max(display.getWidth(), display.getHeight());
            }
        }
        return loadBitmap(filePath, screenWidth, screenWidth);
    }

    /**
     * Reads only the image header (inJustDecodeBounds), so no pixel memory is allocated, and
     * returns its width and height. Returns null for null arguments or when the Uri cannot be
     * opened. If the stream opens but holds no decodable image, a Point is still returned with
     * whatever outWidth and outHeight the decoder left.
     */
    public static Point getBitmapSize(ContentResolver resolver, Uri uri) {
        Point bounds = null;
        if (resolver != null && uri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = null;
            try {
                is = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(is, null, options);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The Point is built only after decodeStream returns, so a FileNotFoundException
                // leaves the result null.
                bounds = new Point();
                bounds.x = options.outWidth;
                bounds.y = options.outHeight;
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return bounds;
    }

    /**
     * File-path counterpart of the Uri overload, with the same null and failure results.
     */
    public static Point getBitmapSize(String imagePath) {
        Point bounds = null;
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = null;
            try {
                is = new FileInputStream(imagePath);
                BitmapFactory.decodeStream(is, null, options);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                bounds = new Point();
                bounds.x = options.outWidth;
                bounds.y = options.outHeight;
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return bounds;
    }

    /**
     * Shrinks an in-memory bitmap by the same power-of-two rule and cap as loadBitmap and returns
     * a new scaled bitmap. It returns null rather than the input when the bitmap is null or a size
     * is not positive.
     */
    public static Bitmap downsample(Bitmap bitmap, int reqWidth, int reqHeight) {
        int width;
        int height;
        if (bitmap == null || reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        while (true) {
            width = sourceWidth / inSampleSize / 2;
            height = sourceHeight / inSampleSize / 2;
            if (width < reqWidth || height < reqHeight) {
                break;
            }
            inSampleSize *= 2;
            if (((double) inSampleSize) > Math.pow(2.0d, 5.0d)) {
                break;
            }
        }
        // Integer truncation applies: a width of 1001 at sample 2 gives 500, so the x scale is
        // 500/1001.
        int targetWidth = (int) ((1.0d * ((double) sourceWidth)) / ((double) inSampleSize));
        int targetHeight = (int) ((1.0d * ((double) sourceHeight)) / ((double) inSampleSize));
        Matrix matrix = new Matrix();
        // Scale factors are relative to the source size
        matrix.postScale((float) targetWidth / sourceWidth, (float) targetHeight / sourceHeight);
        // Passing true filters the scaled pixels rather than sampling the nearest one.
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * Encodes the bitmap to a byte array, as WebP on API 14 and later and as JPEG before that;
     * quality goes straight to Bitmap.compress. When recycled is true the source bitmap is
     * recycled after compressing, so callers must not draw it afterwards. A null bitmap throws.
     */
    public static byte[] compressToBytes(Bitmap bitmap, int quality, boolean recycled) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if (Build.VERSION.SDK_INT >= 14) {
            compressFormat = Bitmap.CompressFormat.WEBP;
        }
        bitmap.compress(compressFormat, quality, baos);
        if (recycled) {
            bitmap.recycle();
        }
        // The encoded data already sits in baos, so recycling above does not affect these bytes.
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return bytes;
        }
    }

    /**
     * Starts a system pick activity for any image MIME type; the choice comes back in
     * onActivityResult under requestCode, and its Intent can be passed to getBitmapFromIntent. A
     * null activity does nothing.
     */
    public static final void pickImage(Activity activity, int requestCode) {
        if (activity != null) {
            Intent pickIntent = new Intent("android.intent.action.PICK");
            pickIntent.setType("image/*");
            activity.startActivityForResult(pickIntent, requestCode);
        }
    }

    /**
     * Turns a result Intent into a bitmap sized against the longer display side. A data Uri is
     * decoded through loadBitmap, with Exceptions and OutOfMemoryError reduced to a null result.
     * Without a Uri, a Bitmap stored under the "data" extra is downsampled. Null arguments give
     * null.
     */
    public static final Bitmap getBitmapFromIntent(Activity activity, Intent data) {
        Bitmap bitmap = null;
        if (data != null && activity != null) {
            Uri result = data.getData();
            Display display = activity.getWindowManager().getDefaultDisplay();
            int maxDimension = Math.max(display.getWidth(), display.getHeight());
            if (result == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("data")) {
                    Object obj = bundle.get("data");
                    if (obj instanceof Bitmap) {
                        // This branch has no catch, so errors from downsample reach the caller.
                        bitmap = downsample((Bitmap) obj, maxDimension, maxDimension);
                    }
                }
            } else {
                try {
                    bitmap = loadBitmap(activity.getContentResolver(), result, maxDimension, maxDimension);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Same as getBitmapFromIntent but with a caller-chosen width and height; a non-positive size
     * makes both branches return null.
     */
    public static final Bitmap getBitmapFromIntentSized(Activity activity, Intent data, int width, int height) {
        Bitmap bitmap = null;
        if (data != null && activity != null) {
            Uri result = data.getData();
            if (result == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("data")) {
                    Object obj = bundle.get("data");
                    if (obj instanceof Bitmap) {
                        bitmap = downsample((Bitmap) obj, width, height);
                    }
                }
            } else {
                try {
                    bitmap = loadBitmap(activity.getContentResolver(), result, width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
