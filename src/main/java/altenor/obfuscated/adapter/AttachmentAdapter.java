package altenor.obfuscated.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldevo.support.R;

import altenor.obfuscated.util.UriImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * the ticket form's attachments: a thumbnail per picked image, then an "add" cell that opens the album
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ImageHolder> {

    private final Activity activity;
    private final List<Uri> images = new ArrayList<>();

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.dk__attachment_image);
        }
    }

    public AttachmentAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<Uri> getImages() {
        return images;
    }

    public void addImage(Uri uri) {
        images.add(uri);
        notifyDataSetChanged();
    }

    /**
     * picks an image from the album (request 101), asking for the storage permission first (request 102)
     */
    public void openAlbum() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 101);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dk__attachment_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        if (position == images.size()) {
            holder.image.setImageResource(R.drawable.dk__icon_add_attachment);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbum();
                }
            });
            return;
        }
        holder.image.setOnClickListener(null);
        holder.image.setImageResource(R.drawable.dk__chat_default_image);
        UriImageLoader.loadBitmap(activity, images.get(position), new UriImageLoader.Callback() {
            @Override
            public void onLoaded(final Bitmap bitmap) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            holder.image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size() + 1;
    }
}
