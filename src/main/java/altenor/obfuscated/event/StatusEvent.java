package altenor.obfuscated.event;

import org.json.JSONObject;

/**
 * a change_status event: the ticket's status changed (getStatus())
 */
public class StatusEvent extends Event {

    StatusEvent(long id, int status, JSONObject json) {
        super(id, status, json);
    }
}
