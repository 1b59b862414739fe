package altenor.obfuscated.event;

import altenor.obfuscated.util.DeviceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * a stored chat event ("message", "attachment" or "change_status") with its delivery status:
 * 0 pending, 1 own event echoed by the server, 2 received unread, 3 received read, 4 failed
 */
public class Event {

    public enum Origin {
        LOCAL,
        STAFF
    }

    private final long id;
    private int status;
    private final JSONObject json;

    Event(long id, int status, JSONObject json) {
        this.id = id;
        this.status = status;
        this.json = json;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return json.optString("type");
    }

    /**
     * the ticket status a change_status event carries
     */
    public String getStatus() {
        return json.optString("status");
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Origin getOrigin() {
        return json.has("staff_id") ? Origin.STAFF : Origin.LOCAL;
    }

    public boolean isMessageOrAttachment() {
        String type = getType();
        return "message".equals(type) || "attachment".equals(type);
    }

    public String getText() {
        return json.optString("text");
    }

    public JSONObject getJson() {
        return json;
    }

    public String getUrl() {
        return json.optString("url");
    }

    public String getSubtype() {
        return json.optString("subtype");
    }

    public String getDecodedTimestamp() {
        String timestamp = json.optString("timestamp");
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    .format(DeviceUtils.parseDate(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }

    public boolean isFailed() {
        return status == 4;
    }

    public boolean isPending() {
        return status == 0;
    }
}
