/*
 * Synchronises the user identity with the server. It caches the profile, posts a device
 * registration to /api/devices, and applies the response to the cache and to SupportSession:
 * ticket flags, which ticket to open, the FAQ version check, avatar and CSS URLs, and the login
 * time. syncUser is the entry point through compute. When the server reports no tickets and the
 * user is unchanged, syncUser wipes local events and falls back to refreshState. refreshState
 * posts again only if forced, if a ticket is ongoing, or if the last login is at least 12 hours
 * old. Paths that reach applyServerState, or refreshState without a post, end with
 * SupportSession.loadFaq.
 */
package altenor.obfuscated.task;

import android.content.Context;
import android.text.TextUtils;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.core.SupportSession;
import altenor.obfuscated.database.EventStore;
import altenor.obfuscated.model.UserProfile;
import altenor.obfuscated.ticket.Task;
import altenor.obfuscated.util.DeviceUtils;
import altenor.obfuscated.webapi.ApiClient;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncTask extends BackgroundTask {

    private final Context context;
    private final UserProfile userData;
    private final boolean forceRefresh;

    public UserSyncTask(Context context, UserProfile userData, boolean forceRefresh) {
        this.context = context;
        this.userData = userData;
        this.forceRefresh = forceRefresh;
    }

    /**
     * Needs the response to contain a faq object with version and css, and an avatar; if any is
     * missing, JSONException is thrown before the ticket handling runs. Any version difference,
     * older as well as newer, sets faq_need_update. For example, a stored 3 against a server 4
     * sets the flag. The flag is not cleared here, and the loadFaq call at the end acts on it.
     */
    private void applyServerState(JSONObject response) throws JSONException {
        CacheManager cacheManager = CacheManager.getInstance();
        // flag the FAQ for update when the server has a newer version
        if (cacheManager.getInt("stored_faq_version")
                != response.getJSONObject("faq").getInt("version")) {
            cacheManager.putBoolean("faq_need_update", true);
        }
        cacheManager.putString("app_avatar_url", response.getString("avatar"));
        // css url
        cacheManager.putString("faq_css_url", response.getJSONObject("faq").getString("css"));
        // store login time
        cacheManager.putString("device_logged_in_at", DeviceUtils.formatDate(new Date()));

        EventStore localStore = new EventStore(context);
        // parse last ticket id
        if (response.has("ongoing_ticket")) {
            JSONObject ticket = response.getJSONObject("ongoing_ticket");
            cacheManager.putBoolean("has_ongoing_ticket", true);
            cacheManager.putBoolean("has_tickets", true);
            SupportSession.openTicket(ticket.getString("id"));
        } else if (response.has("last_ticket_id")) {
            cacheManager.putBoolean("has_ongoing_ticket", false);
            cacheManager.putBoolean("has_tickets", true);
            SupportSession.openTicket(response.getString("last_ticket_id"));
        } else { // delete all local tickets
            cacheManager.putBoolean("has_ongoing_ticket", false);
            cacheManager.putBoolean("has_tickets", false);
            SupportSession.pollTickets();
            localStore.clearEvents();
        }
        SupportSession.getInstance().loadFaq();
    }

    /**
     * Builds the same body as postDevice from cached values only and posts it on a Task without
     * waiting for or reading the response. A JSONException while the body is being built means
     * nothing is sent.
     */
    public static void registerDevice() {
        try {
            final CacheManager cache = CacheManager.getInstance();
            final JSONObject json = new JSONObject();
            String userId = cache.getString("user_id");
            String name = cache.getString("name");
            String email = cache.getString("email");
            if (!TextUtils.isEmpty(userId)) {
                json.put("user_id", userId);
            }
            if (!TextUtils.isEmpty(name)) {
                json.put("name", name);
            }
            if (!TextUtils.isEmpty(email)) {
                json.put("email", email);
            }

            Map<String, String> deviceProperties = DeviceUtils.getDeviceProperties();
            for (String key : deviceProperties.keySet()) {
                json.put(key, deviceProperties.get(key));
            }

            JSONObject customProperties = cache.getJson("properties");
            if (customProperties != null) {
                json.put("properties", customProperties);
            }

            Task.create(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance2().postJson("/api/devices", json);
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body comes from the cache, not from userData, so callers store the profile first:
     * syncUser writes it directly and refreshState goes through saveUserData. Empty values are
     * left out. Returns the server's JSON, or null.
     */
    private JSONObject postDevice() throws JSONException {
        final CacheManager cache = CacheManager.getInstance();
        final JSONObject json = new JSONObject();
        String userId = cache.getString("user_id");
        String name = cache.getString("name");
        String email = cache.getString("email");
        if (!TextUtils.isEmpty(userId)) {
            json.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(name)) {
            json.put("name", name);
        }
        if (!TextUtils.isEmpty(email)) {
            json.put("email", email);
        }

        Map<String, String> deviceProperties = DeviceUtils.getDeviceProperties();
        for (String key : deviceProperties.keySet()) {
            json.put(key, deviceProperties.get(key));
        }

        JSONObject customProperties = cache.getJson("properties");
        if (customProperties != null) {
            json.put("properties", customProperties);
        }

        return ApiClient.getInstance2().postJson("/api/devices", json);
    }

    /**
     * saveUserData runs first so that postDevice reads the current profile. When no post is
     * needed, the result stays true and only loadFaq is called.
     */
    private boolean refreshState() throws JSONException {
        boolean succeeded = true;
        saveUserData();
        if (forceRefresh || CacheManager.getInstance().getBoolean("has_ongoing_ticket")
                || isLoginExpired()) {
            JSONObject response = postDevice();
            if (response != null) {
                applyServerState(response);
            }
            succeeded = response != null;
        } else {
            SupportSession.getInstance().loadFaq();
        }
        return succeeded;
    }

    /**
     * A missing or unparsable login time counts as expired. HOURS.convert truncates: a login 11 h
     * 59 min ago gives 11 and is not expired, while one 12 h ago is expired. A login time in the
     * future gives a negative difference and is not expired.
     */
    private boolean isLoginExpired() {
        boolean expired = true;
        String loginTime = CacheManager.getInstance().getString("device_logged_in_at");
        if (loginTime != null) {
            try {
                Date date = DeviceUtils.parseDate(loginTime);
                long diff = new Date().getTime() - date.getTime();
                expired = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS) >= 12;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return expired;
    }

    /**
     * Must run before syncUser overwrites the cached user_id. Example: cached u1 against profile
     * u2 gives true. A profile with a null id gives true whatever is cached, and a null userData
     * gives false.
     */
    private boolean userChanged() {
        return userData != null && (userData.getUserId() == null ||
                !userData.getUserId().equals(CacheManager.getInstance().getString("user_id")));
    }

    /**
     * Unlike syncUser, this removes the key for each null field rather than storing null.
     */
    private void saveUserData() {
        if (userData != null) {
            CacheManager cache = CacheManager.getInstance();
            if (userData.getUserId() != null) {
                cache.putString("user_id", userData.getUserId());
            } else {
                cache.remove("user_id");
            }
            if (userData.getName() != null) {
                cache.putString("name", userData.getName());
            } else {
                cache.remove("name");
            }
            if (userData.getEmail() != null) {
                cache.putString("email", userData.getEmail());
            } else {
                cache.remove("email");
            }
        }
    }

    @Override
    public Object compute() throws JSONException {
        return syncUser();
    }

    /**
     * userData must be non-null here. changed is taken before the cache is overwritten, because
     * the writes below would otherwise make the ids match.
     */
    public Boolean syncUser() throws JSONException {
        CacheManager cache = CacheManager.getInstance();
        boolean changed = userChanged();
        cache.putString("user_id", userData.getUserId());
        cache.putString("name", userData.getName());
        cache.putString("email", userData.getEmail());
        cache.putJson("properties", userData.getProperties());

        JSONObject response = postDevice();
        if (response == null) {
            return false;
        }
        // A changed user leads to applyServerState even without ticket information, and that then
        // clears local events through its last branch.
        if (response.has("ongoing_ticket") || response.has("last_ticket_id") || changed) {
            applyServerState(response);
        } else {
            EventStore localStore = new EventStore(context);
            localStore.clearEvents();
            cache.putBoolean("has_ongoing_ticket", false);
            cache.putBoolean("has_tickets", false);
            // has_ongoing_ticket was just set to false, so refreshState posts again only when
            // forceRefresh is set or the login has expired; otherwise it only calls loadFaq.
            return refreshState();
        }
        return true;
    }
}
