package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Plays the phone's camera, gallery and crop apps, and its mounted external storage: each answers the intent the program
 * starts as that app does, with a photo made for the run. The camera writes a JPEG to EXTRA_OUTPUT; the gallery answers
 * ACTION_PICK with a content URI of its media provider, which tells the file in its `_data` column; the crop app crops
 * the image of the intent's data square, scales it to outputX x outputY and writes it to EXTRA_OUTPUT.
 * The phone declares its camera (FEATURE_CAMERA).
 */
final class CameraApps implements HostPart {
    private static final String GALLERY_AUTHORITY = "media";
    private static final Uri GALLERY_PHOTO = Uri.parse("content://media/external/images/media/1");
    /** The phone's external storage, the same through a JVM's runs (as FileProvider keeps its roots for good). */
    private static final File STORAGE = new File("target/external-storage").getAbsoluteFile();

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        return false;
    }

    @Override
    public boolean settle(Host host) {
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return false;
    }

    @Override
    public boolean launch(Host host, Intent intent, Activity caller, int requestCode) {
        String action = intent.getAction();
        try {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                writeJpeg(host, photo(), (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                answer(host, "camera", intent, caller, null);
            } else if (Intent.ACTION_PICK.equals(action) && "image/*".equals(intent.getType())) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        "IMG_0001.jpg");
                file.getParentFile().mkdirs();
                writeJpeg(host, photo(), Uri.fromFile(file));
                ShadowContentResolver.registerProviderInternal(GALLERY_AUTHORITY, new MediaProvider(file));
                answer(host, "gallery", intent, caller, new Intent().setData(GALLERY_PHOTO));
            } else if ("com.android.camera.action.CROP".equals(action)) {
                Bitmap image;
                InputStream in = host.app().getContentResolver().openInputStream(intent.getData());
                try {
                    image = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                int side = Math.min(image.getWidth(), image.getHeight());
                Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
                        (image.getHeight() - side) / 2, side, side);
                Bitmap cropped = Bitmap.createScaledBitmap(square, intent.getIntExtra("outputX", side),
                        intent.getIntExtra("outputY", side), true);
                writeJpeg(host, cropped, (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                answer(host, "crop", intent, caller, null);
            } else {
                return false;
            }
        } catch (IOException e) {
            host.out().println("android: " + action + " failed: " + e);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
        }
        return true;
    }

    private static void answer(Host host, String app, Intent intent, Activity caller, Intent data) {
        host.out().println(app + ": RESULT_OK" + (data != null ? " " + data.getData() : ""));
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, data);
    }

    /** The photo made for the run: 640 x 480, a colour band on each half. */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        for (int x = 320; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                bitmap.setPixel(x, y, Color.rgb(230, 180, 60));
            }
        }
        return bitmap;
    }

    private static void writeJpeg(Host host, Bitmap bitmap, Uri uri) throws IOException {
        OutputStream out = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                : host.app().getContentResolver().openOutputStream(uri);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /** The gallery's media provider: answers each photo's file in its `_data` column. */
    private static final class MediaProvider extends ContentProvider {
        private final File file;

        MediaProvider(File file) {
            this.file = file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
