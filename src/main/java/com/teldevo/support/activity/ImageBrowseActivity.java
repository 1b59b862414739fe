/*
 * Shows one image, given either as a local file path or as a URL, in a PhotoView. Callers start it
 * through one of two static launchers, each setting one extra. onCreate reads that extra, binds
 * the views, then loads the image. A local path takes precedence over a URL, and the local file is
 * deleted once the activity finishes.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.teldevo.support.R;
import com.teldevo.support.widget.image.PhotoView;

import altenor.obfuscated.util.AsyncExecutor;
import altenor.obfuscated.util.ImageDownloader;

import java.io.File;

public class ImageBrowseActivity extends BaseActivity {

    private String imageUrl;
    private String localPath;

    private ProgressBar progressBar;
    private PhotoView photoView;

    /**
     * The extra key must match the one read in readIntent.
     */
    public static void openImageUrl(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putExtra("image_url", imageUrl);
        activity.startActivity(intent);
    }

    public static void openLocalImage(Activity activity, String localImagePath) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putExtra("image_local_path", localImagePath);
        activity.startActivity(intent);
    }

    /**
     * With no intent, or neither extra, both fields stay null and loadImage shows nothing.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            imageUrl = intent.getStringExtra("image_url");
            localPath = intent.getStringExtra("image_local_path");
        }
    }

    private void findViews() {
        progressBar = (ProgressBar) findViewById(R.id.dk__image_browse_progress);
        photoView = (PhotoView) findViewById(R.id.dk__image_browser);
    }

    private void loadImage() {
        // Only null is checked here, so an empty path is still decoded. If decoding returns null,
        // for example on an unreadable file, the view stays blank and no progress bar is shown.
        if (localPath != null) {
            AsyncExecutor.execute(new AsyncExecutor.BackgroundTask<Void, Bitmap>() {
                @Override
                public Bitmap doInBackground(Void... params) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                    return bitmap;
                }
            }, new AsyncExecutor.ResultCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    if (result != null) {
                        photoView.setImageBitmap(result);
                    }
                }
            }, new Void[0]);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            // The progress bar is shown only for URL loads, because local decoding has no visible
            // wait state here.
            progressBar.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance().load(imageUrl, new ImageDownloader.Listener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(R.drawable.dk__chat_default_image);
                    }
                }

                @Override
                public void onError() {
                    photoView.setImageResource(R.drawable.dk__chat_default_image);
                }
            });
        }
    }

    @Override
    protected boolean hasChatAction() {
        return false;
    }

    @Override
    protected boolean hasSubmitAction() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_image_browse);
        setTitle(R.string.dk__title_image);
        readIntent();
        setupToolbar();
        // Must run before loadImage, since both load callbacks use progressBar and photoView.
        findViews();
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is recreated for a configuration change, so the
        // file survives recreation. It is removed only when the user actually leaves, which means
        // any path passed to openLocalImage is consumed.
        if (isFinishing() && localPath != null) {
            final File localFile = new File(localPath);
            if (localFile.exists()) {
                localFile.delete();
            }
        }
    }
}
