/*
 * Base RecyclerView holder for chat rows: bind stores the event and sent flag, then calls the
 * bindContent hook that subclasses override. bindImage gives subclasses one image path. If bytes
 * are stored locally for the event, they are decoded directly, and a click saves the shown bitmap
 * as a PNG in the cache dir and opens it. Otherwise a placeholder is shown, the URL is loaded
 * through ImageDownloader, and a click opens the URL in the image browser.
 */
package altenor.obfuscated.viewholder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ImageBrowseActivity;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.database.EventStore;
import altenor.obfuscated.util.AsyncExecutor;
import altenor.obfuscated.util.ImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class ChatViewHolder extends RecyclerView.ViewHolder {
    protected Event message;
    private boolean sent;
    protected final Activity activity;
    protected final View rootView;
    /**
     * Per-holder EventStore, consulted for locally stored image bytes by event id.
     */
    private final EventStore byteCache;

    // Copies the shown image into a cache file and opens that file in the image browser.
    class SaveImageClickListener implements View.OnClickListener {
        final ImageView imageView;

        SaveImageClickListener(ImageView imageView) {
            this.imageView = imageView;
        }

        class SaveImageTask implements AsyncExecutor.BackgroundTask<Void, Boolean> {
            final File copyFile;

            SaveImageTask(File file) {
                this.copyFile = file;
            }

            @Override
            public Boolean doInBackground(Void... params) {
                // The PNG is written only into a file that PrepareFileRunnable has already created
                // on the main thread before this task started.
                if (this.copyFile.exists()) {
                    // The drawable is read from the worker thread; anything other than a
                    // BitmapDrawable yields false.
                    Drawable drawable = SaveImageClickListener.this.imageView.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        OutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(this.copyFile, false);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            return Boolean.valueOf(true);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return Boolean.valueOf(false);
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return Boolean.valueOf(false);
            }
        }

        class SaveImageCallback implements AsyncExecutor.ResultCallback<Boolean> {
            final File copyFile;

            SaveImageCallback(File file) {
                this.copyFile = file;
            }

            @Override
            public void onResult(Boolean result) {
                // Runs on the main thread; a failed save deletes the empty file so it doesn't stay
                // in the cache dir.
                if (!result.booleanValue()) {
                    this.copyFile.delete();
                } else {
                    ImageBrowseActivity.openLocalImage(ChatViewHolder.this.activity, this.copyFile.getPath());
                }
            }
        }

        @Override
        public void onClick(View v) {
            File cacheDir = ChatViewHolder.this.activity.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // A random UUID name gives every click its own file, so a new save never overwrites a
            // file that is still being viewed.
            File copyFile = new File(cacheDir, UUID.randomUUID().toString() + ".png");
            // Order matters here: PrepareFileRunnable creates the empty file on the main thread,
            // and SaveImageTask fills it on a worker thread only if it exists. SaveImageCallback
            // then opens or deletes it back on the main thread.
            AsyncExecutor.executeOnLooper(new PrepareFileRunnable(copyFile), new SaveImageTask(copyFile), new SaveImageCallback(copyFile), Looper.getMainLooper(), new Void[0]);
        }
    }

    // Replaces any existing file with a new empty one.
    static class PrepareFileRunnable implements Runnable {
        final File copyFile;

        PrepareFileRunnable(File file) {
            this.copyFile = file;
        }

        @Override
        public void run() {
            if (this.copyFile.exists()) {
                this.copyFile.delete();
            }
            try {
                this.copyFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class ImageLoadListener implements ImageDownloader.Listener {
        final ImageView imageView;
        /**
         * Captures the event bound when the listener is created, which bindImage does right after
         * bind has set message.
         */
        final Event boundMessage = ChatViewHolder.this.message;

        ImageLoadListener(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * A failure leaves the placeholder in place.
         */
        @Override
        public void onError() {
        }

        @Override
        public void onLoaded(Bitmap bitmap) {
            // The holder may have been rebound to another event while the download ran; dropping
            // the stale bitmap keeps it out of the wrong row.
            if (ChatViewHolder.this.message != this.boundMessage) {
                return;
            }
            this.imageView.setImageBitmap(bitmap);
        }
    }

    class OpenImageUrlClickListener implements View.OnClickListener {
        final String imageUrl;

        OpenImageUrlClickListener(String str) {
            this.imageUrl = str;
        }

        @Override
        public void onClick(View v) {
            ImageBrowseActivity.openImageUrl(ChatViewHolder.this.activity, this.imageUrl);
        }
    }

    public ChatViewHolder(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
        this.rootView = rootView;
        this.byteCache = new EventStore(activity);
    }

    protected void bindContent() {
    }

    protected void bindImage(ImageView imageView) {
        // Local bytes take priority over the URL; message must already have been set by bind.
        byte[] bytes = this.byteCache.getLocalImage(this.message.getId());
        if (bytes != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            imageView.setOnClickListener(new SaveImageClickListener(imageView));
            return;
        }
        String imageUrl = this.message.getUrl();
        // The placeholder is set first so a reused view doesn't keep the previous row's image
        // until the download finishes.
        imageView.setImageResource(R.drawable.dk__chat_default_image);
        ImageDownloader.getInstance().load(imageUrl, new ImageLoadListener(imageView));
        imageView.setOnClickListener(new OpenImageUrlClickListener(imageUrl));
    }

    public void bind(Event message, boolean sent) {
        this.message = message;
        this.sent = sent;
        // Both fields are assigned before the hook, so a subclass's bindContent sees the new event
        // and sent flag.
        bindContent();
    }

    public boolean isSent() {
        return this.sent;
    }
}
