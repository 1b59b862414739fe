/*
 * Fetches the chat endpoint from /api/chats and retries every 5 seconds until a response arrives.
 * The only case that stops the retries is a 403 whose JSON body has the reason no_ongoing_tickets.
 * In that case the cached ticket flags are cleared and null is returned.
 */
package altenor.obfuscated.task;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.util.DebugLog;
import altenor.obfuscated.webapi.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEndpointTask extends BackgroundTask {

    @Override
    public Object compute() {
        return fetchEndpoint();
    }

    public String fetchEndpoint() {
        JSONObject jsonObject = null;
        while (jsonObject == null) {
            ApiClient.ApiError error = new ApiClient.ApiError();
            jsonObject = ApiClient.getInstance2().getJson("/api/chats", null, error);
            if (jsonObject == null) {
                // Any other failure, including a 403 with a different reason or a body that is not
                // JSON, falls through to the wait and is retried.
                if (error.statusCode == 403 && error.body != null) {
                    try {
                        JSONObject errorBody = new JSONObject(error.body);
                        String reason = errorBody.optString("reason");
                        if ("no_ongoing_tickets".equals(reason)) {
                            CacheManager cacheManager = CacheManager.getInstance();
                            cacheManager.putBoolean("has_ongoing_ticket", false);
                            cacheManager.putBoolean("has_tickets", false);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                DebugLog.logDebug("get ws endpoint failed, will retry in 5 seconds.");
                // wait needs this object's monitor. An interrupt is only logged, and the loop then
                // retries at once.
                synchronized (this) {
                    try {
                        wait(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // After a successful fetch, optString returns an empty string when the endpoint key is
        // absent.
        return jsonObject != null ? jsonObject.optString("endpoint") : null;
    }
}
