/*
 * Gets a square profile image from the camera or the gallery, crops it with the system crop
 * activity, and reports a file path or an ErrorCode to the listener. The host first sets the
 * activity, listener, output size and application id, then calls getPortraitFromCamera or
 * getPortraitFromGallery; each of these reserves a new JPEG location in imagePath/imageUri through
 * ensureUri. The host must forward its onActivityResult here, which drives the chain of steps. A
 * gallery pick is copied into the reserved file and a camera shot is written there directly; both
 * then go to cropping. A successful crop goes to ensureImage, which may downscale before
 * reporting. Because imagePath and imageUri live on the shared instance, a second request started
 * before the first finishes replaces them.
 */
package games.aoi.portrait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class Portrait {
    private static final String LOG_TAG = "Unity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
     * step just finished.
     */
    private static final int SELECT_PIC = 123;
    private static final int TAKE_PIC = 124;
    private static final int CROP_PIC = 125;
    private static Portrait instance;
    private Activity activity;
    private Listener listener;
    /**
     * Path and URI of the file reserved by ensureUri. The camera and crop activities write through
     * imageUri, while the copy and the size check use imagePath.
     */
    private String imagePath;
    private Uri imageUri;
    /**
     * Edge length in pixels requested from the crop activity and the base for the downscaling
     * thresholds in ensureImage; it is 0 until setSize is called.
     */
    private int size;
    /**
     * Forms the FileProvider authority "<appId>.provider" on API 24 and above, so it must match
     * the provider declared for the app.
     */
    private String appId;

    public static Portrait getInstance() {
        if (instance == null) {
            instance = new Portrait();
        }
        return instance;
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
    }
    public void setListener(final Listener l) { this.listener = l; }
    public void setSize(final int s) { size = s; }
    public void setApplicationId(final String appid) { appId = appid; }

    /**
     * True if the device reports a back camera, a front camera or any camera.
     */
    public boolean hasCamera() {
        PackageManager pm = this.activity.getPackageManager();
        return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }

    /**
     * If ensureUri fails, the error goes straight to the listener with an empty path; otherwise
     * the camera is launched to write into imageUri. The listener is called without a null check,
     * so it must be set first.
     */
    public void getPortraitFromCamera() {
        int err = ensureUri();
        if (err != ErrorCode.No) {
            listener.onPortraitFinish(err, "");
        }
        else {
            cropPhotoWithCamera();
        }
    }

    /**
     * Same flow as the camera path, but it opens the gallery picker; the picked file is copied
     * into the reserved file later, in onActivityResult.
     */
    public void getPortraitFromGallery() {
        int err = ensureUri();
        if (err != ErrorCode.No) {
            listener.onPortraitFinish(err, "");
        }
        else {
            cropPhotoFromGallery();
        }
    }

    /**
     * Unknown request codes fall through to default and are ignored, so the host can forward all
     * of its activity results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_PIC:
                if (resultCode == this.activity.RESULT_OK) {
                    String picturePath = "";
                    try {
                        // Resolves the picked content URI to a file path through the MediaStore
                        // DATA column; a failure here, such as a null cursor or no row, reports
                        // Unknown.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                        cursor.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.listener.onPortraitFinish(ErrorCode.Unknown, "");
                        return;
                    }

                    // The crop step reads from and writes to imageUri, so the picked image is
                    // first copied into the reserved file. Any copy failure is reported as
                    // NoSpace.
                    try {
                        copyFile(picturePath, imagePath);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.listener.onPortraitFinish(ErrorCode.NoSpace, "");
                        return;
                    }

                    cropImageUri();
                }
                else {
                    Log.e(LOG_TAG, "select pic failed:" + resultCode);
                    this.listener.onPortraitFinish(ErrorCode.Unknown, "");
                }
                break;
            case TAKE_PIC:
                // The camera already saved the photo through imageUri, so cropping can start
                // directly.
                if (resultCode == this.activity.RESULT_OK) {
                    cropImageUri();
                }
                else {
                    Log.e(LOG_TAG, "take pic failed:" + resultCode);
                    this.listener.onPortraitFinish(ErrorCode.Unknown, "");
                }
                break;
            case CROP_PIC:
                // The crop activity wrote its result through imageUri, and ensureImage now checks
                // that file's dimensions.
                if (resultCode == this.activity.RESULT_OK) {
                    ensureImage();
                }
                else {
                    Log.e(LOG_TAG, "crop pic failed:" + resultCode);
                    this.listener.onPortraitFinish(ErrorCode.Unknown, "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the system crop activity on imageUri with a 1:1 aspect and size×size output, writing
     * JPEG back into the same URI instead of returning bitmap data. The grant flags let the crop
     * app read and write a FileProvider content URI.
     */
    private void cropImageUri() {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1); // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", this.size); // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputY", this.size);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.setDataAndType(imageUri, "image/*");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            this.activity.startActivityForResult(intent, CROP_PIC);
        }
        catch (Exception e) {
            e.printStackTrace();
            this.listener.onPortraitFinish(ErrorCode.Unknown, "");
        }
    }

    /**
     * The camera app saves the full photo to the imageUri given as EXTRA_OUTPUT, and the result
     * arrives under TAKE_PIC.
     */
    private void cropPhotoWithCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            this.activity.startActivityForResult(intent, TAKE_PIC);
        }
        catch (Exception e) {
            e.printStackTrace();
            this.listener.onPortraitFinish(ErrorCode.Unknown, "");
        }
    }

    /**
     * Opens a picker for any image type; the chosen item's URI arrives under SELECT_PIC.
     */
    private void cropPhotoFromGallery() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            this.activity.startActivityForResult(intent, SELECT_PIC);
        }
        catch (Exception e) {
            e.printStackTrace();
            this.listener.onPortraitFinish(ErrorCode.Unknown, "");
        }
    }

    /**
     * Returns NoExternalStorage when storage is not mounted, or NoPermission on API 23+ when
     * either storage permission is missing; these permissions are only checked here, never
     * requested. Otherwise it stores the path and URI of a new "img-<random UUID>.jpg" without
     * creating the file, which the camera, copy or crop step writes later.
     */
    private int ensureUri() {
        int err = ErrorCode.No;

        if (!isExternalStorageOK()) {
            err = ErrorCode.NoExternalStorage;
        }
        else {
            int build = Build.VERSION.SDK_INT;
            if (build >= 23) {  // android 6.0
                boolean permission = verifyPermissions(this.activity,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"});
                if (!permission) {
                    err = ErrorCode.NoPermission;
                    return err;
                }
            }

            if (build >= 24) {  // android 7.0
                File imgFile = new File(Environment.getExternalStorageDirectory(),"img-" + UUID.randomUUID().toString() + ".jpg");
                String path = imgFile.getAbsolutePath();
                Uri uri = FileProvider.getUriForFile(this.activity, this.appId + ".provider", imgFile);
                imagePath = path;
                imageUri = uri;
            }
            else {
                File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "img-" + UUID.randomUUID().toString() + ".jpg");
                String path = imgFile.getAbsolutePath();
                Uri uri = Uri.fromFile(imgFile);
                imagePath = path;
                imageUri = uri;
            }
        }

        return err;
    }

    private boolean isExternalStorageOK() {
        // Only the MEDIA_MOUNTED state passes, so a read-only mount also fails.
        boolean rst = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!rst) {
            Log.e(LOG_TAG, "external storage not mounted");
        }
        return rst;
    }

    /**
     * Stops at the first permission that is not granted; an empty array gives true.
     */
    private boolean verifyPermissions(final Context context, final String[] permissions) {
        boolean rst = false;

        for (String permission : permissions) {
            int permissionNo = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionNo != PackageManager.PERMISSION_GRANTED) {
                Log.e(LOG_TAG, "permission failed:" + permission);
                return rst;
            }
        }
        rst = true;
        return rst;
    }

    /**
     * Overwrites destfile by copying in 1024-byte chunks until read returns no more bytes.
     */
    private void copyFile(String srcfile, String destfile) throws IOException {
        File srcFile = new File(srcfile);
        File targetFile = new File(destfile);

        InputStream is = new FileInputStream(srcFile);
        OutputStream os = new FileOutputStream(targetFile);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }

        is.close();
        os.close();
    }

    /**
     * Decodes only the bounds first, so the dimensions are known without loading the pixels.
     */
    private void ensureImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imagePath, options);
            // A crop up to twice size on each side is returned as is; with size 200, a 400×380
            // result reports imagePath unchanged.
            if (options.outWidth <= this.size*2 && options.outHeight <= this.size*2) {
                this.listener.onPortraitFinish(ErrorCode.No, this.imagePath);
            }
            else if (options.outHeight <= this.size*8 && options.outWidth <= this.size*8) {
                final int NORMAL = 2;
                final int SMALL = 4;

                // Between 2× and 8× size, the sample factor is 4 if either side exceeds 4× size,
                // otherwise 2. With size 200, 1000×900 is sampled by 4 to about 250×225, and
                // 600×500 is sampled by 2 to 300×250.
                int scale = ((options.outWidth > this.size*4 || options.outHeight > this.size*4) ? SMALL : NORMAL);
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(imagePath, options);

                // The scaled copy is written next to the original as "<path without
                // extension>_scaled.jpg" at JPEG quality 75, and that path is reported.
                String filename = getFileNameWithoutEx(this.imagePath) + "_scaled.jpg";
                File file = new File(filename);
                OutputStream os = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 75, os);
                os.close();
                this.listener.onPortraitFinish(ErrorCode.No, filename);
            }
            else {
                // If either side is over 8× size, the image is rejected as FileTooLarge.
                this.listener.onPortraitFinish(ErrorCode.FileTooLarge, "");
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            this.listener.onPortraitFinish(ErrorCode.Unknown, "");
        }
    }

    /**
     * Cuts at the last dot, so "/x/img-a.jpg" gives "/x/img-a"; a name with no dot is returned
     * unchanged.
     */
    private String getFileNameWithoutEx(String filename) {
        int dot = filename.lastIndexOf('.');
        if ((dot >-1) && (dot < (filename.length()))) {
            return filename.substring(0, dot);
        }
        return filename;
    }
}
