/*
 * Creates a ticket with a multipart upload to /api/tickets. The upload carries the reporter
 * fields, the description, cached properties, device properties, session tags and any attachment
 * Uris. On a non-null response it stores the returned events, marks the cache as having an ongoing
 * ticket, and asks SupportSession to open the ticket by the response id. The Boolean result says
 * whether a response arrived.
 */
package altenor.obfuscated.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.core.SupportSession;
import altenor.obfuscated.database.EventStore;
import altenor.obfuscated.util.DeviceUtils;
import altenor.obfuscated.webapi.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitTicketTask extends BackgroundTask {

    private final Context context;
    private final String name;
    private final String email;
    private final String description;
    private final List<Uri> attachments;

    public SubmitTicketTask(Context context, String name, String email, String description, List<Uri> attachments) {
        this.context = context;
        this.name = name;
        this.email = email;
        this.description = description;
        this.attachments = attachments;
    }

    @Override
    public Object compute() throws JSONException {
        return submitTicket();
    }

    public Boolean submitTicket() throws JSONException {
        CacheManager cacheManager = CacheManager.getInstance();

        Map<String, Object> fields = new HashMap<>();
        // user_id is sent only when the cache has it, and name and email only when they are
        // non-null. The description is always sent, even when it is null.
        if (cacheManager.isAvailable("user_id"))
            fields.put("user_id", cacheManager.getString("user_id"));
        if (name != null)
            fields.put("name", name);
        if (email != null)
            fields.put("email", email);
        fields.put("description", description);
        // Properties are sent as the cached JSON string, and are skipped when empty or equal to
        // the empty object {}.
        String properties = cacheManager.getString("properties");
        if (!TextUtils.isEmpty(properties) && !"{}".equals(properties))
            fields.put("properties", properties);
        Map<String, String> deviceProperties = DeviceUtils.getDeviceProperties();
        JSONObject jsonObject = new JSONObject();
        for (String key : deviceProperties.keySet()) {
            jsonObject.put(key, deviceProperties.get(key));
        }
        // Device properties are flattened into one JSON object and sent as a single string field.
        fields.put("device_properties", jsonObject.toString());
        List<String> tags = SupportSession.getInstance().getTags();
        if (tags != null && !tags.isEmpty()) {
            // Copies the tag list into an array; for example, [a, b] becomes {"a", "b"}.
            String[] arrayTags = new String[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                arrayTags[i] = tags.get(i);
            }
            fields.put("tags", arrayTags);
        }

        Map<String, Uri> files = new HashMap<>();
        if (attachments != null && !attachments.isEmpty()) {
            for (Uri uri : attachments) {
                // Each attachment gets a random UUID key, so the same Uri listed twice is uploaded
                // twice.
                String uuid = UUID.randomUUID().toString();
                files.put(uuid, uri);
            }
        }

        JSONObject response = ApiClient.getInstance2().uploadFiles("/api/tickets", fields, files);
        if (response != null) {
            EventStore localStore = new EventStore(context);
            localStore.insertEventBatch(response);
            cacheManager.putBoolean("has_tickets", true);
            cacheManager.putBoolean("has_ongoing_ticket", true);
            // getString throws JSONException if the response has no id, and by then the cache
            // flags are already set.
            SupportSession.openTicket(response.getString("id"));
        }
        return response != null;
    }
}
