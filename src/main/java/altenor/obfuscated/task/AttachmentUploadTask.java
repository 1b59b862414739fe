/*
 * Uploads one image attachment to a ticket, taken either from a content Uri or from an image
 * already held in EventStore for an existing Event. Both paths first record the image locally with
 * saveEvent, then send it to /api/tickets/<ticketId>/attachments keyed by the new local row id.
 * The result is true only when the upload response is non-null. A null ticketId, or a missing Uri
 * together with a missing Event, returns false without doing any work.
 */
package altenor.obfuscated.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import altenor.obfuscated.database.EventStore;
import altenor.obfuscated.event.Event;
import altenor.obfuscated.ticket.Task;
import altenor.obfuscated.util.DeviceUtils;
import altenor.obfuscated.webapi.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentUploadTask extends BackgroundTask {

    private Context context;
    private final String ticketId;
    private final EventStore localStore;
    private final Uri uri;
    /**
     * Set only by the Event constructor, and read only on the stored-image path, which runs when
     * uri is null.
     */
    Event source;


    public AttachmentUploadTask(Context context, Uri data, String ticketId) {
        this.context = context;
        this.ticketId = ticketId;
        localStore = new EventStore(context);
        uri = data;
    }

    public AttachmentUploadTask(Event source, String ticketId) {
        uri = null;
        this.ticketId = ticketId;
        this.localStore = new EventStore(context);
        this.source = source;
    }

    @Override
    public Object compute() throws IOException, JSONException {
        return upload();
    }

    /**
     * On the stored-image path, the saved bytes for the event's id are decoded into a Bitmap and
     * saved again as a new event row. The bitmap is then uploaded under that new row's id. A
     * saveEvent result of -1 returns false before any request is made.
     */
    public Boolean upload() throws IOException, JSONException {
        if (ticketId == null) {
            return false;
        }
        if (uri == null) {
            if (source == null) {
                return false;
            }
            byte[] data = localStore.getLocalImage(source.getId());
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            long attachmentId = localStore.saveEvent(source.getJson(), 0, data);
            if (attachmentId == -1) {
                return false;
            }
            String url = "/api/tickets/:id/attachments".replaceAll(":id", ticketId);
            Map<String, Bitmap> files = new HashMap<>();
            files.put(String.valueOf(attachmentId), bitmap);
            JSONObject responseData = ApiClient.getInstance2().uploadBitmaps(url, files, "file");
            return responseData != null;
        }

        JSONObject json = new JSONObject()
                .put("type", "attachment")
                .put("ticket_id", ticketId)
                .put("timestamp", DeviceUtils.currentTimestamp())
                .put("thumb_url", uri.toString())
                .put("url", uri.toString());

        // The image is loaded through the content resolver and re-encoded as PNG only to store the
        // bytes locally; PNG is lossless and ignores the quality value of 100. The upload below
        // sends the Uri itself.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] data = bos.toByteArray();
        final long id = localStore.saveEvent(json, 0, data);
        if (id == -1) {
            return false;
        }

        String url = "/api/tickets/:id/attachments".replaceAll(":id", ticketId);
        Map<String, Uri> files = new HashMap<String, Uri>();
        files.put(String.valueOf(id), uri);
        // Schedules markEventExpired for the new row after a delay of 30000, whether or not the
        // upload below succeeds.
        Task.create(new Runnable() {
            @Override
            public void run() {
                localStore.markEventExpired(id);
            }
        }).setDelay(30000).execute();
        // A null response counts as failure and makes the method return false.
        JSONObject responseData = ApiClient.getInstance2().uploadFiles(url, null, files, "file");

        return responseData != null;
    }
}
